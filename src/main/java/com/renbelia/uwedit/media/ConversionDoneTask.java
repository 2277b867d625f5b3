/*
 * Runs on the UI thread after a conversion completes: it hides each listener's loading screen,
 * then has the loader reload the converted video and notify the load listeners.
 */
package com.renbelia.uwedit.media;

import com.renbelia.uwedit.EditControlListener;

class ConversionDoneTask implements Runnable {
    final ConversionCallbackImpl callback;

    ConversionDoneTask(ConversionCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        for(EditControlListener listener : callback.loader.progressListeners) {
            listener.setLoadingScreenVisible(false);
        }
        callback.loader.loadConvertedVideo(callback.mediaData);
    }
}
