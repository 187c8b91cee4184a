package com.bribenor.BaseFilter;

/**
 * Sharpens a 2D texture by its four neighbouring texels, -4 to 4 (0 leaves the input unchanged,
 * below 0 softens). The texel step follows the output size.
 */
public class GPUImageSharpenFilter extends BaseFilter {
    private static final String SHARPEN_FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelStep;\n" +
            "uniform float sharpness;\n" +
            "void main() {\n" +
            "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 left = texture2D(inputImageTexture, textureCoordinate - vec2(texelStep.x, 0.0)).rgb;\n" +
            "    vec3 right = texture2D(inputImageTexture, textureCoordinate + vec2(texelStep.x, 0.0)).rgb;\n" +
            "    vec3 top = texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelStep.y)).rgb;\n" +
            "    vec3 bottom = texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelStep.y)).rgb;\n" +
            "    vec3 sharpened = textureColor.rgb * (1.0 + 4.0 * sharpness) - (left + right + top + bottom) * sharpness;\n" +
            "    gl_FragColor = vec4(sharpened, textureColor.w);\n" +
            "}";

    private int mSharpnessLocation;
    private int mTexelStepLocation;
    private float mSharpness = 0.0f;

    public GPUImageSharpenFilter() {
        super(MATRIX_VERTEX_SHADER, SHARPEN_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mSharpnessLocation = getLocationOfUniform("sharpness");
        mTexelStepLocation = getLocationOfUniform("texelStep");
        setSharpness(mSharpness);
    }

    @Override
    public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        super.onOutputSizeChanged(outputWidth, outputHeight);
        if (outputWidth > 0 && outputHeight > 0) {
            setFloatVec2(mTexelStepLocation, new float[]{1.0f / outputWidth, 1.0f / outputHeight});
        }
    }

    public void setSharpness(float sharpness) {
        mSharpness = sharpness;
        setFloat(mSharpnessLocation, mSharpness);
    }
}
