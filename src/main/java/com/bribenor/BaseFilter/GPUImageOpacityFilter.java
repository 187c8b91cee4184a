package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/** Draws the input with its alpha multiplied by an opacity, 0 to 1 (1 by default). */
public class GPUImageOpacityFilter extends BaseFilter {
    protected static final String OPACITY_FRAGMENT_SHADER_2D =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float opacity;\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(textureColor.rgb, textureColor.a * opacity);\n" +
            "}";

    protected static final String OPACITY_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform lowp float opacity;\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(textureColor.rgb, textureColor.a * opacity);\n" +
            "}";

    private int mOpacityLocation;
    private float mOpacity = 1.0f;

    public GPUImageOpacityFilter(BaseGLUtils.TextureType textureType) {
        super(MATRIX_VERTEX_SHADER, textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                ? OPACITY_FRAGMENT_SHADER_OES : OPACITY_FRAGMENT_SHADER_2D);
    }

    @Override
    public void onInit() {
        super.onInit();
        mOpacityLocation = this.getLocationOfUniform("opacity");
        this.setOpacity(mOpacity);
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
        this.setFloat(mOpacityLocation, mOpacity);
    }
}
