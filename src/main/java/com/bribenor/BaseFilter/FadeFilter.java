package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * Fades the picture: lifts its blacks and lowers its whites towards mid-grey by a fade, 0 (the
 * input unchanged) to 1 (half way to grey).
 */
public class FadeFilter extends BaseFilter {
    private static final String FADE_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float fade;\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(mix(textureColor.rgb, vec3(0.5), fade * 0.5), textureColor.w);\n" +
            "}";

    private int mFadeLocation;
    private float mFade = 0.0f;

    public FadeFilter(BaseGLUtils.TextureType textureType) {
        super(MATRIX_VERTEX_SHADER, fragmentShaderFor(textureType, FADE_FRAGMENT_SHADER));
    }

    @Override
    public void onInit() {
        super.onInit();
        mFadeLocation = getLocationOfUniform("fade");
        setFade(mFade);
    }

    public void setFade(float fade) {
        mFade = fade;
        setFloat(mFadeLocation, mFade);
    }
}
