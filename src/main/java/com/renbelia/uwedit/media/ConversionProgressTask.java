/*
 * Runs on the UI thread to pass one conversion progress value to every progress listener, counted
 * against the frame-count maximum set when the conversion started.
 */
package com.renbelia.uwedit.media;

import com.renbelia.uwedit.EditControlListener;

class ConversionProgressTask implements Runnable {
    final ConversionCallbackImpl callback;
    final int progress;

    ConversionProgressTask(ConversionCallbackImpl callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        for(EditControlListener listener : callback.loader.progressListeners) {
            listener.setCurrentProgress(progress);
        }
    }
}
