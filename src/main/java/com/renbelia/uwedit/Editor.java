/*
 * Drives a native image-editing engine from Java, keeping a list of saved edit operations so edits
 * can be previewed, undone and replayed on the full-size original. Bitmaps pass through OpenCV
 * Mats to native code, which writes each preview back into the shared Mat image. Each slider
 * change goes to edit or editGrouped, and both first save the pending currentOp, with a snapshot
 * bitmap, into allOps whenever the kind of edit changes. undoLastEdit and undoAllEdits unwind that
 * list and reload a snapshot or the original. processFullImage replays every saved op on the
 * original, reports progress to listeners and can overlay a watermark.
 */
package com.renbelia.uwedit;

import android.graphics.Bitmap;
import android.widget.ProgressBar;

import com.renbelia.uwedit.msc.a_2;
import com.renbelia.uwedit.msc.c_2;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Editor {
    /**
     * Saved operations in the order they were made; processFullImage replays them and undoLastEdit
     * pops from the end.
     */
    private List<fa> allOps;
    /**
     * The operation still being adjusted; it joins allOps only through saveEditOp, and only when
     * its amounts are not zero.
     */
    private fa currentOp;
    private Bitmap bitmapOrig, bitmapPreset, bitmapProcessedFull;
    private Mat image, imageWatermark;
    private ProgressBar progressBar;
    private List<c_2> progressChangedListeners;
    /**
     * Default widths passed to native code: resizeWidth by the constructor and
     * resetEditImageWidth, resizeWidthProcessing by the constructor only.
     */
    private int resizeWidth = 800, resizeWidthProcessing = 450;
    /**
     * Declared as a float literal, so the stored double is very slightly above 0.2; the int casts
     * in processFullImage still give 200 for an a() of 1000.
     */
    private double watermarkScale = 0.2f;
    /**
     * Four slots, matching the four values getCurrentGroupEdits reads; holds the raw slider
     * amounts without the HSL scaling.
     */
    private int[] lastActiveGroupEditAmounts;
    /**
     * EditTypeTotalCnt starts both trackers on a value that a real edit type differs from, so the
     * first edit or editGrouped call takes the save-and-reset branch.
     */
    private ha lastEditType = ha.EditTypeTotalCnt;
    private ia lastEditTypeGroup = ia.EditTypeTotalCnt, lastActiveGroupEditType = ia.EditHsl;
    private final String TAG = "EDITOR";

    private native void nativeAddEdit(int type, int amount);

    private native void nativeAddEditGrouped(int type, int[] a);

    private native void nativeEdit(int type, int amount, int prevGroupedEdits, int editsOrig);

    private native void nativeEditGroup(int type, int[] a, int prevGroupedEdits, int editsOrig);

    private native void nativeGetImg(long imgDst);

    private native void nativeGetImgChanging(long imgDst);

    private native void nativeGetImgFull(long imgDst);

    private native int[] nativeGetMean();

    private native void nativeInit();

    private native void nativeLoadImg(long imgSrc);

    private native void nativeLoadImgFull(long imgSrc);

    private native void nativeOverlayImage(long background, long foreground,
                                           int rowOffset, int colOffset, int rows, int cols);

    private native void nativeProcessEdits();

    private native void nativeResize(long img, int width, int height);

    private native void nativeSetChangingImgWidth(int width);

    private native void nativeSetEditImgWidth(int width);

    /**
     * Calls nativeInit before the width setters, then builds the empty op list and the listener
     * list.
     */
    public Editor() {
        nativeInit();
        nativeSetEditImgWidth(resizeWidth);
        nativeSetChangingImgWidth(resizeWidthProcessing);
        currentOp = new fa();
        allOps = new ArrayList<>();
        progressChangedListeners = new ArrayList<>();
        lastActiveGroupEditAmounts = new int[4];
    }

    /**
     * Resets the fields used by single-type ops; the array d is left untouched.
     */
    private void clearCurrentEditOp() {
        currentOp.c = ha.EditBlueTint;
        currentOp.e = 0;
        currentOp.f = null;
    }

    /**
     * Zeroes every grouped amount on currentOp and also the last-active amounts, so a new group
     * starts from zero.
     */
    private void clearCurrentEditOpGroup() {
        currentOp.b = ia.EditRgb;
        for (int i = 0; i < currentOp.d.length; i++) {
            currentOp.d[i] = 0;
        }
        currentOp.f = null;
        setArrayZero(lastActiveGroupEditAmounts);
    }

    private Bitmap getHistRgb() {
        org.opencv.core.b_2 histRange;
        List<Mat> bgr_planes = new ArrayList<>();
        bgr_planes.add(image);
        Mat b_hist = new Mat();
        // 25 bins spread over the range 0 to 256.
        int histSize = 25;
        histRange = new org.opencv.core.b_2(0.0f, 256.0f);
        Imgproc.a(bgr_planes, new org.opencv.core.c_2(0), new Mat(), b_hist, new org.opencv.core.c_2(histSize), histRange);
        Imgproc.a(bgr_planes.get(0), bgr_planes.get(0), 9);
        Bitmap bmp = Bitmap.createBitmap(bgr_planes.get(0).a(), bgr_planes.get(0).g(), Bitmap.Config.ARGB_8888);
        Utils.a(bgr_planes.get(0), bmp);
        return bmp;
    }

    /**
     * Returns true for an empty array as well, since the loop never runs.
     */
    private boolean isArrayZero(int[] a) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used by undo to show a stored snapshot; unlike loadImage it leaves bitmapOrig and
     * bitmapPreset unchanged and does nothing on a null bitmap.
     */
    private void loadImageEdit(Bitmap bitmap) {
        a_2.a(TAG, "loadImageEdit");
        if (bitmap == null)
            return;
        Mat matOrig = new Mat(bitmap.getWidth(), bitmap.getHeight(), org.opencv.core.a_2.c);
        Utils.a(bitmap, matOrig);
        Mat matCorrectColourSpace = new Mat(matOrig.g(), matOrig.a(), matOrig.i());
        Imgproc.a(matOrig, matCorrectColourSpace, 3);
        nativeLoadImg(matCorrectColourSpace.c());
        // The old preview Mat is f()'d before the field is replaced, so no other reference to it
        // should be kept.
        if (image != null)
            image.f();
        image = matCorrectColourSpace.clone();
        matOrig.f();
        matCorrectColourSpace.f();
        setArrayZero(lastActiveGroupEditAmounts);
        nativeGetImg(image.c());
    }

    /**
     * Moves currentOp into allOps only when it holds a non-zero amount, taking a getImage snapshot
     * first so undo can later show the image as it was after this op.
     */
    private void saveEditOp() {
        if (currentOp.a) {
            if (!isArrayZero(currentOp.d)) {
                currentOp.f = getImage();
                fa op = new fa(currentOp);
                allOps.add(op);
                // Only the grouped amounts are zeroed here, while the single-type branch resets e
                // instead.
                setArrayZero(currentOp.d);
                a_2.a(TAG, "Saved op, number of OPs now: " + allOps.size());
                for (int i = 0; i < allOps.size(); i++) {
                    if (allOps.get(i).a && allOps.get(i).b != null) {
                        a_2.a(TAG, "Op " + i + ": " + allOps.get(i).b.c() + " " + allOps.get(i).d[0] + " " + allOps.get(i).d[1] + " " + allOps.get(i).d[2] + " " + allOps.get(i).d[3]);
                    } else {
                        a_2.a(TAG, "Op " + i + " is not grouped");
                    }
                }
            } else {
                a_2.a(TAG, "Tried to save grouped OP, but amount is 0");
            }
        } else {
            if (currentOp.e != 0) {
                currentOp.f = getImage();
                fa op = new fa(currentOp);
                allOps.add(op);
                currentOp.e = 0;
                a_2.a(TAG, "Saved op, number of OPs now: " + allOps.size());
            } else {
                a_2.a(TAG, "Tried to save OP, but amount is 0");
            }
        }
    }

    private void setArrayZero(int[] a) {
        for (int i = 0; i < a.length; i++) {
            a[i] = 0;
        }
    }

    /**
     * Clamps before notifying, so -5 is sent as 0 and 130 as 100; listeners are called in the
     * order they were added.
     */
    private void setProgress(int progress) {
        if (progress < 0)
            progress = 0;
        if (progress > 100)
            progress = 100;
        for (c_2 l : progressChangedListeners) {
            l.a(progress);
        }
    }

    public void addOnProgressChangedListener(c_2 listener) {
        progressChangedListeners.add(listener);
    }

    /**
     * Any change of type, or a switch from grouped mode, saves the pending op before the new
     * amount replaces e.
     */
    public void edit(ha type, int amount, int prevGroupedEdits) {
        a_2.a(TAG, "Edit: " + type + " : " + amount);
        if (lastEditType != type || currentOp.a) {
            lastEditType = type;
            saveEditOp();
            clearCurrentEditOp();
            // A single-type op follows, so the grouped flag of the saved op is cleared
            currentOp.a = false;
            currentOp.c = type;
            a_2.a(TAG, "Change in edit type");
        }
        currentOp.e = amount;
        nativeEdit(type.d(), amount, prevGroupedEdits, 0);
        // A zero prevGroupedEdits refreshes through nativeGetImg, any other value through
        // nativeGetImgChanging.
        if (prevGroupedEdits == 0)
            nativeGetImg(image.c());
        else
            nativeGetImgChanging(image.c());
    }

    /**
     * Re-applies the stored grouped amounts with both flags at zero, then refreshes the preview
     * with nativeGetImg.
     */
    public void editCurrentGrouped() {
        nativeEditGroup(currentOp.b.d(), currentOp.d, 0, 0);
        nativeGetImg(image.c());
    }

    /**
     * Setting a grouped slider saves the pending op when the group type changes or the previous op
     * was single-type, then writes the amount into slot index.
     */
    public void editGrouped(ia type, int index, int amount) {
        a_2.a(TAG, "EditGrouped: " + type + " : " + amount);
        if (lastEditTypeGroup != type || !currentOp.a) {
            a_2.a(TAG, "Change in type, saving");
            lastEditTypeGroup = type;
            saveEditOp();
            clearCurrentEditOpGroup();
            currentOp.b = type;
            a_2.a(TAG, "Changed type of currentOp to " + currentOp.b.c());
        }
        currentOp.a = true;

        // A zero amount on another group type does not reset the last-active record; only a
        // non-zero move switches it.
        if (amount != 0 && lastActiveGroupEditType != type) {
            lastActiveGroupEditType = type;
            setArrayZero(lastActiveGroupEditAmounts);
        }

        if (type == lastActiveGroupEditType)
            lastActiveGroupEditAmounts[index] = amount;
        currentOp.d[index] = amount;
        // HSL hue and saturation are stored scaled; getCurrentGroupEdits reverses this
        if (type == ia.EditHsl && index == 0)
            currentOp.d[index] = currentOp.d[index] * 100;
        if (type == ia.EditHsl && index == 1)
            currentOp.d[index] = currentOp.d[index] * 2;
        nativeEditGroup(type.d(), currentOp.d, 1, 0);
        nativeGetImgChanging(image.c());
    }

    /**
     * Returns a fresh copy of the four amounts, so callers cannot alter currentOp through it.
     */
    public int[] getCurrentGroupEdits() {
        int[] vals = new int[4];
        for (int i = 0; i < 4; i++) {
            vals[i] = currentOp.d[i];
        }
        if (currentOp.b == ia.EditHsl) {
            // Integer division undoes the scaling in editGrouped: 500 gives 5 and 60 gives 30.
            vals[0] = vals[0] / 100;
            vals[1] = vals[1] / 2;
        }

        return vals;
    }

    /**
     * Saves the pending op first, then returns the live list itself rather than a copy.
     */
    public List<fa> getEditOps() {
        saveEditOp();
        return allOps;
    }

    public Bitmap getFullImage() {
        return bitmapProcessedFull;
    }

    /**
     * Returns null before any image is loaded; otherwise a new ARGB_8888 bitmap built from a
     * converted copy, leaving image unchanged.
     */
    public Bitmap getImage() {
        if (image == null)
            return null;
        Mat matSaved = new Mat(image.g(), image.a(), image.i());
        Bitmap bitmapSaved = Bitmap.createBitmap(image.a(), image.g(), Bitmap.Config.ARGB_8888);
        Imgproc.a(image, matSaved, 2);
        Utils.a(matSaved, bitmapSaved);
        matSaved.f();
        return bitmapSaved;
    }

    /**
     * Hands out the internal array, so any changes the caller makes show up in the editor.
     */
    public int[] getLastActiveGroupEditAmounts() {
        return lastActiveGroupEditAmounts;
    }

    public ia getLastGroupEditType() {
        return lastActiveGroupEditType;
    }

    public int[] getMean() {
        return nativeGetMean();
    }

    public Bitmap getOriginalImage() {
        return bitmapOrig;
    }

    /**
     * Works on a clone so the conversion for filter 1 or 2 leaves the preview untouched; any other
     * filter reads the unconverted pixel, and the read takes y before x.
     */
    public double[] getPixelValue(int x, int y, int filter) {
        if (image == null)
            return null;
        Mat imageFiltered = image.clone();

        if (filter == 1)
            Imgproc.a(imageFiltered, imageFiltered, 40);
        if (filter == 2)
            Imgproc.a(imageFiltered, imageFiltered, 44);

        double[] value = imageFiltered.a(y, x);
        imageFiltered.f();
        return value;
    }

    public Bitmap getWatermarkImage() {
        if (imageWatermark == null)
            return null;
        Bitmap bitmapWatermark = Bitmap.createBitmap(imageWatermark.a(), imageWatermark.g(), Bitmap.Config.ARGB_8888);
        Utils.a(imageWatermark, bitmapWatermark);
        return bitmapWatermark;
    }

    /**
     * Replaces the list with the given entries, and gives the last one the preset bitmap as its
     * snapshot, so undoLastEdit can reload the preset.
     */
    public void loadEditOps(List<fa> ops) {
        allOps.clear();
        for (int i = 0; i < ops.size(); i++) {
            allOps.add(ops.get(i));
        }
        if (allOps.size() > 0)
            allOps.get(allOps.size() - 1).f = bitmapPreset;
    }

    public void loadImage(Bitmap bitmap) {
        loadImage(bitmap, false);
    }

    /**
     * With preset true the bitmap is kept as bitmapPreset and bitmapOrig stays unchanged.
     */
    public void loadImage(Bitmap bitmap, boolean preset) {
        a_2.a(TAG, "loadImage");
        if (bitmap == null)
            return;
        if (!preset)
            bitmapOrig = bitmap;
        else
            bitmapPreset = bitmap;
        Mat matOrig = new Mat(bitmap.getWidth(), bitmap.getHeight(), org.opencv.core.a_2.d);
        Utils.a(bitmap, matOrig);
        Mat matCorrectColourSpace = new Mat(matOrig.g(), matOrig.a(), org.opencv.core.a_2.c);
        Imgproc.a(matOrig, matCorrectColourSpace, 3);
        nativeLoadImg(matCorrectColourSpace.c());
        if (image != null)
            image.f();
        // Only a Mat of matching h() and i() is allocated here; nativeGetImg below fills it.
        image = new Mat(matCorrectColourSpace.h(), matCorrectColourSpace.i());
        matOrig.f();
        matCorrectColourSpace.f();
        setArrayZero(lastActiveGroupEditAmounts);
        nativeGetImg(image.c());
    }

    /**
     * A null bitmap is not checked here, unlike loadImage.
     */
    public void loadWatermarkImage(Bitmap bitmap) {
        if (imageWatermark != null)
            imageWatermark.f();
        imageWatermark = new Mat(bitmap.getWidth(), bitmap.getHeight(), org.opencv.core.a_2.d);
        Utils.a(bitmap, imageWatermark);
    }

    /**
     * Replays ops on the preview with the last flag set to 1, then refreshes the image.
     */
    public void processEditOps(List<fa> list) {
        a_2.a(TAG, "ProcessEditOps: " + list.size());
        for (int i = 0; i < list.size(); i++) {
            fa op = list.get(i);
            if (op.a) {
                nativeEditGroup(op.b.d(), op.d, 0, 1);
                a_2.a(TAG, "Processed: " + op.b.c() + " " + op.d[0] + " " + op.d[1] + " " + op.d[2] + " " + op.d[3]);
            } else {
                nativeEdit(op.c.d(), op.e, 0, 1);
                a_2.a(TAG, "Processed: " + op.c.c() + ": " + op.e);
            }
        }
        setArrayZero(lastActiveGroupEditAmounts);
        nativeGetImg(image.c());
    }

    /**
     * Returns false with no original bitmap or no saved ops; saveEditOp runs first, so a pending
     * non-zero edit counts.
     */
    public boolean processFullImage(boolean watermark) {
        a_2.a(TAG, "loadImageEdit");
        if (bitmapOrig == null)
            return false;
        if (allOps == null) {
            a_2.d(TAG, "AllOps was null!");
            return false;
        }
        saveEditOp();
        if (allOps.size() < 1) {
            a_2.d(TAG, "AllOps is empty!");
            return false;
        }

        Mat matOrig = new Mat(bitmapOrig.getWidth(), bitmapOrig.getHeight(), org.opencv.core.a_2.d);
        Utils.a(bitmapOrig, matOrig);
        // matCorrectColourSpace is kept past matOrig because its h() sizes matSaved further down.
        Mat matCorrectColourSpace = new Mat(matOrig.g(), matOrig.a(), org.opencv.core.a_2.c);
        Imgproc.a(matOrig, matCorrectColourSpace, 3);
        nativeLoadImgFull(matCorrectColourSpace.c());
        matOrig.f();

        // A null c on the first op is replaced with EditBlueTint, so that op is not skipped by the
        // null check in the loop.
        if (allOps.get(0).c == null)
            allOps.get(0).c = ha.EditBlueTint;

        int progressAdd, progressPublished = 0;
        // Integer division: with 3 ops the steps are 33, 66 and 99 before the final 100; with more
        // than 100 ops the step is 0 and progress stays at 0 until the end.
        progressAdd = 100 / allOps.size();
        for (int i = 0; i < allOps.size(); i++) {
            fa op = allOps.get(i);
            // Ops with neither a type in c nor in b are logged and skipped, but still advance
            // progress.
            if (op == null || (op.c == null && op.b == null)) {
                a_2.d(TAG, "null encountered in currentOp or currentOp.editType(grouped). Op null: " + (op == null));
            } else if (op.a) {
                if (!isArrayZero(op.d)) {
                    a_2.a(TAG, "OP: " + i + ". " + op.b.c() + "Amount: " + op.e);
                    nativeAddEditGrouped(op.b.d(), op.d);
                }
            } else {
                if (op.e != 0) {
                    a_2.a(TAG, "OP: " + i + ". " + op.c.c() + "Amount: " + op.e);
                    nativeAddEdit(op.c.d(), op.e);
                }
            }

            progressPublished += progressAdd;
            setProgress(progressPublished);
        }
        setProgress(100);
        a_2.a(TAG, "Processing edits...");
        nativeProcessEdits();
        a_2.a(TAG, "Done");

        a_2.a(TAG, "Getting image...");
        Mat matSaved = new Mat(matCorrectColourSpace.h(), org.opencv.core.a_2.c);
        nativeGetImgFull(matSaved.c());
        matCorrectColourSpace.f();
        a_2.a(TAG, "Done");

        if (watermark) {
            a_2.a(TAG, "Putting watermark...");
            // For an a() of 1000 the two arguments are 200 and 100.
            org.opencv.core.d_2 offset = new org.opencv.core.d_2((int) (matSaved.a() * watermarkScale), (int) (matSaved.a() * watermarkScale * 0.5));
            putWatermark(matSaved, imageWatermark, offset);
            a_2.a(TAG, "Done");
        }

        a_2.a(TAG, "Converting to Bitmap");
        Mat matBitmap = new Mat(matSaved.h(), org.opencv.core.a_2.d);
        // The previous result is recycled, so any bitmap earlier returned by getFullImage must not
        // be used after this call.
        if (bitmapProcessedFull != null)
            bitmapProcessedFull.recycle();
        bitmapProcessedFull = Bitmap.createBitmap(matSaved.a(), matSaved.g(), Bitmap.Config.ARGB_8888);
        Imgproc.a(matSaved, matBitmap, 2);
        Utils.a(matBitmap, bitmapProcessedFull);
        matSaved.f();
        a_2.a(TAG, "Done");
        matBitmap.f();
        return true;
    }

    /**
     * The overlay starts at column 0 and at a row offset of g() minus cornerBottomLeft.b, with b
     * also passed as the row count.
     */
    public void putWatermark(Mat original, Mat watermark, org.opencv.core.d_2 cornerBottomLeft) {
        long imageOrigAddr = original.c();
        long imageWatermarkAddr = watermark.c();
        int rowOffset = (int) (original.g() - cornerBottomLeft.b);
        nativeOverlayImage(imageOrigAddr, imageWatermarkAddr, rowOffset, 0, (int) cornerBottomLeft.b, (int) cornerBottomLeft.a);
    }

    public void resetEditImageWidth() {
        nativeSetEditImgWidth(resizeWidth);
    }

    public void resetLastActiveGroupEditAmounts() {
        setArrayZero(lastActiveGroupEditAmounts);
    }

    /**
     * Builds a Mat of height rows by width columns and returns a new width by height bitmap; the
     * input bitmap is not recycled.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        a_2.a(TAG, "Resizing to " + width + " x " + height);
        Mat matResize = new Mat(height, width, org.opencv.core.a_2.d);
        Utils.a(bitmap, matResize);
        nativeResize(matResize.c(), width, height);
        Bitmap bitmapResized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Utils.a(matResize, bitmapResized);
        matResize.f();
        return bitmapResized;
    }

    public void setEditImageWidth(int width) {
        nativeSetEditImgWidth(width);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside ha.values(); a zero amount still
     * saves the pending op when the type changes.
     */
    public void setEditModeIndex(int i) {
        edit(ha.values()[i], 0, 0);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Reloads bitmapOrig through loadImage, which also replaces the native preview, then refreshes
     * the image.
     */
    public void undoAllEdits() {
        allOps.clear();
        currentOp.e = 0;
        setArrayZero(currentOp.d);
        setArrayZero(lastActiveGroupEditAmounts);
        loadImage(bitmapOrig);
        nativeGetImg(image.c());
        a_2.a(TAG, "Reset all edits");
    }

    /**
     * A first undo only clears the pending amounts; once they are zero, the last saved op is
     * removed, or the whole list is cleared when its g is set.
     */
    public void undoLastEdit() {
        if (currentOp.a) {
            setArrayZero(lastActiveGroupEditAmounts);
            if (!isArrayZero(currentOp.d)) {
                setArrayZero(currentOp.d);
            } else {
                if (allOps.size() > 0) {
                    if (!allOps.get(allOps.size() - 1).g)
                        allOps.remove(allOps.size() - 1);
                    else
                        allOps.clear();
                }
            }
        } else {
            if (currentOp.e != 0) {
                currentOp.e = 0;
            } else {
                if (allOps.size() > 0) {
                    if (!allOps.get(allOps.size() - 1).g)
                        allOps.remove(allOps.size() - 1);
                    else
                        allOps.clear();
                }
            }
        }
        // The remaining last op's snapshot is shown; with no ops left, the editor falls back to
        // the original image.
        if (allOps.size() > 0) {
            loadImageEdit(allOps.get(allOps.size() - 1).f);
            nativeGetImg(image.c());
        } else {
            undoAllEdits();
        }
        a_2.a(TAG, "Number of OPs now: " + allOps.size());
    }
}
