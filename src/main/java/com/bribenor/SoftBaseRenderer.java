/*
 * Holds the shader sources for a two-pass, variance-weighted box blur and computes a reduced
 * framebuffer size for it. The horizontal pass averages five samples along x from the input
 * texture, in an external (OES) or a plain 2D sampler variant. The vertical pass averages five
 * samples along y of that result. It then compares the blurred green channel with nine samples
 * from a second texture, and the spread between them becomes the output alpha. On the Java side,
 * onConfigGLResource accepts exactly one source and divides its size by mScaleFactor to size the
 * intermediate framebuffer.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

import java.nio.FloatBuffer;

@SuppressWarnings("unused")
public class SoftBaseRenderer extends BaseRender {
    private static final String TAG = "BaseRender.SoftBaseRenderer";

    /**
     * Horizontal-pass vertex shader. It transforms the texture coordinate by textureMatrix and
     * places four taps at -0.008p, -0.004p, +0.004p and +0.008p along x, where p is
     * eyesDistanceRatio. With p = 1 and x = 0.5 the taps land at 0.492, 0.496, 0.504 and 0.508.
     */
    private static final String BOX_FILTER_H_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "uniform float eyesDistanceRatio;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "varying vec2 blurCoordinates[4];\n" +
                    "void main() {\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "    float p = eyesDistanceRatio;\n" +
                    "    blurCoordinates[0] = textureCoordinate + vec2(-0.008 * p, 0.0);\n" +
                    "    blurCoordinates[1] = textureCoordinate + vec2(-0.004 * p, 0.0);\n" +
                    "    blurCoordinates[2] = textureCoordinate + vec2(0.004 * p, 0.0);\n" +
                    "    blurCoordinates[3] = textureCoordinate + vec2(0.008 * p, 0.0);\n" +
                    "}";
    /**
     * External-texture variant of the horizontal pass. It sums the centre sample and the four
     * taps, then divides by 5.0 to get their mean. Negative-offset taps are clamped below at 0.0
     * and positive-offset taps above at 0.995, so samples near an edge stay inside the texture.
     */
    private static final String BOX_FILTER_H_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "varying vec2 blurCoordinates[4];\n" +
                    "void main() {\n" +
                    "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
                    "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
                    "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
                    "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
                    "\t resultColor /= 5.0;\n" +
                    "\t gl_FragColor = resultColor;\n" +
                    "}";
    /**
     * Same five-tap horizontal average as the OES variant, but it reads a sampler2D, so it takes
     * an ordinary 2D texture as input.
     */
    private static final String BOX_FILTER_H_FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "varying vec2 blurCoordinates[4];\n" +
                    "void main() {\n" +
                    "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
                    "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
                    "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
                    "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
                    "\t resultColor /= 5.0;\n" +
                    "\t gl_FragColor = resultColor;\n" +
                    "}";

    /**
     * Vertical-pass vertex shader. textureCoordinate is passed through without a matrix, so it
     * addresses the first-pass output directly. textureCoordinate2 is transformed by
     * textureMatrix2 to address the second texture. The four y taps sit at ±0.003p and ±0.006p.
     * The eight blurCoordinates2 points form a ring around the centre at ±0.008p in x and ±0.006p
     * in y.
     */
    private static final String BOX_FILTER_V_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "attribute vec4 inputTextureCoordinate2;\n" +
                    "uniform float eyesDistanceRatio;\n" +
                    "uniform mat4 textureMatrix2;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "varying vec2 textureCoordinate2;\n" +
                    "varying vec2 blurCoordinates[4];\n" +
                    "varying vec2 blurCoordinates2[8];\n" +
                    "void main() {\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "    textureCoordinate2 = (textureMatrix2 * inputTextureCoordinate2).xy;\n" +
                    "    float p = eyesDistanceRatio;\n" +
                    "    blurCoordinates[0] = textureCoordinate + vec2(0.0, -0.006 * p);\n" +
                    "    blurCoordinates[1] = textureCoordinate + vec2(0.0, -0.003 * p);\n" +
                    "    blurCoordinates[2] = textureCoordinate + vec2(0.0, 0.003 * p);\n" +
                    "    blurCoordinates[3] = textureCoordinate + vec2(0.0, 0.006 * p);\n" +
                    "    blurCoordinates2[0] = textureCoordinate2 + vec2(-0.008 * p, 0.0);\n" +
                    "    blurCoordinates2[1] = textureCoordinate2 + vec2(-0.008 * p, 0.006 * p);\n" +
                    " \t blurCoordinates2[2] = textureCoordinate2 + vec2(0.0, 0.006 * p);\n" +
                    "    blurCoordinates2[3] = textureCoordinate2 + vec2(0.008 * p, 0.006 * p);\n" +
                    "    blurCoordinates2[4] = textureCoordinate2 + vec2(0.008 * p, 0.0);\n" +
                    "    blurCoordinates2[5] = textureCoordinate2 + vec2(0.008 * p, -0.006 * p);\n" +
                    "    blurCoordinates2[6] = textureCoordinate2 + vec2(0.0, -0.006 * p);\n" +
                    "    blurCoordinates2[7] = textureCoordinate2 + vec2(-0.008 * p, -0.006 * p);\n" +
                    "}";
    /**
     * Vertical pass with the second texture read as an external (OES) image. The first texture
     * stays a sampler2D because it is the horizontal result. The softenLevel declaration has no
     * newline, so the next varying follows it on the same source line, which GLSL accepts.
     */
    private static final String BOX_FILTER_V_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform samplerExternalOES inputImageTexture2;\n" +
                    "uniform float softenLevel;" +
                    "varying vec2 blurCoordinates[4];\n" +
                    "varying vec2 blurCoordinates2[8];\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "varying vec2 textureCoordinate2;\n" +
                    "void main() {\n" +
                    "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
                    "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
                    "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
                    "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
                    "\t resultColor /= 5.0;\n" +
                    "    float var = texture2D(inputImageTexture2, textureCoordinate2).g - resultColor.g;\n " +
                    "\t var = var*var;\n" +
                    "    vec4 var2;\n" +
                    "    vec4 var3;\n" +
                    "    var2[0] = texture2D(inputImageTexture2, blurCoordinates2[0]).g - resultColor.g;\n" +
                    "    var2[1] = texture2D(inputImageTexture2, blurCoordinates2[1]).g - resultColor.g;\n" +
                    "    var2[2] = texture2D(inputImageTexture2, blurCoordinates2[2]).g - resultColor.g;\n" +
                    "    var2[3] = texture2D(inputImageTexture2, blurCoordinates2[3]).g - resultColor.g;\n" +
                    "    var3[0] = texture2D(inputImageTexture2, blurCoordinates2[4]).g - resultColor.g;\n" +
                    "    var3[1] = texture2D(inputImageTexture2, blurCoordinates2[5]).g - resultColor.g;\n" +
                    "    var3[2] = texture2D(inputImageTexture2, blurCoordinates2[6]).g - resultColor.g;\n" +
                    "    var3[3] = texture2D(inputImageTexture2, blurCoordinates2[7]).g - resultColor.g;\n" +
                    "    var2 *= var2;\n" +
                    "    var3 *= var3;\n" +
                    "    var += (var2[0] + var2[1] + var2[2] + var2[3] + var3[0] + var3[1] + var3[2] + var3[3]);\n" +
                    "\t var /= 9.0;\n" +
                    "\t float alpha =  var / (var + 0.01 * softenLevel * softenLevel);\n" +
                    "    resultColor.a = alpha;\n" +
                    "\t gl_FragColor = vec4(resultColor.rgb,resultColor.a);\n" +
                    "}";
    /**
     * 2D-sampler twin of the vertical pass. The blurred colour goes to rgb. var is the mean of
     * nine squared differences: the second texture's green at the centre and at the eight ring
     * points, each minus the blurred green. alpha = var / (var + 0.01·softenLevel²). For example,
     * var = 0.04 with softenLevel = 1 gives 0.04 / 0.05 = 0.8, while var = 0.01 gives 0.5. Higher
     * local variation therefore pushes alpha toward 1.
     */
    private static final String BOX_FILTER_V_FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform float softenLevel;" +
                    "varying vec2 textureCoordinate;\n" +
                    "varying vec2 textureCoordinate2;\n" +
                    "varying vec2 blurCoordinates[4];\n" +
                    "varying vec2 blurCoordinates2[8];\n" +
                    "void main() {\n" +
                    "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
                    "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
                    "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
                    "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
                    "\t resultColor /= 5.0;\n" +
                    "    float var = texture2D(inputImageTexture2, textureCoordinate2).g - resultColor.g;\n " +
                    "\t var = var*var;\n" +
                    "    vec4 var2;\n" +
                    "    vec4 var3;\n" +
                    "    var2[0] = texture2D(inputImageTexture2, blurCoordinates2[0]).g - resultColor.g;\n" +
                    "    var2[1] = texture2D(inputImageTexture2, blurCoordinates2[1]).g - resultColor.g;\n" +
                    "    var2[2] = texture2D(inputImageTexture2, blurCoordinates2[2]).g - resultColor.g;\n" +
                    "    var2[3] = texture2D(inputImageTexture2, blurCoordinates2[3]).g - resultColor.g;\n" +
                    "    var3[0] = texture2D(inputImageTexture2, blurCoordinates2[4]).g - resultColor.g;\n" +
                    "    var3[1] = texture2D(inputImageTexture2, blurCoordinates2[5]).g - resultColor.g;\n" +
                    "    var3[2] = texture2D(inputImageTexture2, blurCoordinates2[6]).g - resultColor.g;\n" +
                    "    var3[3] = texture2D(inputImageTexture2, blurCoordinates2[7]).g - resultColor.g;\n" +
                    "    var2 *= var2;\n" +
                    "    var3 *= var3;\n" +
                    "    var += (var2[0] + var2[1] + var2[2] + var2[3] + var3[0] + var3[1] + var3[2] + var3[3]);\n" +
                    "\t var /= 9.0;\n" +
                    "\t float alpha =  var / (var + 0.01 * softenLevel * softenLevel);\n" +
                    "    resultColor.a = alpha;\n" +
                    "\t gl_FragColor = vec4(resultColor.rgb, resultColor.a);\n" +
                    "}";

    /**
     * Fixed vertex attribute indices for position and the two coordinate sets, so the programs can
     * be bound without querying attribute locations.
     */
    private final int mPositionLocation = 5;
    private final int mInputTextureCoordinateLocation = 6;
    private final int mInputTextureCoordinate2Location = 7;
    /**
     * A 4x4 texture matrix stored as 16 floats, the layout the textureMatrix uniforms take.
     */
    private float[] mTextureMatrix = new float[16];

    //soften
    private float mEyesDistanceRatio;
    /**
     * Uniform handles for eyesDistanceRatio, one for each program, because the horizontal and
     * vertical programs are linked separately.
     */
    private int mEyesDistanceRatioHLocation;
    private int mEyesDistanceRatioVLocation;
    /**
     * Divisor for the intermediate framebuffer size. For a 1280x720 source it gives 320x180, and
     * integer division drops any remainder, so 1282 / 4 = 320.
     */
    private int mScaleFactor = 4;
    private int mPreFramebufferWidth;
    private int mPreFramebufferHeight;
    private FloatBuffer mPositions;
    private FloatBuffer mTextureCoordinates;
    /**
     * One-element arrays, the shape GLES glGen* calls fill with generated names.
     */
    private int[] mFramebufferTextures = new int[1];
    private int[] mFramebuffers = new int[1];
    private int mProgramH;
    private int mProgramV;
    private int mTextureMatrixLocation;
    private int mTextureMatrix2Location;
    private float mSoftenLevel;
    private int mSoftenLevelLocation;

    /**
     * Returns -1 and logs unless exactly one non-null source is given. On success, the reduced
     * size comes from that single source and 0 is returned.
     */
    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        if (sources == null || sources.length != 1 || sources[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length != 1 || sources[0] == null)");
            return -1;
        }
        mPreFramebufferWidth = sources[0].getSurfaceWidth() / mScaleFactor;
        mPreFramebufferHeight = sources[0].getSurfaceHeight() / mScaleFactor;
        return 0;
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {
    }

    @Override
    protected boolean isGLResourceInited() {
        return false;
    }

    @Override
    protected void onInitGLResource() {
    }

    @Override
    protected void onReleaseGLResource() {
    }

    @Override
    protected void preDrawTargetSurface() {
    }

    @Override
    protected void onDrawTargetSurface() {
    }
}
