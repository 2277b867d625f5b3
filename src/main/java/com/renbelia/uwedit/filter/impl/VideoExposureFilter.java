/*
 * Video shader filter that multiplies red, green and blue by a power of two and keeps alpha. The
 * amount is stored by setAmount and reaches the shader only through onDraw.
 */
package com.renbelia.uwedit.filter.impl;

import android.opengl.GLES20;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.renbelia.uwedit.filter.api.OpacityAdjustable;

/**
 * Video shader filter that changes exposure in stops.
 */
public class VideoExposureFilter extends GlFilter implements OpacityAdjustable {

    private float exposure = 0.0f;

    public VideoExposureFilter() {
        super(DEFAULT_VERTEX_SHADER,
                "precision mediump float; varying vec2 vTextureCoord;\n" +
                        "uniform lowp sampler2D sTexture;\n" +
                        "uniform highp float exposure;\n" +
                        "void main() {\n" +
                        "    highp vec4 c = texture2D(sTexture, vTextureCoord);\n" +
                        "    gl_FragColor = vec4(c.rgb * pow(2.0, exposure), c.a);\n" +
                        "}\n");
    }

    /**
     * Exposure in stops: colours are multiplied by 2^value; 0 means no change (edit/150).
     */
    @Override
    public void setAmount(float value) {
        this.exposure = value;
    }

    @Override
    public void onDraw() {
        // Exposure 1 doubles a channel of 0.3 to 0.6 and -1 halves it to 0.15; pow stays positive,
        // so colours never change sign.
        GLES20.glUniform1f(getHandle("exposure"), exposure);
    }

}
