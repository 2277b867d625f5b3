// Stand-in for the GPU video library's filter chain (com.daasuu.gpuv.egl.filter.GlFilterGroup).
package com.daasuu.gpuv.egl.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class GlFilterGroup extends GlFilter {

    private final List<GlFilter> filters;

    public GlFilterGroup(GlFilter... filters) {
        this(Arrays.asList(filters));
    }

    public GlFilterGroup(Collection<GlFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }

    @Override
    protected void onDraw() {
        for (GlFilter filter : filters) {
            filter.setFrameSize(frameWidth, frameHeight);
            filter.draw();
        }
    }
}
