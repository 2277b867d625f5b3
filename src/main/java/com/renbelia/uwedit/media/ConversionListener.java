package com.renbelia.uwedit.media;

/**
 * Called from FFmpeg callbacks. onComplete follows only a COMPLETED session.
 */
public interface ConversionListener {
    void onProgress(int frame);
    void onComplete();
}
