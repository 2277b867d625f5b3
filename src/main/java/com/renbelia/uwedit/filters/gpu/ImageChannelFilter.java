package com.renbelia.uwedit.filters.gpu;

import com.renbelia.uwedit.filter.api.FilterMarker;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

/**
 * RGB channel filter left at its identity defaults (all channels 1).
 */
public class ImageChannelFilter extends GPUImageRGBFilter implements FilterMarker {
}
