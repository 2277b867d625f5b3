/*
 * ValueTable builds one Cell per combination, and copyInto overwrites every field of a target Cell
 * with this one's values. A field added here must also be added to copyInto, or targets keep their
 * old value for it.
 */
package com.renbelia.uwedit.msc;

/**
 * Layout values of one editor mode: scales and translations of the picture, seek bar and pause
 * button, the preset and batch bar offsets, the timeline alpha and which mode button is active.
 * A new Cell holds the neutral layout: scales 1, translations 0, alpha 0, no mode active.
 */
public class Cell {
    public float imageScale = 1f;
    public float imageTranslationY = 0f;
    public float seekBarScale = 1f;
    public float seekBarTranslationY = 0f;
    public float pauseButtonScale = 1f;
    public float pauseButtonTranslationY = 0f;
    public float presetBarTranslationY = 0f;
    public float batchBarTranslationY = 0f;
    public float timelineAlpha = 0f;

    /**
     * ValueTable sets exactly one of these four flags to true in each Cell.
     */
    public boolean presetsActive;
    public boolean adjustActive;
    public boolean batchActive;
    public boolean vidCutActive;

    /**
     * Copies from this Cell into other, not the reverse; other must not be null.
     */
    public void copyInto(Cell other) {
        other.imageScale = imageScale;
        other.imageTranslationY = imageTranslationY;
        other.seekBarScale = seekBarScale;
        other.seekBarTranslationY = seekBarTranslationY;
        other.pauseButtonScale = pauseButtonScale;
        other.pauseButtonTranslationY = pauseButtonTranslationY;
        other.presetBarTranslationY = presetBarTranslationY;
        other.batchBarTranslationY = batchBarTranslationY;
        other.timelineAlpha = timelineAlpha;

        other.presetsActive = presetsActive;
        other.adjustActive = adjustActive;
        other.batchActive = batchActive;
        other.vidCutActive = vidCutActive;
    }
}
