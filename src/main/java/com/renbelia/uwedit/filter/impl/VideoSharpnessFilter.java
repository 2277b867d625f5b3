/*
 * Video shader filter that sharpens by adding the difference between each pixel and the mean of
 * its left, right, upper and lower neighbours, scaled by the amount. Neighbour offsets are one
 * texel, kept in fields that setFrameSize derives from the frame size. onDraw uploads the strength
 * and both texel sizes every frame.
 */
package com.renbelia.uwedit.filter.impl;

import android.opengl.GLES20;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.renbelia.uwedit.filter.api.OpacityAdjustable;

/**
 * Video shader filter that sharpens with a 4-neighbour unsharp mask.
 */
public class VideoSharpnessFilter extends GlFilter implements OpacityAdjustable {

    private float sharpness = 0.0f;
    // Texel size; 1/720 until the frame size is known.
    private float texelWidth = 1.0f / 720.0f;
    private float texelHeight = 1.0f / 720.0f;

    public VideoSharpnessFilter() {
        super(DEFAULT_VERTEX_SHADER,
                "precision mediump float; varying vec2 vTextureCoord;\n" +
                        "uniform lowp sampler2D sTexture;\n" +
                        "uniform highp float sharpness;\n" +
                        "uniform highp float texelWidth;\n" +
                        "uniform highp float texelHeight;\n" +
                        "void main() {\n" +
                        "    highp vec4 c = texture2D(sTexture, vTextureCoord);\n" +
                        "    highp vec3 l = texture2D(sTexture, vTextureCoord - vec2(texelWidth, 0.0)).rgb;\n" +
                        "    highp vec3 r = texture2D(sTexture, vTextureCoord + vec2(texelWidth, 0.0)).rgb;\n" +
                        "    highp vec3 t = texture2D(sTexture, vTextureCoord - vec2(0.0, texelHeight)).rgb;\n" +
                        "    highp vec3 b = texture2D(sTexture, vTextureCoord + vec2(0.0, texelHeight)).rgb;\n" +
                        "    highp vec3 blur = (l + r + t + b) * 0.25;\n" +
                        "    gl_FragColor = vec4(c.rgb + (c.rgb - blur) * sharpness, c.a);\n" +
                        "}\n");
    }

    /**
     * Unsharp mask strength; 0 means no change, negative values soften (edit/80).
     */
    @Override
    public void setAmount(float value) {
        this.sharpness = value;
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        // Zero or negative sizes keep the previous texel sizes instead of dividing by zero.
        if (width > 0 && height > 0) {
            // A 1920 x 1080 frame gives texelWidth 1/1920 and texelHeight 1/1080, one pixel step
            // in texture coordinates.
            texelWidth = 1.0f / width;
            texelHeight = 1.0f / height;
        }
    }

    @Override
    public void onDraw() {
        GLES20.glUniform1f(getHandle("sharpness"), sharpness);
        GLES20.glUniform1f(getHandle("texelWidth"), texelWidth);
        // A centre of 0.6 with a neighbour mean of 0.4 and sharpness 0.5 gives 0.6 + 0.2 * 0.5 =
        // 0.7.
        GLES20.glUniform1f(getHandle("texelHeight"), texelHeight);
    }

}
