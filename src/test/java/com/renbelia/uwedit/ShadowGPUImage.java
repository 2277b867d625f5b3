/*
 * lastFilter is static, so it outlives each shadow instance and always holds the filter from the
 * most recent render anywhere in the test process.
 */
package com.renbelia.uwedit;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Stand-in for the device's GPU, the host's part (registered in robolectric.properties): there
 * is no EGL under Robolectric, so where GPUImage would read the filtered picture back from the
 * GPU, the input bitmap comes back unfiltered. The filter it was asked to render is kept in
 * lastFilter, as the GPU would have received it.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    public static GPUImageFilter lastFilter;

    @RealObject
    private GPUImage realGPUImage;

    @Implementation
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        // The filter is read from GPUImage's private field "filter" by reflection, so renaming
        // that field in the library breaks this at run time. The recycle flag is ignored, and the
        // input is never recycled.
        lastFilter = ReflectionHelpers.getField(realGPUImage, "filter");
        return bitmap;
    }
}
