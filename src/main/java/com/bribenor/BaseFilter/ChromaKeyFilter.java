/*
 * Keys out a chosen color from a texture on the GPU: pixels near that color become transparent,
 * and near-key pixels are blended toward gray to suppress colored fringes. The constructor picks a
 * 2D or external-OES fragment shader. onInit looks up every uniform location and pushes defaults.
 * The public setters clamp their input, keep it in a field and convert it into the value the
 * shader expects. Per pixel, the shader averages the chroma distance over a 3x3 neighborhood,
 * turns the excess over the similarity threshold into alpha and spill weights, then applies gamma,
 * contrast and brightness.
 */
package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * 色度键抠图滤镜
 */
public class ChromaKeyFilter extends BaseFilter {
    
    /**
     * Fragment shader for ordinary 2D textures. The sampled texel is multiplied by color, which
     * changes only its alpha. GetBoxFilteredChromaDist adds the UV distance of the pixel and its
     * eight neighbors one pixel_size step away, then divides by 9. The alpha mask is (dist -
     * similarity) / smoothness, clamped to 0..1 and raised to 1.5. The spill weight uses spill as
     * its divisor and mixes the Rec. 709 luma gray with the original color.
     */
    protected static final String CHROMA_KEY_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mat4 yuv_mat;\n" +
            "uniform vec4 color;\n" +
            "uniform float contrast;\n" +
            "uniform float brightness;\n" +
            "uniform float gamma;\n" +
            "uniform vec4 key_rgb;\n" +
            "uniform vec2 chroma_key;\n" +
            "uniform vec2 pixel_size;\n" +
            "uniform float similarity;\n" +
            "uniform float smoothness;\n" +
            "uniform float spill;\n" +

            "vec4 CalcColor(vec4 rgba) {\n" +
            "    return vec4(pow(rgba.rgb, vec3(gamma, gamma, gamma)) * contrast + brightness, rgba.a);\n" +
            "}\n" +

            "float GetChromaDist(vec3 rgb) {\n" +
            "    vec4 yuvx = yuv_mat * vec4(rgb.rgb, 1.0);\n" +
            "    return distance(chroma_key, yuvx.yz);\n" +
            "}\n" +

            "vec4 SampleTexture(vec2 uv) {\n" +
            "    return texture2D(inputImageTexture, uv);\n" +
            "}\n" +

            "float GetBoxFilteredChromaDist(vec3 rgb, vec2 texCoord) {\n" +
            "    float distVal = GetChromaDist(rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - pixel_size).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(pixel_size.x, 0.0)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(pixel_size.x, -pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(0.0, pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(0.0, pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(pixel_size.x, -pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(pixel_size.x, 0.0)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + pixel_size).rgb);\n" +
            "    return distVal / 9.0;\n" +
            "}\n" +

            "vec4 ProcessChromaKey(vec4 rgba, vec2 uv) {\n" +
            "    float chromaDist = GetBoxFilteredChromaDist(rgba.rgb, uv);\n" +
            "    float baseMask = chromaDist - similarity;\n" +
            "    float fullMask = pow(clamp(baseMask / smoothness, 0.0, 1.0), 1.5);\n" +
            "    float spillVal = pow(clamp(baseMask / spill, 0.0, 1.0), 1.5);\n" +
            "    rgba.a *= fullMask;\n" +
            "    float desat = (rgba.r * 0.2126 + rgba.g * 0.7152 + rgba.b * 0.0722);\n" +
            "    rgba.rgb = clamp(vec3(desat, desat, desat), 0.0, 1.0) * (1.0 - spillVal) + rgba.rgb * spillVal;\n" +
            "    return CalcColor(rgba);\n" +
            "}\n" +

            "void main() {\n" +
            "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate) * color;\n" +
            "    gl_FragColor = ProcessChromaKey(rgba, textureCoordinate);\n" +
            "}";
    
    /**
     * Same program as the 2D shader, differing only in the GL_OES_EGL_image_external extension
     * line and the samplerExternalOES sampler, which sampling an external OES texture requires;
     * any change to the keying math has to be made in both strings.
     */
    protected static final String CHROMA_KEY_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform mat4 yuv_mat;\n" +
            "uniform vec4 color;\n" +
            "uniform float contrast;\n" +
            "uniform float brightness;\n" +
            "uniform float gamma;\n" +
            "uniform vec4 key_rgb;\n" +
            "uniform vec2 chroma_key;\n" +
            "uniform vec2 pixel_size;\n" +
            "uniform float similarity;\n" +
            "uniform float smoothness;\n" +
            "uniform float spill;\n" +

