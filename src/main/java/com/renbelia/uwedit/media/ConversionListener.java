package com.renbelia.uwedit.media;

/**
 * Called from FFmpeg callbacks. onComplete follows only a successful session, onFailed any other end.
 */
public interface ConversionListener {
    void onProgress(int frame);
    void onComplete();
    void onFailed();
}
