// Stand-in for the GPU video library's canvas overlay filter (com.daasuu.gpuv.egl.filter.GlOverlayFilter).
package com.daasuu.gpuv.egl.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public abstract class GlOverlayFilter extends GlFilter {

    public GlOverlayFilter() {
        super();
    }

    protected abstract void drawCanvas(Canvas canvas);

    @Override
    protected void onDraw() {
        if (frameWidth > 0 && frameHeight > 0) {
            Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
            drawCanvas(new Canvas(bitmap));
        }
    }
}
