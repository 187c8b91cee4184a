package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/** Adds a brightness, -1 to 1 (0 by default, the input unchanged), to each colour channel. */
public class GPUImageBrightnessFilter extends BaseFilter {
    private static final String BRIGHTNESS_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(textureColor.rgb + vec3(brightness), textureColor.w);\n" +
            "}";

    private int mBrightnessLocation;
    private float mBrightness = 0.0f;

    public GPUImageBrightnessFilter(BaseGLUtils.TextureType textureType) {
        super(MATRIX_VERTEX_SHADER, fragmentShaderFor(textureType, BRIGHTNESS_FRAGMENT_SHADER));
    }

    @Override
    public void onInit() {
        super.onInit();
        mBrightnessLocation = getLocationOfUniform("brightness");
        setBrightness(mBrightness);
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
        setFloat(mBrightnessLocation, mBrightness);
    }
}
