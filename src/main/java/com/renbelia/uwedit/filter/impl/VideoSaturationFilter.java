/*
 * Video shader filter that computes each pixel's luma and moves the colour along the line between
 * that grey and the original. setAmount stores the amount, and onDraw uploads it.
 */
package com.renbelia.uwedit.filter.impl;

import android.opengl.GLES20;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.renbelia.uwedit.filter.api.OpacityAdjustable;

/**
 * Video shader filter that changes saturation by mixing with the grey (luma) value.
 */
public class VideoSaturationFilter extends GlFilter implements OpacityAdjustable {

    private float saturation = 0.0f;

    public VideoSaturationFilter() {
        // The luma weights add up to 1, so a grey pixel keeps its value; a mix factor above 1
        // extrapolates past the original colour, e.g. amount 1 gives 2 * c.rgb - luma.
        super(DEFAULT_VERTEX_SHADER,
                "precision mediump float; varying vec2 vTextureCoord;\n" +
                        "uniform lowp sampler2D sTexture;\n" +
                        "uniform highp float saturation;\n" +
                        "void main() {\n" +
                        "    highp vec4 c = texture2D(sTexture, vTextureCoord);\n" +
                        "    highp float luma = dot(c.rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
                        "    gl_FragColor = vec4(mix(vec3(luma), c.rgb, 1.0 + saturation), c.a);\n" +
                        "}\n");
    }

    /**
     * Saturation change: mix factor 1 + value from grey; 0 means no change, -1 grey (edit/100).
     */
    @Override
    public void setAmount(float value) {
        this.saturation = value;
    }

    @Override
    public void onDraw() {
        GLES20.glUniform1f(getHandle("saturation"), saturation);
    }

}
