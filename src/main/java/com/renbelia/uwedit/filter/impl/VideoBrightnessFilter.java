/*
 * Video shader filter that adds one value to the red, green and blue of every pixel and keeps
 * alpha. setAmount only stores the value in a field, and onDraw uploads it to the shader uniform,
 * so a new amount shows from the next drawn frame.
 */
package com.renbelia.uwedit.filter.impl;

import android.opengl.GLES20;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.renbelia.uwedit.filter.api.OpacityAdjustable;

/**
 * Video shader filter that shifts brightness by adding a value to every colour channel.
 */
public class VideoBrightnessFilter extends GlFilter implements OpacityAdjustable {

    private float brightness = 0.0f;

    public VideoBrightnessFilter() {
        super(DEFAULT_VERTEX_SHADER,
                "precision mediump float; varying vec2 vTextureCoord;\n" +
                        "uniform lowp sampler2D sTexture;\n" +
                        "uniform highp float brightness;\n" +
                        "void main() {\n" +
                        "    highp vec4 c = texture2D(sTexture, vTextureCoord);\n" +
                        "    gl_FragColor = vec4(c.rgb + vec3(brightness), c.a);\n" +
                        "}\n");
    }

    /**
     * Value added to r, g and b; 0 leaves the picture unchanged (FilterManager passes edit/250).
     */
    @Override
    public void setAmount(float value) {
        this.brightness = value;
    }

    @Override
    public void onDraw() {
        // The name passed to getHandle must match the uniform declared in the fragment shader;
        // e.g. 0.2 lifts a channel of 0.5 to 0.7.
        GLES20.glUniform1f(getHandle("brightness"), brightness);
    }

}
