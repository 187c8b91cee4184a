package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * A Gaussian blur in one pass: (2 * radius + 1)^2 samples spaced blurSize texels apart, weighted
 * by a Gaussian of sigma radius / 2. A null texture type means a 2D texture.
 */
public class GPUImageGaussianBlurFilter extends BaseFilter {

    private int mTexelOffsetLocation;
    private float mBlurSize;

    public GPUImageGaussianBlurFilter(float blurSize, int radius, BaseGLUtils.TextureType textureType) {
        super(MATRIX_VERTEX_SHADER, fragmentShader(Math.max(1, radius), textureType));
        mBlurSize = blurSize;
    }

    private static String fragmentShader(int radius, BaseGLUtils.TextureType textureType) {
        boolean oes = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES;
        double sigma = radius / 2.0;
        double[] weights = new double[radius + 1];
        double sum = 0;
        for (int i = 0; i <= radius; i++) {
            weights[i] = Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += i == 0 ? weights[i] : 2 * weights[i];
        }
        StringBuilder sb = new StringBuilder();
        if (oes) {
            sb.append("#extension GL_OES_EGL_image_external : require\n");
        }
        sb.append("varying highp vec2 textureCoordinate;\n")
          .append(oes ? "uniform samplerExternalOES inputImageTexture;\n" : "uniform sampler2D inputImageTexture;\n")
          .append("uniform highp vec2 texelOffset;\n")
          .append("void main() {\n")
          .append("    lowp vec4 sum = vec4(0.0);\n");
        for (int y = -radius; y <= radius; y++) {
            for (int x = -radius; x <= radius; x++) {
                double w = weights[Math.abs(x)] * weights[Math.abs(y)] / (sum * sum);
                sb.append("    sum += texture2D(inputImageTexture, textureCoordinate + texelOffset * vec2(")
                  .append(x).append(".0, ").append(y).append(".0)) * ").append((float) w).append(";\n");
            }
        }
        sb.append("    gl_FragColor = sum;\n}");
        return sb.toString();
    }

    @Override
    public void onInit() {
        super.onInit();
        mTexelOffsetLocation = getLocationOfUniform("texelOffset");
        updateTexelOffset();
    }

    @Override
    public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        super.onOutputSizeChanged(outputWidth, outputHeight);
        updateTexelOffset();
    }

    /** The spacing of the samples, in texels. */
    public void setBlurSize(float blurSize) {
        mBlurSize = blurSize;
        updateTexelOffset();
    }

    private void updateTexelOffset() {
        int width = getOutputWidth();
        int height = getOutputHeight();
        if (width > 0 && height > 0) {
            setFloatVec2(mTexelOffsetLocation, new float[]{mBlurSize / width, mBlurSize / height});
        }
    }
}
