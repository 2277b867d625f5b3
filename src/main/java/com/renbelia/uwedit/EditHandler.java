/*
 * Keeps the list of media being edited, with each item's edit values and auto filter. It mirrors
 * the current values into two live filter managers: imageEdits builds GPUImage filter groups for
 * stills, and videoEdits builds GL filter chains for video. Slider edits and preset loads are
 * written to every item. The red channel filter is computed per item and is copied into the
 * managers only by applyCurrentMediaFilter. Watermark settings feed buildWatermarkOverlay, which
 * hands the overlay to both managers, and applyFilters renders each image through its own
 * temporary manager. Most accessors of the current item expect at least one media item and a
 * currentIndex within range.
 */
package com.renbelia.uwedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Toast;

import com.renbelia.uwedit.filters.FilterManager;
import com.renbelia.uwedit.filters.RedShiftFilterCalc;
import com.renbelia.uwedit.media.MediaData;
import com.renbelia.uwedit.utils.LogUtils;
import com.renbelia.uwedit.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;

import com.daasuu.gpuv.egl.filter.GlFilterGroup;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class EditHandler {
    private final String logTag = "EditHandler";

    private Context context;

    /**
     * Computes a per-item red channel mix filter from a bitmap; computeAutoRedChMix is the only
     * user.
     */
    private RedShiftFilterCalc analyzer;

    // Current index of edit data and gpuimage filter
    private int currentIndex = 0;

    // For keeping and retrieving the available presets
    private PresetHandler presetStore;

    /**
     * The two managers differ only in the constructor flag: false for images, true for video.
     */
    private FilterManager imageEdits;
    private FilterManager videoEdits;

    // For keeping track of the list of media
    // and managing editing data
    private ArrayList<MediaData> mediaItems;

    // Default watermark, custom watermark and composed preview
    private Bitmap defaultWatermark;
    private Bitmap customWatermark;
    private Bitmap watermarkOverlay;
    /**
     * Fraction of the media width taken by the watermark; it is 0.2 until setWatermarkScale maps a
     * setting onto it.
     */
    private double watermarkScale = 0.2;
    private boolean useCustomWatermark = false;

    /**
     * The list starts empty, so getCurrentMedia returns null until addMedia has been called.
     */
    EditHandler(Context context) {
        this.context = context;

        presetStore = new PresetHandler(context);

        imageEdits = new FilterManager(false);
        videoEdits = new FilterManager(true);
        mediaItems = new ArrayList<>();

        analyzer = new RedShiftFilterCalc();
    }

    /**
     * Builds the watermark overlay for the current media. It then renders every image item with
     * that item's own filter and edits into media.renderedBitmap; video items are skipped. One
     * overlay, sized to the current media, is shared by all items.
     */
    public void applyFilters(boolean withWatermark) {
        // The overlay is sized from the current item only, and building it also replaces the
        // overlays held by imageEdits and videoEdits.
        watermarkOverlay = buildWatermarkOverlay();

        // Now render each to completion
        for(MediaData media : mediaItems) {
            if(!media.isVideo) {
                GPUImage gpuImage = new GPUImage(context);
                // A fresh manager per item gives each image its own auto filter and edits instead
                // of the live imageEdits state. Filter values are set before edit data, the same
                // order loadPreset and getPresetFilter use.
                FilterManager manager = new FilterManager(false);
                manager.setFilterValuesFrom(media.filter);
                manager.setFiltersFromEditData(media.edits);
                manager.setWatermarkOverlay(watermarkOverlay);

                gpuImage.setFilter(manager.createFilterGroup(withWatermark));
                gpuImage.setImage(media.previewBitmap);

                media.renderedBitmap = gpuImage.getBitmapWithFilterApplied();
                LogUtils.logInfo("EditHandler", "Retrieved bitmap with filter");
            }
        }
    }

    /**
     * The per-item auto filter in media.filter is not touched, so only the manual edits return to
     * their defaults.
     */
    public void resetAllEdits() {
        // Manually discard all data
        imageEdits.resetFilters();
        videoEdits.resetFilters();

        for(MediaData data : mediaItems)
            data.edits.reset();
    }

    /**
     * Draws the chosen watermark into the bottom-left corner of a transparent canvas the size of
     * the current media, keeping its aspect ratio. For example, with 1000x800 media, scale 0.2 and
     * a 400x100 watermark, newWidth = 200 and newHeight = 100/400*200 = 50, so it fills
     * (0,750)-(200,800). Unlike getActiveWatermark there is no fallback here, so the chosen
     * watermark must be set.
     */
    public Bitmap buildWatermarkOverlay() {
        // Compose the watermark bitmap
        // Start by choosing the original/custom one
        Bitmap watermark = useCustomWatermark ? customWatermark : defaultWatermark;

        Bitmap overlay = Bitmap.createBitmap(getCurrentMedia().width, getCurrentMedia().height,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);

        int newWidth = (int)(getCurrentMedia().width * watermarkScale);
        int newHeight = (int)((double)watermark.getHeight()
                / watermark.getWidth() * newWidth);

        // Draw the scaled watermark at the bottom-left corner
        canvas.drawBitmap(
                watermark,
                new Rect(0, 0, watermark.getWidth(),
                        watermark.getHeight()),
                new Rect(0, getCurrentMedia().height - newHeight, newWidth,
                        getCurrentMedia().height),
                null);

        // The image manager receives getResizedBitmap of the overlay at newWidth x newHeight,
        // while the video manager receives the full-size overlay.
        imageEdits.setWatermarkOverlay(MediaUtils.getResizedBitmap(overlay, newWidth, newHeight));

        videoEdits.setWatermarkOverlay(overlay);

        return overlay;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * A failed decode turns custom use off, so buildWatermarkOverlay falls back to the default. A
     * null or empty path does the same and shows a toast only if custom use was on. A successful
     * decode leaves the flag for setUseCustomWatermark to decide.
     */
    public void setCustomWatermark(String path) {
        if (path != null && !path.isEmpty()) {
            LogUtils.logInfo(logTag, "Setting custom watermark with path: " + path);
            File imgFile = new File(path);

            // Set the bitmap based on the path
            customWatermark = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), new BitmapFactory.Options());

            // Nullcheck
            if (customWatermark == null) {
                useCustomWatermark = false;
            }
        } else {
            if (useCustomWatermark)
                Toast.makeText(context, "Failed to load custom watermark", Toast.LENGTH_SHORT).show();
            useCustomWatermark = false;
        }
    }

    public void setUseCustomWatermark(boolean value) {
        useCustomWatermark = value;
    }

    public void setDefaultWatermark(Bitmap bitmap) {
        defaultWatermark = bitmap;
    }

    /**
     * Linear mapping: 1 gives 0.03, 5 gives 0.15 and 10 gives 0.15 + 5*0.03 = 0.30.
     */
    public void setWatermarkScale(int value) {
        // 15% of the width at setting 5, 3% more per step
        watermarkScale = 0.15 + (value-5) * 0.03;
    }

    /**
     * Runs only while thumbnail is null. It makes a 500-pixel-wide thumbnail that keeps the aspect
     * ratio, then takes a centered strip half the thumbnail's height wide and full height as
     * presetBitmap. For 2000x1500 media: the thumbnail is 500x375, squareSize is 187 and the
     * offset is (500-187)/2 = 156, giving a 187x375 crop. If the strip would be as wide as the
     * thumbnail, the whole thumbnail is used.
     */
    public void ensurePresetBitmap(MediaData media) {
        if(media.thumbnail == null) {
            LogUtils.logInfo(logTag, "Media preset bitmap was null, setting...");
            media.thumbnail = MediaUtils.getResizedBitmap(
                    media.previewBitmap, 500, (int)(500.0 / media.width * media.height));

            if(media.thumbnail != null) {
                Bitmap middle = media.thumbnail;
                int squareSize = (int)(media.thumbnail.getHeight() / 2.0);
                int side = media.thumbnail.getHeight();
                if(squareSize < media.thumbnail.getWidth()) {
                    // Crop a centered strip of the thumbnail
                    int offset = (media.thumbnail.getWidth() - squareSize) / 2;
                    middle = Bitmap.createBitmap(media.thumbnail, offset, 0, squareSize, side);
                }

                media.presetBitmap = middle;
            }

            if(media.thumbnail == null)
                LogUtils.logError(logTag, "Bitmap is still null, failed to set");
            else
                LogUtils.logInfo(logTag, "New presetBitmap size: " + media.thumbnail.getWidth() +
                        "x" + media.thumbnail.getHeight());
        }
    }

    /**
     * The whole list is walked again, including earlier items, but ensurePresetBitmap skips those
     * that already have a thumbnail. currentIndex does not change.
     */
    public void addMedia(ArrayList<MediaData> mediaItems) {
        LogUtils.logInfo(logTag, "Adding " + mediaItems.size() + " media items");
        this.mediaItems.addAll(mediaItems);

        for(MediaData media : this.mediaItems) {
            LogUtils.logInfo(logTag, "Size of media: " + media.width + "x" + media.height);
            ensurePresetBitmap(media);
        }
    }

    /**
     * Call this after changing the current item or recomputing its filter, so previews and the
     * preset store use that item's auto filter.
     */
    public void applyCurrentMediaFilter() {
        presetStore.setFilterValues(getCurrentMedia().filter);
        imageEdits.setFilterValuesFrom(getCurrentMedia().filter);
        videoEdits.setFilterValuesFrom(getCurrentMedia().filter);
    }

    /**
     * Analyses the 500-wide thumbnail and replaces the item's filter with the result. It does
     * nothing until ensurePresetBitmap has made the thumbnail, and it does not update the live
     * managers.
     */
    public void computeAutoRedChMix(int index) {
        Bitmap bm = getMediaAt(index).thumbnail;

        // If no presetBitmap has been set yet, exit
        if(bm == null) {
            return;
        }

        LogUtils.logInfo(logTag, "Calculating autoRedChMixFilterData on bitmap of size " +
                bm.getWidth() + "x" + bm.getHeight());

        getMediaAt(index).filter = analyzer.calculateFilter(bm);

        LogUtils.logInfo(logTag, "Calculated autoRedChMixFilterData to: " + getMediaAt(index).filter.describe());
    }

    public void removeCustomPreset(int index) {
        presetStore.removeCustomPreset(index);
    }

    /**
     * Edit values are global: the value goes into every item's slot type.getValue() and into both
     * managers, so switching items keeps the sliders.
     */
    public void setEditValue(EditType type, int value) {
        LogUtils.logInfo("EditHandler", "Editing: " + type + ": " + value);

        for(MediaData media : getMediaItems()) {
            media.edits.values[type.getValue()] = value;
        }

        imageEdits.setFilter(type, value);
        videoEdits.setFilter(type, value);
    }

    public ArrayList<MediaData> getMediaItems() {
        return mediaItems;
    }

    public Bitmap getCurrentBitmap() {
        if(mediaItems.size() == 0)
            return null;

        return mediaItems.get(currentIndex).previewBitmap;
    }

    public GPUImageFilterGroup getImageFilter() {
        return imageEdits.getFilterGroup();
    }

    public GlFilterGroup getVideoFilter() {
        return videoEdits.getFilterChain();
    }

    /**
     * Returns null whenever currentIndex is past the end. Callers such as getEditValue and
     * buildWatermarkOverlay use the result without checking it.
     */
    public MediaData getCurrentMedia() {
        if(mediaItems.size() > currentIndex)
            return mediaItems.get(currentIndex);
        else
            return null;
    }

    public int getCurrentIndex() { return currentIndex; }

    public int getEditValue(EditType type) {
        return getCurrentMedia().edits.values[type.getValue()];
    }

    public int getPresetCount() {
        return presetStore.getCustomEndIndex();
    }

    public MediaData getMediaAt(int index) {
        if(index < mediaItems.size()) {
            return mediaItems.get(index);
        }

        return null;
    }

    public int getMediaCount() {
        return mediaItems.size();
    }

    public int getTotalPresetCount() {
        return presetStore.getTotalPresetCount();
    }

    public int getBuiltInPresetCount() {
        return presetStore.getBuiltInPresetCount();
    }

    /**
     * A throwaway manager combines the current item's auto filter with the preset's edits, so
     * preset icons can be previewed without touching the live managers.
     */
    public GPUImageFilterGroup getPresetFilter(int index) {
        // Creates a temporary filtergroup to fetch preview images for preset icons
        FilterManager tmpManager = new FilterManager(false);
        tmpManager.setFilterValuesFrom(getCurrentMedia().filter);
        tmpManager.setFiltersFromEditData(presetStore.getPreset(index));

        return tmpManager.getFilterGroup();
    }

    /**
     * Falls back to the default when custom is selected but nothing was decoded. It is still null
     * if no default was set.
     */
    public Bitmap getActiveWatermark() {
        Bitmap newBitmap = useCustomWatermark ? customWatermark : defaultWatermark;

        // Fallback if the above returned null
        if(newBitmap == null)
            newBitmap = defaultWatermark;

        return newBitmap;
    }

    public Bitmap getWatermarkOverlay() {
        return watermarkOverlay;
    }

    public boolean isCurrentVideo() {
        if(mediaItems.size() == 0) {
            LogUtils.logWarning(logTag, "No media present, returning isCurrentVideo=false");
            return false;
        }
        else {
            LogUtils.logInfo(logTag, "Media with index " + currentIndex + " is " +
                    (mediaItems.get(currentIndex).isVideo ? "video" : "image"));
            return mediaItems.get(currentIndex).isVideo;
        }
    }

    /**
     * Converts a global preset index to a custom slot by subtracting the built-in count: with 10
     * built-ins, index 12 is slot 2.
     */
    public boolean isCustomPresetSet(int index) {
        return presetStore.isCustomPresetSet(index-presetStore.getBuiltInPresetCount());
    }

    public boolean isCustomPreset(int index) {
        return presetStore.isCustomIndex(index);
    }

    public boolean usesCustomWatermark() {
        return useCustomWatermark;
    }

    /**
     * Every item gets the preset's edit data, but only the live manager matching the current
     * item's type is reloaded. The other manager keeps its old values until a later edit or load.
     */
    public void loadPreset(int index) {
        // Stage edits in place from the preset to apply filter later
        for(MediaData media : getMediaItems()) {
            media.edits = presetStore.getPreset(index);
        }

        // Set the edit values for imageEdit and videoEdit
        if(isCurrentVideo()) {
            LogUtils.logInfo(logTag, "Loading preset " + index + " as video edit data");
            videoEdits.setFilterValuesFrom(getCurrentMedia().filter);
            videoEdits.setFiltersFromEditData(presetStore.getPreset(index));
        } else {
            LogUtils.logInfo(logTag, "Loading preset " + index + " as image edit data");
            imageEdits.setFilterValuesFrom(getCurrentMedia().filter);
            imageEdits.setFiltersFromEditData(presetStore.getPreset(index));
        }
    }

    public int saveCustomPreset() {
        return presetStore.saveCustomPreset(getCurrentMedia());
    }
}
