/*
 * Drives the image workflows as a user would: picking from the start screen, opening shares,
 * presets, drag adjustments, undo, show-original, saving and the batch bar. Editor internals are
 * read by reflection (presetViews, session, imageEdits, filterValues) and from the preview
 * GPUImageView, whose filter group holds the channel mix at index 2. Expected mix values follow
 * one mapping: red-from-red is 1 + (factor − 1)·amount/50 + EditRed/70, and red-from-green is
 * factor·amount/50 − EditRedGreen/100. Saves are awaited through the "Saved" toast and checked on
 * the files in saveDir() and on ShadowGPUImage.lastFilter.
 */
package com.renbelia.uwedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import com.renbelia.uwedit.filters.FilterManager;
import com.renbelia.uwedit.filters.RedChMixFilterData;
import com.renbelia.uwedit.filters.gpu.GPUImageRedChMixFilter;
import com.renbelia.uwedit.filters.gpu.ImageLutFilter;
import com.renbelia.uwedit.media.MediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/** The image jobs, driven from the start screen or a share as a user drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi")
public class ImageJobsTest extends AppTestSupport {

    private static GPUImageView presetView(EditActivity editor, int index) {
        // Built-in presets sit at indexes 0 to 6 and custom ones from 7, as the visibility checks
        // below show.
        List<GPUImageView> views = ReflectionHelpers.getField(editor, "presetViews");
        return views.get(index);
    }

    /** The image FilterManager's channel mix, as the preview view holds it. */
    private static GPUImageRedChMixFilter chMix(EditActivity editor) {
        GPUImageView view = editor.findViewById(R.id.imageEditView);
        // The index is fixed, so reordering the group breaks this cast; while show-original is
        // held the view has a plain filter and the group cast fails.
        return (GPUImageRedChMixFilter) ((GPUImageFilterGroup) view.getFilter()).getFilters().get(2);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles 50 ms so the dialog's positive action runs before the caller checks its result.
        idle(50);
    }

    @Test
    public void loadImageButtonPicksAndTheEditorLoadsThePickedImage() throws Exception { // J1
        File picked = image("reef.jpg", 400, 300);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.loadImgLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals("imagecustom/", edit.getType());
        assertEquals(400, session(openEditor(edit)).getCurrentMedia().width);

        // Setting 1 picks with ACTION_GET_CONTENT, 2 with the Matisse picker (the system picker here).
        prefs().edit().putString("image_picking_pref", "1").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.loadImgLayout).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        prefs().edit().putString("image_picking_pref", "2").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.loadImgLayout).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Setting 2 also starts ACTION_GET_CONTENT but with request code 2, and its result reaches
        // the editor under its own type string.
        assertEquals(2, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        edit = shadowOf(main).getNextStartedActivity();
        assertEquals("imagematisse/", edit.getType());
        assertEquals(300, session(openEditor(edit)).getCurrentMedia().height);
    }

    @Test
    public void loadedImageGetsThumbnailAndAutomaticCorrection() throws Exception { // J7
        EditActivity editor = openEditor(share("image/jpeg", image("reef.jpg", 400, 300)));
        MediaData media = session(editor).getCurrentMedia();
        // The 400x300 image gets a 500x375 thumbnail, scaled by 1.25 with its 4:3 shape kept.
        assertEquals(500, media.thumbnail.getWidth());
        assertEquals(375, media.thumbnail.getHeight());
        assertEquals(187, media.presetBitmap.getWidth());

        // The blue-green picture gets its own red boost, not the fixed fallback values.
        RedChMixFilterData defaults = new RedChMixFilterData();
        defaults.resetDefaults();
        // The automatic correction must differ from the default factors and boost red above 1.
        assertNotEquals(defaults.redChRedFact, media.filter.redChRedFact, 1e-6);
        assertTrue(media.filter.redChRedFact > 1);
        FilterManager imageEdits = ReflectionHelpers.getField(session(editor), "imageEdits");
        // assertSame: the image FilterManager holds the media's own filter object, not a copy, so
        // a change made through either is seen by both.
        assertSame(media.filter, ReflectionHelpers.getField(imageEdits, "filterValues"));

        // With no custom presets stored, the seven built-ins show and view 7 stays hidden.
        for (int i = 0; i < 7; i++)
            assertEquals(View.VISIBLE, presetView(editor, i).getVisibility());
        assertEquals(View.GONE, presetView(editor, 7).getVisibility());
    }

    @Test
    public void sharedImagesOpenTheEditor() throws Exception { // J9 (image)
        EditActivity one = openEditor(share("image/jpeg", image("a.jpg", 400, 300)));
        assertEquals(1, session(one).getMediaCount());
        assertFalse(session(one).isCurrentVideo());

        EditActivity two = openEditor(share("image/*", image("b.jpg", 400, 300), image("c.jpg", 200, 100)));
        // openEditor returns once the first item shows, so the second is awaited here.
        waitUntil(() -> session(two).getMediaCount() == 2);
        assertEquals(200, session(two).getMediaAt(1).width);

        // An image that fails to load does not hold back the others.
        File broken = new File(mediaDir(), "broken.jpg");
        // The bytes are text, so decoding fails; the first image must still load.
        Files.write(broken.toPath(), "not a picture".getBytes());
        EditActivity three = openEditor(share("image/*", image("d.jpg", 400, 300), broken));
        assertEquals(400, session(three).getMediaAt(0).width);
    }

    @Test
    public void tappingABuiltInPresetGivesEveryItemItsValues() throws Exception { // J10
        EditActivity editor = openEditor(share("image/*", image("a.jpg", 400, 300), image("b.jpg", 400, 300)));
        presetView(editor, 1).performClick();

        for (MediaData media : session(editor).getMediaItems()) {
            // Preset 1 is written into every media item, not only the current one.
            assertEquals(55, media.edits.values[EditType.EditAmount.getValue()]);
            assertEquals(-27, media.edits.values[EditType.EditRedGreen.getValue()]);
        }
        RedChMixFilterData values = session(editor).getCurrentMedia().filter;
        // For preset 1: amount 55 scales the factor by 55/50, EditRed −1 subtracts 1/70, and
        // EditRedGreen −27 adds 27/100 to red-from-green.
        assertEquals(1 + (values.redChRedFact - 1) * 55 / 50 - 1 / 70.0, chMix(editor).getRedFromRed(), 1e-4);
        assertEquals(values.redChGreenFact * 55 / 50 + 27 / 100.0, chMix(editor).getRedFromGreen(), 1e-4);
    }

    @Test
    public void plusStoresCustomPresetsUpToTenAndLongPressDeletesOne() throws Exception { // J11
        EditActivity editor = openEditor(share("image/jpeg", image("a.jpg", 400, 300)));
        presetView(editor, 2).performClick();
        ViewGroup bar = editor.findViewById(R.id.presetsLayout);
        // The plus button is the last child of the preset bar.
        View plus = bar.getChildAt(bar.getChildCount() - 1);

        // The first custom preset fills slot 0 from preset 2's values, 58 being its first stored
        // edit, and shows at preset view 7.
        plus.performClick();
        assertTrue(prefs().getBoolean("preset_0set", false));
        assertEquals(58, prefs().getInt("preset_0edit0", 0));
        assertEquals(View.VISIBLE, presetView(editor, 7).getVisibility());

        // Nine more taps fill slots 1 to 9; the eleventh is refused with a toast.
        for (int i = 1; i < 10; i++)
            plus.performClick();
        assertTrue(prefs().getBoolean("preset_9set", false));
        plus.performClick();
        assertEquals("Maximum number of custom presets reached!", lastToast());

        // Long-press and confirm delete slot 0; reading with default true shows preset_0set is
        // stored false, not removed.
        presetView(editor, 7).performLongClick();
        confirmDialog();
        assertFalse(prefs().getBoolean("preset_0set", true));
        assertEquals(View.GONE, presetView(editor, 7).getVisibility());
    }

    @Test
    public void hiddenBuiltInPresetStaysHidden() throws Exception { // J12
        File image = image("a.jpg", 400, 300);
        EditActivity editor = openEditor(share("image/jpeg", image));
        // Long-press and confirm on a built-in store hidepreset3; a new editor reads that flag and
        // leaves preset 2 visible.
        presetView(editor, 3).performLongClick();
        confirmDialog();
        assertTrue(prefs().getBoolean("hidepreset3", false));
        assertEquals(View.GONE, presetView(editor, 3).getVisibility());

        EditActivity again = openEditor(share("image/jpeg", image));
        assertEquals(View.GONE, presetView(again, 3).getVisibility());
        assertEquals(View.VISIBLE, presetView(again, 2).getVisibility());
    }

    @Test
    public void adjustDragsChooseTheEditAndChangeItsValue() throws Exception { // J13
        EditActivity editor = openEditor(share("image/jpeg", image("a.jpg", 400, 300)));
        editor.findViewById(R.id.adjustmentsButton).performClick();
        View area = editor.findViewById(R.id.editChoserTouchLayout);
        TextView info = editor.findViewById(R.id.editChangeTextView);
        ProgressBar positive = editor.findViewById(R.id.editChangeProgressBarPos);
        ProgressBar negative = editor.findViewById(R.id.editChangeProgressBarNeg);
        // Kept to predict the mix at amount 30.
        double redFact = session(editor).getCurrentMedia().filter.redChRedFact;

        // Horizontal: the value follows a tenth of the distance.
        touch(area, MotionEvent.ACTION_DOWN, 100, 300);
        touch(area, MotionEvent.ACTION_MOVE, 130, 300);
        touch(area, MotionEvent.ACTION_MOVE, 400, 300);
        // The first 30 px move starts a horizontal drag; from x 100 to 400 the value is (400 −
        // 100)/10 = 30, so red-from-red becomes 1 + (factor − 1)·30/50.
        assertEquals("Color correction: 30", info.getText().toString());
        assertEquals(30, positive.getProgress());
        assertEquals(30, session(editor).getEditValue(EditType.EditAmount));
        assertEquals(1 + (redFact - 1) * 30 / 50, chMix(editor).getRedFromRed(), 1e-4);
        // The value clamps at 100 and at 0 however far the drag goes; the last move leaves colour
        // correction at 0.
        touch(area, MotionEvent.ACTION_MOVE, 3000, 300);
        assertEquals("Color correction: 100", info.getText().toString());
        touch(area, MotionEvent.ACTION_MOVE, -3000, 300);
        assertEquals("Color correction: 0", info.getText().toString());
        touch(area, MotionEvent.ACTION_UP, -3000, 300);

        // Vertical: the chooser moves by whole tabs and selects the next edit type.
        LinearLayout chooser = editor.findViewById(R.id.editChoserLayout);
        // A tab's height, positive only once layout has run; the vertical drag is computed from
        // it.
        int tab = chooser.getChildAt(0).getHeight();
        assertTrue(tab > 0);
        touch(area, MotionEvent.ACTION_DOWN, 100, 600);
        touch(area, MotionEvent.ACTION_MOVE, 100, 570);
        // An upward drag of tab·1.5/1.25 px ends one tab further, selecting the red edit, which
        // starts at 0.
        touch(area, MotionEvent.ACTION_MOVE, 100, 600 - tab * 1.5f / 1.25f);
        touch(area, MotionEvent.ACTION_UP, 100, 600 - tab * 1.5f / 1.25f);
        assertEquals("Red factor: 0", info.getText().toString());

        touch(area, MotionEvent.ACTION_DOWN, 500, 300);
        touch(area, MotionEvent.ACTION_MOVE, 470, 300);
        touch(area, MotionEvent.ACTION_MOVE, 100, 300);
        // Dragging left from 500 to 100 gives −400/10 = −40, shown on the negative bar; with
        // colour correction left at 0 the factor term is 1, so red-from-red is 1 − 40/70.
        assertEquals("Red factor: -40", info.getText().toString());
        assertEquals(40, negative.getProgress());
        assertEquals(1 - 40 / 70.0, chMix(editor).getRedFromRed(), 1e-4);
    }

    @Test
    public void undoAllResetsEditsAndFilters() throws Exception { // J14
        EditActivity editor = openEditor(share("image/jpeg", image("a.jpg", 400, 300)));
        presetView(editor, 5).performClick();
        // Preset 5 must first move the mix away from identity, or the undo check below would prove
        // nothing.
        assertNotEquals(1f, chMix(editor).getRedFromRed(), 1e-4);

        editor.findViewById(R.id.undoAllImageButton).performClick();
        // Undo all zeroes every edit value of the current item and returns the mix to identity.
        for (int value : session(editor).getCurrentMedia().edits.values)
            assertEquals(0, value);
        assertEquals(1f, chMix(editor).getRedFromRed(), 1e-6);
        assertEquals(0f, chMix(editor).getRedFromGreen(), 1e-6);
        assertEquals(0f, chMix(editor).getRedFromBlue(), 1e-6);
    }

    @Test
    public void holdingShowOriginalShowsTheUnfilteredImage() throws Exception { // J15
        EditActivity editor = openEditor(share("image/jpeg", image("a.jpg", 400, 300)));
        GPUImageView preview = editor.findViewById(R.id.imageEditView);
        View button = editor.findViewById(R.id.showOriginalImageButton);

        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        // While pressed the preview holds exactly a GPUImageFilter, no subclass; on release the
        // filter group comes back.
        assertEquals(GPUImageFilter.class, preview.getFilter().getClass());
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(preview.getFilter() instanceof GPUImageFilterGroup);
    }

    @Test
    public void saveWritesEveryImageNamedWithExifAndTheWatermark() throws Exception { // J16
        EditActivity editor = openEditor(share("image/*", image("reef.jpg", 400, 300), image("wreck.jpg", 320, 240)));
        presetView(editor, 1).performClick();
        editor.findViewById(R.id.saveImageButton).performClick();
        waitUntil(() -> "Saved".equals(lastToast()));

        // Both images are saved to saveDir(); listing order is not fixed, so names and widths are
        // sorted before checking.
        String[] names = saveDir().list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        int[] widths = new int[2];
        for (int i = 0; i < 2; i++) {
            // Four digits, five two-digit groups, _IMG and an optional _0; each file keeps the
            // camera make from its source EXIF.
            assertTrue(names[i], names[i].matches("UwEdit_\\d{4}(_\\d\\d){5}_IMG(_0)?\\.jpg"));
            File saved = new File(saveDir(), names[i]);
            Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
            widths[i] = bitmap.getWidth();
            assertEquals("ReefCam", new ExifInterface(saved.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        }
        // Widths 320 and 400 show each image is saved at its own size.
        Arrays.sort(widths);
        assertEquals(320, widths[0]);
        assertEquals(400, widths[1]);

        // Unpaid: the watermark overlay is the last filter each image is rendered with.
        List<GPUImageFilter> rendered = ((GPUImageFilterGroup) ShadowGPUImage.lastFilter).getFilters();
        assertTrue(rendered.get(rendered.size() - 1) instanceof ImageLutFilter);
    }

    @Test
    public void batchBarShowsThumbnailsAndTappingOneMakesItCurrent() throws Exception { // J20
        EditActivity editor = openEditor(share("image/*", image("a.jpg", 400, 300),
                image("b.jpg", 400, 300), image("c.jpg", 300, 200)));
        View batchButton = editor.findViewById(R.id.batchButton);
        // The batch button shows with several items; tapping it shows the thumbnail bar with one
        // child per item.
        assertEquals(View.VISIBLE, batchButton.getVisibility());
        batchButton.performClick();

        LinearLayout bar = editor.findViewById(R.id.batchLayout);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.batchScrollView).getVisibility());
        assertEquals(3, bar.getChildCount());
        // Tapping the third thumbnail makes index 2 current, the 300x200 image.
        bar.getChildAt(2).performClick();
        assertEquals(2, session(editor).getCurrentIndex());
        assertEquals(300, session(editor).getCurrentMedia().width);
    }
}
