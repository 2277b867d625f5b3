/*
 * GPU filter that recomputes each pixel's colour from its own red, green and blue values through a
 * fragment shader. The coefficient fields start at values that leave the image unchanged, and the
 * setters only store new floats. The GL work happens in onDraw, which copies every field into the
 * shader uniform of matching role on each draw, so a changed value appears from the next drawn
 * frame onward. Alpha is always written as 1.0, so any transparency in the source texture is
 * dropped.
 */
package com.renbelia.uwedit.filter.impl;

import android.opengl.GLES20;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.renbelia.uwedit.filter.api.ColorAdjustable;

/**
 * 按设定的系数调整各颜色通道的着色器滤镜。
 */
public class ColorAdjustFilter extends GlFilter implements ColorAdjustable {

    // 定义红色通道的调整值
    private float redFromRed = 1.0f; // 红色通道的基础强度
    private float redFromGreen = 0.0f; // 绿色通道对红色输出的影响
    private float redFromBlue = 0.0f; // 蓝色通道对红色输出的影响
    private float redOffset = 0.0f;   // 对红色输出的直接增/减
    // 定义绿色通道的调整值
    private float greenScale = 1.0f; // 绿色通道的基础强度
    private float greenInvScale = 0.0f; // 绿色通道的反色强度
    private float greenOffset = 0.0f;   // 对绿色输出的直接增/减
    // 定义蓝色通道的调整值
    private float blueScale = 1.0f; // 蓝色通道的基础强度
    private float blueInvScale = 0.0f; // 蓝色通道的反色强度
    private float blueOffset = 0.0f;   // 对蓝色输出的直接增/减
    private float blueFromRed = 0.0f; // 红色通道对蓝色输出的影响

    /**
     * Passes a pass-through vertex shader and a mixing fragment shader to GlFilter. With the
     * defaults (rr, gFact and bFact at 1, all else 0) each channel comes out as it went in.
     * Setting gFact 0 and gFactInv 1 inverts green: 0.2 becomes 1 - 0.2 = 0.8. Red subtracts blue
     * times rb: with rr 1, rb 0.5, r 0.6 and b 0.4, red becomes 0.6 - 0.2 = 0.4. The shader does
     * not clamp col, so coefficients can push values outside 0..1.
     */
    public ColorAdjustFilter() {
        // Copies the position unchanged and hands the texture coordinate's xy to the fragment
        // shader.
        super("attribute highp vec4 aPosition;\n" +
                        "attribute highp vec4 aTextureCoord;\n" +
                        "varying highp vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "gl_Position = aPosition;\n" +
                        "vTextureCoord = aTextureCoord.xy;\n" +
                        "}\n",
                "precision mediump float; varying vec2 vTextureCoord;\n  \n" +
                        " uniform lowp sampler2D sTexture;\n" +
                        "  uniform highp float rr;\n" +
                        "  uniform highp float rg;\n" +
                        "  uniform highp float rb;\n" +
                        "  uniform highp float rOffset;\n" +
                        "  uniform highp float gFact;\n" +
                        "  uniform highp float gFactInv;\n" +
                        "  uniform highp float gOffset;\n" +
                        "  uniform highp float bFact;\n" +
                        "  uniform highp float bFactInv;\n" +
                        "  uniform highp float bOffset;\n" +
                        "  uniform highp float br;\n" +
                        "  \n" +
                        "  void main()\n" +
                        "  {\n" +
                        "      highp vec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
                        "      \n" +
                        "      highp vec3 col;\n" +
                        "      col.r = (textureColor.r * rr + textureColor.g * rg - textureColor.b * rb + rOffset);\n" +
                        "      col.g = (textureColor.g * gFact + (1.0 - textureColor.g) * gFactInv + gOffset);\n" +
                        "      col.b = (textureColor.b * bFact + (1.0 - textureColor.b) * bFactInv + bOffset + textureColor.r * br);\n" +
                        "      gl_FragColor = vec4(col.r, col.g, col.b, 1.0);\n" +
                        "  }\n");
    }

    @Override
    public void setBlueInvScale(float blueInvScale) {
        this.blueInvScale = blueInvScale;
    }

    @Override
    public void setGreenScale(float greenScale) {
        this.greenScale = greenScale;
    }

    @Override
    public float getRedFromGreen() {
        return redFromGreen;
    }

    @Override
    public void setBlueOffset(float blueOffset) {
        this.blueOffset = blueOffset;
    }

    @Override
    public void setRedFromBlue(float redFromBlue) {
        this.redFromBlue = redFromBlue;
    }

    @Override
    public float getRedFromRed() {
        return redFromRed;
    }

    @Override
    public void setRedFromRed(float redFromRed) {
        this.redFromRed = redFromRed;
    }

    @Override
    public void setGreenOffset(float greenOffset) {
        this.greenOffset = greenOffset;
    }

    @Override
    public float getRedFromBlue() {
        return redFromBlue;
    }

    @Override
    public void setBlueFromRed(float blueFromRed) {
        this.blueFromRed = blueFromRed;
    }

    @Override
    public void setRedOffset(float redOffset) {
        this.redOffset = redOffset;
    }

    @Override
    public void setBlueScale(float blueScale) {
        this.blueScale = blueScale;
    }

    @Override
    public void setGreenInvScale(float greenInvScale) {
        this.greenInvScale = greenInvScale;
    }

    @Override
    public void setRedFromGreen(float redFromGreen) {
        this.redFromGreen = redFromGreen;
    }

    @Override
    public void onDraw() {
        // Each uniform is looked up by the name written in the fragment shader, so renaming a
        // uniform there means changing the matching string here as well, or the value will not
        // reach the shader.
        GLES20.glUniform1f(getHandle("rr"), redFromRed);
        GLES20.glUniform1f(getHandle("rg"), redFromGreen);
        GLES20.glUniform1f(getHandle("rb"), redFromBlue);
        GLES20.glUniform1f(getHandle("rOffset"), redOffset);

        GLES20.glUniform1f(getHandle("gFact"), greenScale);
        GLES20.glUniform1f(getHandle("gFactInv"), greenInvScale);
        GLES20.glUniform1f(getHandle("gOffset"), greenOffset);

        // br adds red times blueFromRed to blue, the only cross-channel term in the blue formula.
        GLES20.glUniform1f(getHandle("br"), blueFromRed);
        GLES20.glUniform1f(getHandle("bFact"), blueScale);
        GLES20.glUniform1f(getHandle("bFactInv"), blueInvScale);
        GLES20.glUniform1f(getHandle("bOffset"), blueOffset);
    }

}
