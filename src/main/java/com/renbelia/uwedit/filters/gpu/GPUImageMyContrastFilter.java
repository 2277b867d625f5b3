/*
 * Applies contrast on the GPU. The fragment shader moves each RGB value away from or toward 0.5 by
 * a factor of contrast + 1 and keeps alpha. The value is stored in a field and pushed to the
 * shader uniform. onInit looks up the uniform, onInitialized re-sends the stored value, and
 * setAmount routes to the same setter.
 */
package com.renbelia.uwedit.filters.gpu;

import android.opengl.GLES20;

import com.renbelia.uwedit.filter.api.OpacityAdjustable;
import com.renbelia.uwedit.utils.LogUtils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageMyContrastFilter extends GPUImageFilter implements OpacityAdjustable {

    private int contrastLocation;
    private float contrast;

    /**
     * 0 gives a factor of 1, which leaves the image unchanged.
     */
    public GPUImageMyContrastFilter() {
        this(0.0f);
    }

    public GPUImageMyContrastFilter(final float contrast) {
        // Example: contrast 0.5 maps 0.8 to (0.3 · 1.5) + 0.5 = 0.95, while -1 flattens every
        // channel to 0.5.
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
                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform lowp float contrast;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     \n" +
                        "     gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * (contrast + 1.0) + vec3(0.5)), textureColor.w);\n" +
                        " }");
        // contrastLocation is still 0 here. onInitialized() re-sends the stored value.
        setContrast(contrast);
        LogUtils.logInfo("GPUImageMyContrastFilter", "GPUImage contrast filter initialised");
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit(), which comes before getProgram() is used.
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    public void setContrast(final float contrast) {
        LogUtils.logInfo("GPUImageMyContrastFilter", "Set contrast: " + contrast);
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored value, so a contrast set before onInit() looked up the location
        // still takes effect.
        setContrast(contrast);
    }

    @Override
    public void setAmount(float value) {
        LogUtils.logInfo("GPUImageMyContrastFilter", "setValue");
        setContrast(value);
    }
}
