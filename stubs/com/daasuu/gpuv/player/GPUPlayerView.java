// Stand-in for the GPU video library's filtered player view (com.daasuu.gpuv.player.GPUPlayerView).
package com.daasuu.gpuv.player;

import android.content.Context;
import android.view.View;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.google.android.exoplayer2.ExoPlayer;

public class GPUPlayerView extends View {

    private ExoPlayer player;
    private GlFilter filter;

    public GPUPlayerView(Context context) {
        super(context);
    }

    public GPUPlayerView setExoPlayer(ExoPlayer player) {
        this.player = player;
        return this;
    }

    public void setGlFilter(GlFilter filter) {
        this.filter = filter;
        if (filter != null) {
            if (getWidth() > 0 && getHeight() > 0) {
                filter.setFrameSize(getWidth(), getHeight());
            }
            filter.draw();
        }
    }

    public void onResume() {
        // No GL rendering in this stand-in, so there is nothing to start or stop.
    }

    public void onPause() {
    }
}
