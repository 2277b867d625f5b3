/*
 * Overlay filter that draws one stored bitmap into a corner of the overlay canvas. setBitmap only
 * keeps the reference; GlOverlayFilter calls drawCanvas, which skips drawing when no bitmap is set
 * or the bitmap has been recycled.
 */
package com.renbelia.uwedit.filter.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.daasuu.gpuv.egl.filter.GlOverlayFilter;
import com.renbelia.uwedit.filter.api.BitmapOverlay;

/**
 * 在画布的一个角落绘制位图的叠加滤镜。
 */
public class WatermarkView extends GlOverlayFilter implements BitmapOverlay {
    private Bitmap bitmap;
    /**
     * Starts at LEFT_BOTTOM.
     */
    private Corner corner = Corner.LEFT_BOTTOM;

    public enum Corner {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void drawCanvas(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            switch (corner) {
                case LEFT_TOP:
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    break;
                case LEFT_BOTTOM:
                    // Offsets are measured from the canvas size, e.g. a 200x100 bitmap on a
                    // 1080x1920 canvas is drawn at (0, 1820); a bitmap larger than the canvas gets
                    // a negative offset and is cropped.
                    canvas.drawBitmap(bitmap, 0, canvas.getHeight() - bitmap.getHeight(), null);
                    break;
                case RIGHT_TOP:
                    canvas.drawBitmap(bitmap, canvas.getWidth() - bitmap.getWidth(), 0, null);
                    break;
                case RIGHT_BOTTOM:
                    canvas.drawBitmap(bitmap, canvas.getWidth() - bitmap.getWidth(),
                            canvas.getHeight() - bitmap.getHeight(), null);
                    break;
            }
        }
    }
}
