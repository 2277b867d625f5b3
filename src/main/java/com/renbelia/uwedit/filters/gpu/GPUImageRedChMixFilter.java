package com.renbelia.uwedit.filters.gpu;

import android.opengl.GLES20;

import com.renbelia.uwedit.filter.api.ColorAdjustable;

import jp.co.cyberagent.android.gpuimage.f.e_2;

/**
 * Red becomes r·rr + g·rg − b·rb + rOffset. Green becomes g·gFact + (1−g)·gFactInv + gOffset. Blue
 * is formed the same way plus r·br. Output alpha is always 1.0, so input alpha is dropped. The
 * default fields give the identity. Example: gFact 1.5 and gOffset -0.24 turn g = 0.5 into 0.51.
 */
public class GPUImageRedChMixFilter extends e_2 implements ColorAdjustable {

    private int rrLocation, rgLocation, rbLocation, rOffsetLocation;
    private int gFactLocation, gFactInvLocation, gOffsetLocation;
    private int bFactLocation, bFactInvLocation, bOffsetLocation;
    private int brLocation;

    /**
     * Defaults 1, 0, 0, 0 leave red unchanged.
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

    /**
     * Adds red into blue. 0 means none.
     */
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
    public void y() {
        super.y();
        rrLocation = GLES20.glGetUniformLocation(r(), "rr");
        rgLocation = GLES20.glGetUniformLocation(r(), "rg");
        rbLocation = GLES20.glGetUniformLocation(r(), "rb");
        rOffsetLocation = GLES20.glGetUniformLocation(r(), "rOffset");

        gFactLocation = GLES20.glGetUniformLocation(r(), "gFact");
        gFactInvLocation = GLES20.glGetUniformLocation(r(), "gFactInv");
        gOffsetLocation = GLES20.glGetUniformLocation(r(), "gOffset");

        bFactLocation = GLES20.glGetUniformLocation(r(), "bFact");
        bFactInvLocation = GLES20.glGetUniformLocation(r(), "bFactInv");
        bOffsetLocation = GLES20.glGetUniformLocation(r(), "bOffset");

        brLocation = GLES20.glGetUniformLocation(r(), "br");
    }

    @Override
    public void z() {
        super.z();
        // Re-sends every stored value, so setters called before y() looked up the locations still
        // apply.
        D(rrLocation, redRedFactor);
        D(rgLocation, redGreenFactor);
        D(rbLocation, redBlueFactor);

        D(gFactLocation, greenFact);
        D(gFactInvLocation, greenFactInv);
        D(gOffsetLocation, greenOffset);

        D(bFactLocation, blueFact);
        D(bFactInvLocation, blueFactInv);
        D(bOffsetLocation, blueOffset);

        D(rOffsetLocation, redOffset);

        D(brLocation, blueFromRed);
    }

    @Override
    public void setRedGreenFactor(float value) {
        this.redGreenFactor = value;
        D(rgLocation, value);
    }

    @Override
    public void setRedBlueFactor(float value) {
        this.redBlueFactor = value;
        D(rbLocation, value);
    }

    @Override
    public void setBlueFromRed(float value) {
        this.blueFromRed = value;
        D(brLocation, value);
    }

    @Override
    public void setRedRedFactor(float value) {
        this.redRedFactor = value;
        D(rrLocation, value);
    }

    @Override
    public void setRedOffset(float value) {
        this.redOffset = value;
        D(rOffsetLocation, value);
    }

    @Override
    public void setGreenFact(float value) {
        this.greenFact = value;
        D(gFactLocation, value);
    }

    @Override
    public void setGreenFactInv(float value) {
        this.greenFactInv = value;
        D(gFactInvLocation, value);
    }

    @Override
    public void setGreenOffset(float value) {
        this.greenOffset = value;
        D(gOffsetLocation, value);
    }

    @Override
    public void setBlueFact(float value) {
        this.blueFact = value;
        D(bFactLocation, value);
    }

    @Override
    public void setBlueFactInv(float value) {
        this.blueFactInv = value;
        D(bFactInvLocation, value);
    }

    @Override
    public void setBlueOffset(float value) {
        this.blueOffset = value;
        D(bOffsetLocation, value);
    }

    @Override
    public float getRedRedFactor() {
        return this.redRedFactor;
    }

    @Override
    public float getRedGreenFactor() {
        return this.redGreenFactor;
    }

    @Override
    public float getRedBlueFactor() {
        return this.redBlueFactor;
    }

}
