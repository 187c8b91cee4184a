/*
 * Draws its input with the RGB channels multiplied by a brightness uniform, leaving alpha as it
 * is. The constructor picks the 2D or external OES fragment shader and stores the starting values;
 * onInit resolves the uniform locations and queues those values, so they are applied at the first
 * draw. Later calls to setBrightness go through the same queue.
 */
package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

import java.nio.FloatBuffer;

public class BrightnessSaturationContrastFilter extends BaseFilter {
    /**
     * Example: colour (0.5, 0.4, 0.2, 1) with brightness 1.5 becomes (0.75, 0.6, 0.3, 1).
     */
    public static final String BRIGHTNESS_FRAGMENT_SHADER_2D = ""
        + "varying highp vec2 textureCoordinate;\n"
        + "uniform sampler2D inputImageTexture;\n"
        + "uniform lowp float brightness;\n"
        + "void main() {\n"
        + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
        + "    gl_FragColor = vec4(textureColor.rgb * brightness, textureColor.w);\n"
        + "}";

    /**
     * External OES form of the same multiply, with highp as the default float precision.
     */
    public static final String BRIGHTNESS_FRAGMENT_SHADER_OES2 = ""
        + "#extension GL_OES_EGL_image_external : require\n"
        + "precision highp float;\n"
        + "varying vec2 textureCoordinate;\n"
        + "uniform samplerExternalOES inputImageTexture;\n"
        + "uniform float brightness;\n"
        + "void main() {\n"
        + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
        + "    gl_FragColor = vec4(textureColor.rgb * brightness, textureColor.w);\n"
        + "}";

    /**
     * Scales the colour by brightness and then applies the rational curve
     * color*(A*color+B)/(color*(C*color+D)+E); for a channel of 1 and brightness 1 this gives
     * 2.54/3.16, about 0.80, and a channel of 0 stays 0.
     */
    public static final String BRIGHTNESS_FRAGMENT_SHADER_OES = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform float brightness;\n"
            + "uniform float exposure;\n"
            + "vec3 getACESToneMapping(in vec3 color, in float adapted_lum) {\n"
            + "    float A = 2.51;\n"
            + "    float B = 0.03;\n"
            + "    float C = 2.43;\n"
            + "    float D = 0.59;\n"
            + "    float E = 0.14;\n"
            + "    color *= adapted_lum;\n"
            + "    return (color * (A * color + B)) / (color * (C * color + D) + E);\n"
            + "}\n"
            + "void main() {\n"
            + "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(getACESToneMapping(textureColor.rgb, brightness), textureColor.w);\n"
            + "}";

    private float mBrightness;

    private int mBrightnessLocation;

    public BrightnessSaturationContrastFilter(BaseGLUtils.TextureType type) {
        // A brightness of 1.0 leaves colours unchanged.
        this(type, 1.0f, 1.0f);
    }

    public BrightnessSaturationContrastFilter(BaseGLUtils.TextureType type, float value, float maxLuminance) {
        if (type == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
            setShaderString(MATRIX_VERTEX_SHADER, BRIGHTNESS_FRAGMENT_SHADER_OES2);
        } else {
            setShaderString(MATRIX_VERTEX_SHADER, BRIGHTNESS_FRAGMENT_SHADER_2D);
        }
        mBrightness = value;
        // The initial exposure is a constant expression, the same for every instance.
        mExposure = 0.18f / (float) (1.5384616f * Math.sqrt(16.001f) / 38.10038f);
    }

    @Override
    public void onInit() {
        // super.onInit runs first so the parsed uniform list exists; the location fields hold
        // resolved values only from this point on.
        super.onInit();
        mBrightnessLocation = getLocationOfUniform("brightness");
        mExposureLocation = getLocationOfUniform("exposure");
        setBrightness(mBrightness);
        setExposure(mExposure);
    }

    /**
     * The value is stored so that a later re-init queues it again; it reaches the shader at the
     * next draw.
     */
    public void setBrightness(float brightness) {
        mBrightness = brightness;
        setFloat(mBrightnessLocation, mBrightness);
    }

    public void setExposure(float exposure){
        mExposure = exposure;
        setFloat(mExposureLocation, mExposure);
    }

    private int mExposureLocation;
    private float mExposure;

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Adds nothing to the base draw.
        super.onDraw(textureId, vertexBuffer, textureBuffer);
    }
}
