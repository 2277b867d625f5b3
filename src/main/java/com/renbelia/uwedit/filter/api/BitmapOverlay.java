package com.renbelia.uwedit.filter.api;

import android.graphics.Bitmap;

/**
 * 接口：代表一个可以绘制点阵图的功能。
 * 实现者可以接收一个Bitmap对象并在其需要的地方进行处理和绘制
 */
public interface BitmapOverlay {

    /**
     * 设置需要绘制的位图。
     * @param bitmap 要绘制的Bitmap对象
     */
    void setBitmap(Bitmap bitmap);
}
