package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * Mixes each texel between its grey (luminance) and its colour by a saturation: 0 is grey, 1 the
 * input unchanged, above 1 more saturated.
 */
public class GPUImageSaturationFilter extends BaseFilter {
    private static final String SATURATION_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float saturation;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 greyScaleColor = vec3(dot(textureColor.rgb, luminanceWeighting));\n" +
            "    gl_FragColor = vec4(mix(greyScaleColor, textureColor.rgb, saturation), textureColor.w);\n" +
            "}";

    private int mSaturationLocation;
    private float mSaturation = 1.0f;

    public GPUImageSaturationFilter(BaseGLUtils.TextureType textureType) {
        super(MATRIX_VERTEX_SHADER, fragmentShaderFor(textureType, SATURATION_FRAGMENT_SHADER));
    }

    @Override
    public void onInit() {
        super.onInit();
        mSaturationLocation = getLocationOfUniform("saturation");
        setSaturation(mSaturation);
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
        setFloat(mSaturationLocation, mSaturation);
    }
}
