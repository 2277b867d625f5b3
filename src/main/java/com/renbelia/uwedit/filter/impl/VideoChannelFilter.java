/*
 * Pass-through video filter whose fragment shader samples each texel and writes its four channels
 * back unchanged, so it leaves frames as they are wherever it sits in a chain; it has no uniforms
 * and only carries the FilterMarker interface.
 */
package com.renbelia.uwedit.filter.impl;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.renbelia.uwedit.filter.api.FilterMarker;

/**
 * Video channel stage: a pass-through shader that copies every channel unchanged.
 */
public class VideoChannelFilter extends GlFilter implements FilterMarker {

    public VideoChannelFilter() {
        super(DEFAULT_VERTEX_SHADER,
                "precision mediump float; varying vec2 vTextureCoord;\n" +
                        "uniform lowp sampler2D sTexture;\n" +
                        "void main() {\n" +
                        "    highp vec4 c = texture2D(sTexture, vTextureCoord);\n" +
                        "    gl_FragColor = vec4(c.r, c.g, c.b, c.a);\n" +
                        "}\n");
    }

}
