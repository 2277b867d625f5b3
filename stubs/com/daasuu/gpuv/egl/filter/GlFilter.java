// Stand-in for the GPU video library's base shader filter (com.daasuu.gpuv.egl.filter.GlFilter).
package com.daasuu.gpuv.egl.filter;

import android.opengl.GLES20;

public class GlFilter {

    public static final String DEFAULT_VERTEX_SHADER =
            "attribute highp vec4 aPosition;\n" +
            "attribute highp vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_Position = aPosition;\n" +
            "vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";

    private static final String DEFAULT_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "void main() {\n" +
            "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private final String vertexShaderSource;
    private final String fragmentShaderSource;

    // No GL program is compiled in this stand-in, so the program handle stays 0.
    private int program = 0;

    int frameWidth;
    int frameHeight;

    public GlFilter() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    public GlFilter(String vertexShaderSource, String fragmentShaderSource) {
        this.vertexShaderSource = vertexShaderSource;
        this.fragmentShaderSource = fragmentShaderSource;
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void draw() {
        onDraw();
    }

    protected void onDraw() {
    }

    protected final int getHandle(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }
}
