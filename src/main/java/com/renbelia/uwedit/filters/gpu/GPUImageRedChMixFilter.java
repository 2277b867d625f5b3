/*
 * Rebuilds each pixel on the GPU. Red becomes rr·r + rg·g − rb·b + rOffset. Green and blue each
 * blend the value and its inverse and add an offset, and blue also takes br·r. Alpha is forced to
 * 1. Each coefficient lives in a field mirrored to a shader uniform: onInit looks up the
 * locations, onInitialized pushes every stored value, and each setter updates the field and the
 * uniform together.
 */
package com.renbelia.uwedit.filters.gpu;

import android.opengl.GLES20;

import com.renbelia.uwedit.filter.api.ColorAdjustable;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageRedChMixFilter extends GPUImageFilter implements ColorAdjustable {

    private int rrLocation, rgLocation, rbLocation, rOffsetLocation;
    private int gFactLocation, gFactInvLocation, gOffsetLocation;
    private int bFactLocation, bFactInvLocation, bOffsetLocation;
    private int brLocation;

    /**
     * The defaults are the identity: red copies red, and green and blue keep scale 1 with no
     * inverse, offset or red share.
     */
    private float redRedFactor = 1.0f ;
    private float redGreenFactor = 0.0f ;
    private float redBlueFactor = 0.0f ;
    private float redOffset = 0.0f;

    private float greenFact = 1.0f ;
    private float greenFactInv = 0.0f;
    private float greenOffset = 0.0f;

    private float blueFact = 1.0f;
    private float blueFactInv = 0.0f;
    private float blueOffset = 0.0f;

    private float blueFromRed = 0.0f;

    public GPUImageRedChMixFilter() {
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                " varying highp vec2 textureCoordinate;\n" +
                        "  \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        "  uniform lowp float rr;\n" +
                        "  uniform lowp float rg;\n" +
                        "  uniform lowp float rb;\n" +
                        "  uniform lowp float rOffset;\n" +
                        "  uniform lowp float gFact;\n" +
                        "  uniform lowp float gFactInv;\n" +
                        "  uniform lowp float gOffset;\n" +
                        "  uniform lowp float bFact;\n" +
                        "  uniform lowp float bFactInv;\n" +
                        "  uniform lowp float bOffset;\n" +
                        "  uniform lowp float br;\n" +
                        "  \n" +
                        "  void main()\n" +
                        "  {\n" +
                        "      lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "      \n" +
                        "      lowp vec3 col;\n" +
                        "      col.r = (textureColor.r * rr + textureColor.g * rg - textureColor.b * rb + rOffset);\n" +
                        "      col.g = (textureColor.g * gFact + (1.0 - textureColor.g) * gFactInv + gOffset);\n" +
                        "      col.b = (textureColor.b * bFact + (1.0 - textureColor.b) * bFactInv + bOffset + textureColor.r * br);\n" +
                        "      gl_FragColor = vec4(col.r, col.g, col.b, 1.0);\n" +
                        "  }");
    }

    @Override
    public void onInit() {
        super.onInit();
        // The lookups need the program that super.onInit() sets up. Until then, every location
        // field is 0.
        rrLocation = GLES20.glGetUniformLocation(getProgram(), "rr");
        rgLocation = GLES20.glGetUniformLocation(getProgram(), "rg");
        rbLocation = GLES20.glGetUniformLocation(getProgram(), "rb");
        rOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "rOffset");

        gFactLocation = GLES20.glGetUniformLocation(getProgram(), "gFact");
        gFactInvLocation = GLES20.glGetUniformLocation(getProgram(), "gFactInv");
        gOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "gOffset");

        bFactLocation = GLES20.glGetUniformLocation(getProgram(), "bFact");
        bFactInvLocation = GLES20.glGetUniformLocation(getProgram(), "bFactInv");
        bOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "bOffset");

        brLocation = GLES20.glGetUniformLocation(getProgram(), "br");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends every stored value, so setters called before onInit() looked up the locations
        // still apply.
        setFloat(rrLocation, redRedFactor);
        setFloat(rgLocation, redGreenFactor);
        setFloat(rbLocation, redBlueFactor);

        setFloat(gFactLocation, greenFact);
        setFloat(gFactInvLocation, greenFactInv);
        setFloat(gOffsetLocation, greenOffset);

        setFloat(bFactLocation, blueFact);
        setFloat(bFactInvLocation, blueFactInv);
        setFloat(bOffsetLocation, blueOffset);

        setFloat(rOffsetLocation, redOffset);

        setFloat(brLocation, blueFromRed);
    }

    @Override
    public void setRedFromGreen(float value) {
        this.redGreenFactor = value;
        setFloat(rgLocation, value);
    }

    @Override
    public void setRedFromBlue(float value) {
        this.redBlueFactor = value;
        setFloat(rbLocation, value);
    }

    @Override
    public void setBlueFromRed(float value) {
        this.blueFromRed = value;
        setFloat(brLocation, value);
    }

    @Override
    public void setRedFromRed(float value) {
        this.redRedFactor = value;
        setFloat(rrLocation, value);
    }

    @Override
    public void setRedOffset(float value) {
        this.redOffset = value;
        setFloat(rOffsetLocation, value);
    }

    @Override
    public void setGreenScale(float value) {
        this.greenFact = value;
        setFloat(gFactLocation, value);
    }

    @Override
    public void setGreenInvScale(float value) {
        this.greenFactInv = value;
        setFloat(gFactInvLocation, value);
    }

    @Override
    public void setGreenOffset(float value) {
        this.greenOffset = value;
        setFloat(gOffsetLocation, value);
    }

    @Override
    public void setBlueScale(float value) {
        this.blueFact = value;
        setFloat(bFactLocation, value);
    }

    @Override
    public void setBlueInvScale(float value) {
        this.blueFactInv = value;
        setFloat(bFactInvLocation, value);
    }

    @Override
    public void setBlueOffset(float value) {
        this.blueOffset = value;
        setFloat(bOffsetLocation, value);
    }

    @Override
    public float getRedFromRed() {
        return this.redRedFactor;
    }

    @Override
    public float getRedFromGreen() {
        return this.redGreenFactor;
    }

    @Override
    public float getRedFromBlue() {
        return this.redBlueFactor;
    }

}
