/*
 * Image filter for the GPUImage pipeline whose setAmount passes the amount unchanged to the
 * inherited setBrightness.
 */
package com.renbelia.uwedit.filters.gpu;

import com.renbelia.uwedit.filter.api.OpacityAdjustable;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/**
 * Brightness offset; 0 (the default) means no change.
 */
public class ImageBrightnessFilter extends GPUImageBrightnessFilter implements OpacityAdjustable {

    @Override
    public void setAmount(float value) {
        setBrightness(value);
    }
}