            "vec4 CalcColor(vec4 rgba) {\n" +
            "    return vec4(pow(rgba.rgb, vec3(gamma, gamma, gamma)) * contrast + brightness, rgba.a);\n" +
            "}\n" +

            "float GetChromaDist(vec3 rgb) {\n" +
            "    vec4 yuvx = yuv_mat * vec4(rgb.rgb, 1.0);\n" +
            "    return distance(chroma_key, yuvx.yz);\n" +
            "}\n" +

            "vec4 SampleTexture(vec2 uv) {\n" +
            "    return texture2D(inputImageTexture, uv);\n" +
            "}\n" +

            "float GetBoxFilteredChromaDist(vec3 rgb, vec2 texCoord) {\n" +
            "    float distVal = GetChromaDist(rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - pixel_size).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(pixel_size.x, 0.0)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(pixel_size.x, -pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(0.0, pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(0.0, pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(pixel_size.x, -pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(pixel_size.x, 0.0)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + pixel_size).rgb);\n" +
            "    return distVal / 9.0;\n" +
            "}\n" +

            "vec4 ProcessChromaKey(vec4 rgba, vec2 uv) {\n" +
            "    float chromaDist = GetBoxFilteredChromaDist(rgba.rgb, uv);\n" +
            "    float baseMask = chromaDist - similarity;\n" +
            "    float fullMask = pow(clamp(baseMask / smoothness, 0.0, 1.0), 1.5);\n" +
            "    float spillVal = pow(clamp(baseMask / spill, 0.0, 1.0), 1.5);\n" +
            "    rgba.a *= fullMask;\n" +
            "    float desat = (rgba.r * 0.2126 + rgba.g * 0.7152 + rgba.b * 0.0722);\n" +
            "    rgba.rgb = clamp(vec3(desat, desat, desat), 0.0, 1.0) * (1.0 - spillVal) + rgba.rgb * spillVal;\n" +
            "    return CalcColor(rgba);\n" +
            "}\n" +

            "void main() {\n" +
            "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate) * color;\n" +
            "    gl_FragColor = ProcessChromaKey(rgba, textureCoordinate);\n" +
            "}";

    /**
     * Uniform locations, filled in by onInit; every setter writes through one of these.
     */
    private int mYuvMatLocation;
    private int mColorLocation;
    private int mContrastLocation;
    private int mBrightnessLocation;
    private int mGammaLocation;
    private int mKeyRgbLocation;
    private int mChromaKeyLocation;
    private int mPixelSizeLocation;
    private int mSimilarityLocation;
    private int mSmoothnessLocation;
    private int mSpillLocation;

    /**
     * Last clamped user-facing values; the shader receives values derived from these, not the
     * values themselves.
     */
    private int mOpacity;
    private float mContrast;
    private float mBrightness;
    private float mGamma;

    /**
     * Key color, each channel clamped to 0..255.
     */
    private int mKeyRed;
    private int mKeyGreen;
    private int mKeyBlue;

    /**
     * Thresholds in thousandths, 1..1000, sent to the shader divided by 1000.
     */
    private int mSimilarity;
    private int mSmoothness;
    private int mSpill;

    /**
     * RGB-to-YUV matrix laid out column by column, as GLSL reads a mat4. The fourth column is
     * multiplied by the constant 1.0 of vec4(rgb, 1.0), so it adds a fixed offset to each output.
     * setKeyColor applies the same array on the CPU, so the key and the pixels are compared in the
     * same space.
     */
    private float[] mYuvMat = {
        0.182586f, -0.100644f, 0.439216f, 0.0f,
        0.614231f, -0.338572f, -0.398942f, 0.0f,
        0.062007f, 0.439216f, -0.040274f, 0.0f,
        0.062745f, 0.501961f, 0.501961f, 1.0f
    };

    /**
     * Selects no shader, leaving a subclass that uses it to set its shaders itself.
     */
    protected ChromaKeyFilter() {}

