/*
 * Image filter whose setAmount maps the shared amount, where 0 means no change, onto GPUImage
 * saturation, where 1 does.
 */
package com.renbelia.uwedit.filters.gpu;

import com.renbelia.uwedit.filter.api.OpacityAdjustable;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Saturation change around the default 1: a value of 0 means no change, -1 gives grey.
 */
public class ImageSaturationFilter extends GPUImageSaturationFilter implements OpacityAdjustable {

    @Override
    public void setAmount(float value) {
        // An amount of 0.5 gives saturation 1.5.
        setSaturation(1 + value);
    }
}
