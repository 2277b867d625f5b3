/*
 * Relays video converter events to the loader's UI. Each callback posts its listener work to the
 * activity's UI thread, and the loader's shared converting flag decides whether a finished
 * conversion gets loaded.
 */
package com.renbelia.uwedit.media;

import com.renbelia.uwedit.EditControlListener;

class ConversionCallbackImpl implements ConversionListener {
    final MediaLoader loader;
    final MediaData mediaData;

    ConversionCallbackImpl(MediaLoader loader, MediaData mediaData) {
        this.loader = loader;
        this.mediaData = mediaData;
    }

    @Override
    public void onProgress(int progress) {
        loader.activity.runOnUiThread(new ConversionProgressTask(this, progress));
    }

    @Override
    public void onComplete() {
        // A conversion stopped through cancelConversion has already cleared the flag, so its
        // output is not loaded.
        if(loader.converting) {
            loader.activity.runOnUiThread(new ConversionDoneTask(this));
        }
        loader.converting = false;
    }

    @Override
    public void onFailed() {
        // Nothing is loaded; the progress shown for the conversion is hidden.
        loader.converting = false;
        loader.activity.runOnUiThread(() -> {
            for(EditControlListener listener : loader.progressListeners) {
                listener.setLoadingScreenVisible(false);
            }
        });
    }
}
