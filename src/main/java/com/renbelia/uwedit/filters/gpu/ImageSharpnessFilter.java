/*
 * Image filter for the GPUImage pipeline whose setAmount hands the amount unchanged to the
 * inherited setSharpness.
 */
package com.renbelia.uwedit.filters.gpu;

import com.renbelia.uwedit.filter.api.OpacityAdjustable;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Sharpness; 0 (the default) means no change, negative values blur.
 */
public class ImageSharpnessFilter extends GPUImageSharpenFilter implements OpacityAdjustable {

    @Override
    public void setAmount(float value) {
        setSharpness(value);
    }
}