    /**
     * Only TEXTURE_EXTERNAL_OES gets the OES shader; any other type, null included, falls to the
     * 2D one. Both branches use the same vertex shader, which transforms position by vertexMatrix
     * and texture coordinates by textureMatrix.
     */
    public ChromaKeyFilter(BaseGLUtils.TextureType textureType) {
        if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
            this.setShaderString(
                    "uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "}",
                    CHROMA_KEY_FRAGMENT_SHADER_OES);
        } else {
            this.setShaderString(
                    "uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "}",
                    CHROMA_KEY_FRAGMENT_SHADER_2D);
        }
    }

    @Override
    public void onInit() {
        super.onInit();

        // Every uniform the fragment shader declares is looked up here; the setters called below
        // write through these locations, so the lookups must come first.
        mYuvMatLocation = this.getLocationOfUniform("yuv_mat");
        mColorLocation = this.getLocationOfUniform("color");
        mContrastLocation = this.getLocationOfUniform("contrast");
        mBrightnessLocation = this.getLocationOfUniform("brightness");
        mGammaLocation = this.getLocationOfUniform("gamma");
        mKeyRgbLocation = this.getLocationOfUniform("key_rgb");
        mChromaKeyLocation = this.getLocationOfUniform("chroma_key");
        mPixelSizeLocation = this.getLocationOfUniform("pixel_size");
        mSimilarityLocation = this.getLocationOfUniform("similarity");
        mSmoothnessLocation = this.getLocationOfUniform("smoothness");
        mSpillLocation = this.getLocationOfUniform("spill");

        // Uploaded once, since the array never changes.
        this.setUniformMatrix4f(mYuvMatLocation, mYuvMat);

        // Defaults are full opacity, neutral contrast, brightness and gamma (the shader gets 1, 0
        // and 1, so CalcColor leaves color unchanged), a green key, similarity 0.4, smoothness
        // 0.08 and spill 0.1; these overwrite anything set before onInit.
        this.setOpacity(100);
        this.setContrast(0.0f);
        this.setBrightness(0.0f);
        this.setGamma(0.0f);
        this.setKeyColorType("green");
        // pixel_size comes from the listener's source dimensions; if either is not positive,
        // setSourceSize leaves the uniform untouched.
        this.setSourceSize(mListener.onGetSourceWidth(0), mListener.onGetSourceHeight(0));
        this.setSimilarity(400);
        this.setSmoothness(80);
        this.setColorSpillReduction(100);
    }

    /**
     * Whatever blend source the caller passes is replaced by BLEND_SRC_ALPHA, since the keyed
     * output carries its transparency in alpha.
     */
    @Override
    public void setTransparent(boolean enable, BaseGLUtils.BlendSrcType blendSrcType) {
        super.setTransparent(enable, BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA);
    }

    /**
     * Opacity 0..100 becomes the alpha of the color multiplier; for example, 50 gives (1, 1, 1,
     * 0.5), halving alpha before the key mask scales it further.
     */
    public void setOpacity(int opacity) {
        mOpacity = clamp(opacity, 0, 100);
        float[] color = {1.0f, 1.0f, 1.0f, mOpacity / 100.0f};
        this.setFloatVec4(mColorLocation, color);
    }

    /**
     * Maps -1..1 to a multiplier from 0.5 to 2, symmetric in ratio: -1 gives 1/2 = 0.5, 0 gives 1,
     * 0.5 gives 1.5 and 1 gives 2.
     */
    public void setContrast(float contrast) {
        mContrast = clamp(contrast, -1.0f, 1.0f);
        float newContrast;
        if (mContrast < 0.0f) {
            newContrast = 1.0f / (-mContrast + 1.0f);
        } else {
            newContrast = 1.0f + mContrast;
        }
        this.setFloat(mContrastLocation, newContrast);
    }

    /**
     * The range -1..1 becomes an offset of -0.5..0.5, which the shader adds after the contrast
     * multiply.
     */
    public void setBrightness(float brightness) {
        mBrightness = clamp(brightness, -1.0f, 1.0f);
        float newBrightness = mBrightness * 0.5f;
        this.setFloat(mBrightnessLocation, newBrightness);
    }

    /**
     * Used as an exponent on each channel: -1 gives 2 (0.5 becomes 0.25, darker midtones), 0 gives
     * 1, and 1 gives 1/2 = 0.5 (0.25 becomes 0.5, brighter).
     */
    public void setGamma(float gamma) {
        mGamma = clamp(gamma, -1.0f, 1.0f);
        float newGamma;
        if (mGamma < 0.0f) {
            newGamma = -mGamma + 1.0f;
        } else {
            newGamma = 1.0f / (mGamma + 1.0f);
        }
        this.setFloat(mGammaLocation, newGamma);
    }

    /**
     * Any string other than the three presets leaves the key unchanged; a null string throws
     * NullPointerException from equals.
     */
    public void setKeyColorType(String color) {
        if (color.equals("green")) {
            this.setKeyColor(0, 255, 0);
        } else if (color.equals("blue")) {
            this.setKeyColor(0, 99, 255);
        } else if (color.equals("magenta")) {
            this.setKeyColor(255, 0, 255);
        }
    }

    /**
     * Channels are clamped and normalized to 0..1, and key_rgb receives them with alpha 1.
     */
    public void setKeyColor(int red, int green, int blue) {
        mKeyRed = clamp(red, 0, 255);
        mKeyGreen = clamp(green, 0, 255);
        mKeyBlue = clamp(blue, 0, 255);
        float[] keyRgb = {mKeyRed / 255.0f, mKeyGreen / 255.0f, mKeyBlue / 255.0f, 1.0f};
        this.setFloatVec4(mKeyRgbLocation, keyRgb);

        // U and V components of the key color after the RGB-to-YUV transform
        float[] chromaKey = {
            keyRgb[0] * mYuvMat[1] + keyRgb[1] * mYuvMat[5] + keyRgb[2] * mYuvMat[9] + keyRgb[3] * mYuvMat[13],
            keyRgb[0] * mYuvMat[2] + keyRgb[1] * mYuvMat[6] + keyRgb[2] * mYuvMat[10] + keyRgb[3] * mYuvMat[14]
        };
        // Indices 1, 5, 9, 13 and 2, 6, 10, 14 are the second and third rows of the column-major
        // matrix, matching yuvx.y and yuvx.z in the shader. For pure green (0, 1, 0, 1): U =
        // -0.338572 + 0.501961 = 0.163389, and V = -0.398942 + 0.501961 = 0.103019.
        this.setFloatVec2(mChromaKeyLocation, chromaKey);
    }

    /**
     * One texel in texture coordinates; for example, 1920x1080 gives (1/1920, 1/1080). A
     * non-positive size is ignored, and the previous value stays.
     */
    public void setSourceSize(int width, int height) {
        if (width > 0 && height > 0) {
            float[] pixelSize = {1.0f / width, 1.0f / height};
            this.setFloatVec2(mPixelSizeLocation, pixelSize);
        }
    }

    /**
     * Subtracted from the averaged chroma distance; the default of 400 gives 0.4, so pixels whose
     * averaged distance is at most 0.4 get alpha 0.
     */
    public void setSimilarity(int similarity) {
        mSimilarity = clamp(similarity, 1, 1000);
        float newSimilarity = mSimilarity / 1000.0f;
        this.setFloat(mSimilarityLocation, newSimilarity);
    }

    /**
     * Width of the soft edge above similarity; the minimum of 1 keeps the shader's divisor
     * nonzero. With similarity 0.4 and smoothness 0.08, a distance of 0.44 gives (0.04 / 0.08)^1.5
     * ≈ 0.354 alpha, and 0.48 or more stays fully opaque.
     */
    public void setSmoothness(int smoothness) {
        mSmoothness = clamp(smoothness, 1, 1000);
        float newSmoothness = mSmoothness / 1000.0f;
        this.setFloat(mSmoothnessLocation, newSmoothness);
    }

    /**
     * Works like smoothness but for the spill weight. With spill 0.1 and an excess of 0.04, the
     * weight is 0.4^1.5 ≈ 0.253, so the color is about 75% gray and 25% original; an excess of 0.1
     * or more keeps the original color.
     */
    public void setColorSpillReduction(int spill) {
        mSpill = clamp(spill, 1, 1000);
        float newSpill = mSpill / 1000.0f;
        this.setFloat(mSpillLocation, newSpill);
    }

    /**
     * Adds nothing to the base initialization.
     */
    @Override
    public int init(BaseFilterListener listener) {
        return super.init(listener);
    }

    /**
     * Bounds are inclusive; both overloads assume min <= max, which every call in this class
     * satisfies.
     */
    private static int clamp(int value, int min, int max) {
        return Math.min(max, Math.max(min, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }
}
