/*
 * Video shader filter that pushes colours away from or toward 0.5. setAmount stores the amount,
 * and onDraw uploads it as the contrast uniform for each drawn frame.
 */
package com.renbelia.uwedit.filter.impl;

import android.opengl.GLES20;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.renbelia.uwedit.filter.api.OpacityAdjustable;

/**
 * Video shader filter that scales contrast around mid grey.
 */
public class VideoContrastFilter extends GlFilter implements OpacityAdjustable {

    private float contrast = 0.0f;

    public VideoContrastFilter() {
        super(DEFAULT_VERTEX_SHADER,
                "precision mediump float; varying vec2 vTextureCoord;\n" +
                        "uniform lowp sampler2D sTexture;\n" +
                        "uniform highp float contrast;\n" +
                        "void main() {\n" +
                        "    highp vec4 c = texture2D(sTexture, vTextureCoord);\n" +
                        "    gl_FragColor = vec4((c.rgb - vec3(0.5)) * (1.0 + contrast) + vec3(0.5), c.a);\n" +
                        "}\n");
    }

    /**
     * Contrast change: the distance from 0.5 is scaled by 1 + value; 0 means no change (edit/200).
     */
    @Override
    public void setAmount(float value) {
        this.contrast = value;
    }

    @Override
    public void onDraw() {
        // With contrast 0.5 a channel of 0.7 becomes (0.7 - 0.5) * 1.5 + 0.5 = 0.8 and 0.5 stays
        // 0.5, while -1 flattens every channel to 0.5.
        GLES20.glUniform1f(getHandle("contrast"), contrast);
    }

}
