/*
 * Image filter for the GPUImage pipeline whose setAmount passes the amount unchanged to the
 * inherited setExposure.
 */
package com.renbelia.uwedit.filters.gpu;

import com.renbelia.uwedit.filter.api.OpacityAdjustable;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

/**
 * Exposure in stops; 0 (the default) means no change.
 */
public class ImageExposureFilter extends GPUImageExposureFilter implements OpacityAdjustable {

    @Override
    public void setAmount(float value) {
        setExposure(value);
    }
}
