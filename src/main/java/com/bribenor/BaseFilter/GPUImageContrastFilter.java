package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/** Scales each colour channel's distance from mid-grey by a contrast (1 leaves the input unchanged). */
public class GPUImageContrastFilter extends BaseFilter {
    private static final String CONTRAST_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float contrast;\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5), textureColor.w);\n" +
            "}";

    private int mContrastLocation;
    private float mContrast;

    public GPUImageContrastFilter(BaseGLUtils.TextureType textureType, float contrast) {
        super(MATRIX_VERTEX_SHADER, fragmentShaderFor(textureType, CONTRAST_FRAGMENT_SHADER));
        mContrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        mContrastLocation = getLocationOfUniform("contrast");
        setContrast(mContrast);
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
        setFloat(mContrastLocation, mContrast);
    }
}
