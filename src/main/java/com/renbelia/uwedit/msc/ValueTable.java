/*
 * Precomputes every editor layout once. fill builds a Cell for each of the four modes times eight
 * setting combinations, and getCell picks one by the same index formula. fill must run before
 * getCell, otherwise getCell returns null.
 */
package com.renbelia.uwedit.msc;

/**
 * Table of the editor layouts, one Cell for each mode (0 presets, 1 adjust, 2 batch, 3 video
 * cut), orientation, media kind and fullscreen-edit setting. Translations are in pixels.
 */
public class ValueTable {
    private static final int MODE_PRESETS = 0;
    private static final int MODE_ADJUST = 1;
    private static final int MODE_BATCH = 2;
    private static final int MODE_VID_CUT = 3;
    private static final int MODE_COUNT = 4;

    /**
     * Scale of the picture while a bar or the timeline takes room below it.
     */
    private static final float SHRUNK_SCALE = 0.85f;
    /**
     * Seek bar scale in video cut mode; the timeline is scaled the same.
     */
    private static final float CUT_SEEK_BAR_SCALE = 0.9f;

    // Index 0 portrait, 1 landscape.
    private static final float[] IMAGE_SHIFT = {-150f, -50f};
    private static final float[] BAR_HIDDEN = {600f, 400f};

    /**
     * The index is mode * 8, plus 4 for landscape, 2 for video and 1 for fullscreen edit; e.g.
     * batch mode, landscape, video, no fullscreen edit is 16 + 4 + 2 + 0 = 22.
     */
    private final Cell[] cells = new Cell[MODE_COUNT * 8];

    public void fill() {
        // The bits of i decode to the same flags getCell encodes, so both methods address the same
        // slot.
        for (int mode = 0; mode < MODE_COUNT; mode++)
            for (int i = 0; i < 8; i++)
                cells[mode * 8 + i] = build(mode, (i & 4) != 0, (i & 2) != 0, (i & 1) != 0);
    }

    public Cell getCell(int mode, boolean landscape, boolean isVideo, boolean fullscreenEdit) {
        // mode must be 0 to 3; larger values index past the 32 cells.
        return cells[mode * 8 + (landscape ? 4 : 0) + (isVideo ? 2 : 0) + (fullscreenEdit ? 1 : 0)];
    }

    /**
     * The picture shrinks and moves up while a bar or the timeline is shown, and stays full size
     * in adjust mode and with fullscreen edit. For videos the seek bar and pause button follow
     * the picture.
     */
    private Cell build(int mode, boolean landscape, boolean isVideo, boolean fullscreenEdit) {
        int orientation = landscape ? 1 : 0;
        Cell cell = new Cell();

        cell.presetsActive = mode == MODE_PRESETS;
        cell.adjustActive = mode == MODE_ADJUST;
        cell.batchActive = mode == MODE_BATCH;
        cell.vidCutActive = mode == MODE_VID_CUT;

        cell.presetBarTranslationY = mode == MODE_PRESETS ? 0f : BAR_HIDDEN[orientation];
        cell.batchBarTranslationY = mode == MODE_BATCH ? 0f : BAR_HIDDEN[orientation];
        cell.timelineAlpha = mode == MODE_VID_CUT ? 1f : 0f;

        if (mode != MODE_ADJUST && !fullscreenEdit) {
            cell.imageScale = SHRUNK_SCALE;
            cell.imageTranslationY = IMAGE_SHIFT[orientation];
        }

        if (isVideo) {
            cell.seekBarScale = mode == MODE_VID_CUT ? CUT_SEEK_BAR_SCALE : 1f;
            // This runs after the shrink step, so the seek bar and pause button copy the picture's
            // final offset and scale; e.g. presets mode with a portrait video and no fullscreen
            // edit gives 0.85 and -150 for both, with the batch bar at 600.
            cell.seekBarTranslationY = cell.imageTranslationY;
            cell.pauseButtonScale = cell.imageScale;
            cell.pauseButtonTranslationY = cell.imageTranslationY;
        }
        return cell;
    }
}
