/*
 * Image filter that draws a second bitmap over the picture with GPUImage's alpha blend; the mix
 * fraction is fixed at construction and handed to the base.
 */
package com.renbelia.uwedit.filters.gpu;

import com.renbelia.uwedit.filter.api.BitmapOverlay;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;

/**
 * Overlays the watermark bitmap (set through the inherited setBitmap) on the image, blended by
 * its alpha at the given mix.
 */
public class ImageLutFilter extends GPUImageAlphaBlendFilter implements BitmapOverlay {

    public ImageLutFilter(float mix) {
        super(mix);
    }
}
