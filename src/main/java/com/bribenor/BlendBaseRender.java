package com.bribenor;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * This renders three sources in one pass. Source 0 is the base, source 1 the blend layer, and
 * source 2 supplies an alpha mask that darkens the result. The blend layer can be panned and
 * zoomed through the blendAction* calls. Public mutators act only on the work thread, and calls
 * from other threads are ignored.
 */
public class BlendBaseRender extends BaseRender {
    private static final String TAG = "BaseRender.BlendBaseRender";

    /**
     * These values are the keys checked by configFrgmentShader. A value outside 0..15 makes
     * setBlendMode and onConfigGLResource fail.
     */
    public static final int BLEND_MODE_DARKEN = 0;

    public static final int BLEND_MODE_MULTIPLY = 1;

    public static final int BLEND_MODE_COLOR_BURN = 2;

    public static final int BLEND_MODE_LINEAR_BURN = 3;

    public static final int BLEND_MODE_LIGHTEN = 4;

    public static final int BLEND_MODE_SCREEN = 5;

    public static final int BLEND_MODE_COLOR_DODGE = 6;

    public static final int BLEND_MODE_LINEAR_DODGE = 7;

    public static final int BLEND_MODE_OVERLAY = 8;

    public static final int BLEND_MODE_SOFT_LIGHT = 9;

    public static final int BLEND_MODE_HARD_LIGHT = 10;

    public static final int BLEND_MODE_VIVID_LIGHT = 11;

    public static final int BLEND_MODE_LINEAR_LIGHT = 12;

    public static final int BLEND_MODE_PIN_LIGHT = 13;

    public static final int BLEND_MODE_DIFFERENCE = 14;

    public static final int BLEND_MODE_EXCLUSION = 15;

    private int mBlendMode = BLEND_MODE_DARKEN;
    private int mVertexMatrixLocation;
    private int mBaseTextureMatrixLocation, mBlendTextureMatrixLocation;
    private int mBlendAlphaRatioLocation;
    private int mBlendAlphaRatio2Location;

    private FloatBuffer mPositions;
    private FloatBuffer mTextureCoordinates;

    private int mProgram;

    /**
     * These are fixed attribute slots, bound before linking and enabled on every draw.
     */
    private final int mPositionLocation = 0x06;
    private final int mInputTextureCoordinateLocation = 0x07;

    /**
     * These are texture units, added to GL_TEXTURE0 when binding. They must equal the sampler
     * values set in onInitGLResource.
     */
    private final int mInputBaseTextureOffset = 0;
    private final int mInputBlendTextureOffset = 1;
    private final int mInputBlendTexture2Offset = 2;

    /**
     * Both texture coordinates come from the same quad coordinate, each through its own matrix.
     * Only .xy of each product is passed on. The attribute has two components, so z is 0 and w is
     * 1 when the matrices are applied.
     */
    private static final String BLEND_VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 baseTextureMatrix;\n" +
            "uniform mat4 blendTextureMatrix;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    baseTextureCoordinate = (baseTextureMatrix * inputTextureCoordinate).xy;\n" +
            "    blendTextureCoordinate = (blendTextureMatrix * inputTextureCoordinate).xy;\n" +
            "}";


    /**
     * All fragment shaders share this layout. base is the RGB of source 0, and blend is the RGBA
     * of source 1. a is the alpha of source 2, sampled at the blend coordinate and scaled by
     * blendAlphaRatio2. combination works per channel and gets blend.a as alpha. The result is
     * mixed as color * blendAlphaRatio + base * (1 - blend.a * blendAlphaRatio), then darkened by
     * (1 - a), and written opaque. Example: base 0.8, combination 0.2, blend.a 1, blendAlphaRatio
     * 0.5 gives 0.1 + 0.4 = 0.5. With a = 0.5, the output is 0.25. With blend.a 0 and blend rgb 0,
     * the output is the base.
     */
    private static final String DARKEN_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return min(base * alpha, blend);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    /**
     * The OES variants differ from the 2D ones only in the extension directive and the
     * samplerExternalOES type of inputBaseTexture. The blend and mask textures are always
     * sampler2D, matching the GL_TEXTURE_2D binds in onDrawTargetSurface.
     */
    private static final String DARKEN_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return min(base * alpha, blend);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String MULTIPLY_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return base * blend;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String MULTIPLY_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return base * blend;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String COLOR_BURN_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if () {;\n" +
            "    return ;\n" +
            "    } else {\n" +
            "    return ;\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String COLOR_BURN_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if () {;\n" +
            "    return ;\n" +
            "    } else {\n" +
            "    return ;\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String LINEAR_BURN_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return base * alpha + blend - alpha;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String LINEAR_BURN_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return base * alpha + blend -alpha;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String LIGHTEN_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return max(base * alpha, blend);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String LIGHTEN_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return max(base * alpha, blend);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String SCREEN_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return alpha - (1.0 - base) * (alpha - blend);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String SCREEN_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return alpha - (1.0 - base) * (alpha - blend);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String COLOR_DODGE_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if () {\n" +
            "        return ;\n" +
            "    } else {\n" +
            "        return ;\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String COLOR_DODGE_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if () {\n" +
            "        return ;\n" +
            "    } else {\n" +
            "        return ;\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String LINEAR_DODGE_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return base * alpha + blend;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String LINEAR_DODGE_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return base * alpha + blend;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String OVERLAY_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (base > 0.5) {\n" +
            "        return alpha - (1.0 - 2.0 * (base - 0.5)) * (alpha - blend);\n" +
            "    } else {\n" +
            "        return (2.0 * base) * blend;\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String OVERLAY_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (base > 0.5) {\n" +
            "        return alpha - (1.0 - 2.0 * (base - 0.5)) * (alpha - blend);\n" +
            "    } else {\n" +
            "        return (2.0 * base) * blend;\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String SOFT_LIGHT_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (blend > alpha / 2.0) {\n" +
            "        return alpha - (1.0 - base) * (alpha - (blend - alpha / 2.0));\n" +
            "    } else {\n" +
            "        return base * (blend + alpha / 2.0);\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String SOFT_LIGHT_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (blend > alpha / 2.0) {\n" +
            "        return alpha - (1.0 - base) * (alpha - (blend - alpha / 2.0));\n" +
            "    } else {\n" +
            "        return base * (blend + alpha / 2.0);\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String HARD_LIGHT_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (blend > alpha / 2.0) {\n" +
            "        return alpha - (1.0 - base) * (alpha - 2.0 * (blend - alpha / 2.0));\n" +
            "    } else {\n" +
            "        return base * (2.0 * blend);\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String HARD_LIGHT_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (blend > alpha / 2.0) {\n" +
            "        return alpha - (1.0 - base) * (alpha - 2.0 * (blend - alpha / 2.0));\n" +
            "    } else {\n" +
            "        return base * (2.0 * blend);\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String VIVID_LIGHT_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (blend > alpha / 2.0) {\n" +
            "        return ;\n" +
            "    } else {\n" +
            "        return ;\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String VIVID_LIGHT_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (blend > alpha / 2.0) {\n" +
            "        return ;\n" +
            "    } else {\n" +
            "        return ;\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String LINEAR_LIGHT_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (blend > alpha / 2.0) {\n" +
            "        return base * alpha + 2.0 * (blend - alpha / 2.0);\n" +
            "    } else {\n" +
            "        return base * alpha + 2.0 * blend - alpha;\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String LINEAR_LIGHT_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (blend > alpha / 2.0) {\n" +
            "        return base * alpha + 2.0 * (blend - alpha / 2.0);\n" +
            "    } else {\n" +
            "        return base * alpha + 2.0 * blend - alpha;\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String PIN_LIGHT_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (blend > alpha / 2.0) {\n" +
            "        return max(base * alpha, 2.0 * (blend - alpha / 2.0));\n" +
            "    } else {\n" +
            "        return min(base * alpha, 2.0 * blend);\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String PIN_LIGHT_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    if (blend > alpha / 2.0) {\n" +
            "        return max(base * alpha, 2.0 * (blend - alpha / 2.0));\n" +
            "    } else {\n" +
            "        return min(base * alpha, 2.0 * blend);\n" +
            "    }\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String DIFFERENCE_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return abs(base * alpha - blend);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String DIFFERENCE_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return abs(base * alpha - blend);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String EXCLUSION_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform sampler2D inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return alpha / 2.0 - 2.0 * (base - 0.5) * (blend - alpha / 2.0);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private static final String EXCLUSION_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 baseTextureCoordinate;\n" +
            "varying vec2 blendTextureCoordinate;\n" +
            "uniform samplerExternalOES inputBaseTexture;\n" +
            "uniform sampler2D inputBlendTexture;\n" +
            "uniform sampler2D inputBlendTexture2;\n" +
            "uniform float blendAlphaRatio;\n" +
            "uniform float blendAlphaRatio2;\n" +
            "float combination(float base, float blend, float alpha) {\n" +
            "    return alpha / 2.0 - 2.0 * (base - 0.5) * (blend - alpha / 2.0);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 base = texture2D(inputBaseTexture, baseTextureCoordinate).rgb;\n" +
            "    vec4 blend = texture2D(inputBlendTexture, blendTextureCoordinate);\n" +
            "    float a = texture2D(inputBlendTexture2, blendTextureCoordinate).a * blendAlphaRatio2;\n" +
            "    vec3 color;\n" +
            "    color.r = combination(base.r, blend.r, blend.a);\n" +
            "    color.g = combination(base.g, blend.g, blend.a);\n" +
            "    color.b = combination(base.b, blend.b, blend.a);\n" +
            "    color = color * blendAlphaRatio + base * (1.0 - blend.a * blendAlphaRatio);\n" +
            "    gl_FragColor = vec4(color * (1.0 - a), 1.0);\n" +
            "}";

    private float[] mBaseTextureMatrix = new float[16];
    private float[] mBlendTextureMatrix = new float[16];
    private boolean mBlendActionStarted = false;
    /**
     * This is the anchor point recorded by blendActionStart. Every move in the gesture is measured
     * from it.
     */
    private float mBlendActionStartX = 0.0f, mBlendActionStartY = 0.0f;
    /**
     * These hold the last accepted move, used to drop duplicate events.
     */
    private float mPreBlendActionX = 0.0f, mPreBlendActionY = 0.0f;
    private double mPreBlendActionScale = 1.0;
    /**
     * This is the committed pan/zoom transform of the blend layer, in 0..1 texture space. Identity
     * means no offset and no zoom.
     */
    private float[] mBlendActionMatrix = new float[16];
    /**
     * The array holds three 4x4 slots. Slot 0 (0..15) is scratch: the gesture delta in
     * blendActionMove and the final blend texture matrix in onDrawTargetSurface. Slot 1 (16..31)
     * holds the live gesture result, committed by blendActionStop.
     */
    private float[] mTempMatrix = new float[16 * 3];
    private float mBlendAlphaRatio = 1.0f, mBlendAlphaRatio2 = 1.0f;
    /**
     * This is chosen by configFrgmentShader and read when the program is linked. A change only
     * reaches the GPU through onInitGLResource.
     */
    private String mFragmentShader;
    /**
     * These limits bound the accumulated zoom of the blend layer. They are enforced in
     * blendActionMove.
     */
    private float mMaxScale = 5, mMinScale = 0.5f;

    public BlendBaseRender(int blendMode) {
        mBlendMode = blendMode;
        // The buffer holds 4 vertices * 2 floats * 4 bytes = 32 bytes. glVertexAttribPointer needs
        // a direct buffer in native byte order.
        mPositions = ByteBuffer.allocateDirect(8 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The quad is a triangle strip covering the whole clip space. The vertex order must match
        // the texture coordinates below.
        mPositions.put(new float[] {
                -1.0f, -1.0f,
                1.0f, -1.0f,
                -1.0f, 1.0f,
                1.0f, 1.0f,
        });
        // put leaves the position at the end. Without this rewind, the attribute pointer would
        // start past the data.
        mPositions.position(0);

        mTextureCoordinates = ByteBuffer.allocateDirect(8 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Each corner maps to the matching corner of 0..1 texture space. For example, (-1, -1)
        // maps to (0, 0).
        mTextureCoordinates.put(new float[] {
                0, 0,
                1, 0,
                0, 1,
                1, 1,
        });
        mTextureCoordinates.position(0);

        Matrix.setIdentityM(mBlendActionMatrix, 0);
    }

    /**
     * Returns 0 on success, including when the mode is unchanged. Returns -1 when called off the
     * work thread or when the mode is unsupported. On failure the current mode and shader are
     * kept.
     */
    public int setBlendMode(int blendMode) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setBlendMode() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        if (mBlendMode != blendMode) {
            // The shader is chosen before the mode is stored, so an unsupported mode leaves
            // mBlendMode as it was. The OES or 2D variant follows the texture type of source 0.
            if (!configFrgmentShader(blendMode, mSourceBaseSurfaces[0].getTextureType())) {
                return -1;
            }
            mBlendMode = blendMode;
            // The program is rebuilt only if one already exists. Otherwise the next
            // onInitGLResource links the new mFragmentShader.
            if (mProgram != 0) {
                onReleaseGLResource();
                onInitGLResource();
            }
        }

        return 0;
    }

    /**
     * This only records the anchor. Seeding the last-move values with the anchor and scale 1 makes
     * a first move with no change a no-op.
     */
    public void blendActionStart(float x, float y) {
        if (getWorkThread() == Thread.currentThread()) {
            mBlendActionStartX = x;
            mBlendActionStartY = y;
            mPreBlendActionX = x;
            mPreBlendActionY = y;
            mPreBlendActionScale = 1.0f;
        }
    }

    public void blendActionMove(float x, float y, float scale) {
        if (getWorkThread() != Thread.currentThread()) {
            return;
        }
        // Repeated events with an unchanged point and scale are dropped. The comparison uses the
        // scale as it was stored after clamping, so a request that keeps exceeding the limit is
        // recomputed each time rather than dropped.
        if (x == mPreBlendActionX && y == mPreBlendActionY && scale == mPreBlendActionScale) {
            return;
        }

        // The value is m[0]² + m[4]² + m[8]², the first row of the column-major matrix. For a
        // committed matrix built only from uniform scales and translations, this row is (s, 0, 0),
        // so the sum is s². The layer then appears enlarged by 1/s. Example: a committed texture
        // scale of 0.5 gives sum 0.25, so currentScale is 2.
        float sqrt = mBlendActionMatrix[0] * mBlendActionMatrix[0]
                + mBlendActionMatrix[4] * mBlendActionMatrix[4]
                + mBlendActionMatrix[8] * mBlendActionMatrix[8];
        // A zero sum would mean a division by zero in 1 / sqrt, so the clamp is skipped. Example
        // of the clamp: with mMaxScale 5, currentScale 2 and a requested scale of 4, newScale is
        // 8, so scale becomes 5 / 2 = 2.5.
        if (sqrt != 0) {
            // keep the accumulated scale within [mMinScale, mMaxScale]
            float currentScale = (float) (1 / Math.sqrt(sqrt));
            float newScale = scale * currentScale;
            if (newScale > mMaxScale) {
                scale = mMaxScale / currentScale;
            } else if (newScale < mMinScale) {
                scale = mMinScale / currentScale;
            }
        }

        // The flag is set only after a move passes the duplicate check. This lets blendActionStop
        // tell a real gesture from a bare start and stop.
        mBlendActionStarted = true;
        mPreBlendActionX = x;
        mPreBlendActionY = y;
        mPreBlendActionScale = scale;
        LogDebug.i(TAG, "blendActionMove(), x = " + x + ", y = " + y + ", scale = " + scale);

        Matrix.setIdentityM(mTempMatrix, 0);
        // At scale 1 only a translation is needed. Moving the finger by +0.1 in x shifts the
        // sampled coordinate by -0.1, so the content follows the finger. x and y are used directly
        // in 0..1 texture-coordinate space.
        if (scale == 1.0f) {
            Matrix.translateM(mTempMatrix, 0,
                    mBlendActionStartX - x, mBlendActionStartY - y, 0.0f);
        } else {
            // The delta is T(start) * S(1/scale) * T(-x, -y), so a coordinate p maps to start + (p
            // - (x, y)) / scale. The current finger point samples what lay under the start point,
            // and the zoom is centred there. Example: start (0.5, 0.5), finger (0.6, 0.5), scale
            // 2, p = (0.7, 0.5) gives (0.55, 0.5). The z scale of 0 has no visible effect, because
            // the shaders only read .xy of the result.
            Matrix.translateM(mTempMatrix, 0, mBlendActionStartX, mBlendActionStartY, 0.0f);
            Matrix.scaleM(mTempMatrix, 0, 1 / scale, 1 / scale, 0.0f);
            Matrix.translateM(mTempMatrix, 0, -x, -y, 0.0f);
        }
        // This stores mBlendActionMatrix * delta into slot 16 of mTempMatrix, so the gesture delta
        // acts on coordinates before the committed transform. The result range 16..31 and the
        // operand range 0..15 do not overlap, which Matrix.multiplyMM requires. mBlendActionMatrix
        // is left untouched until blendActionStop, so every move rebuilds from the same committed
        // base. This is why x, y and scale are absolute since blendActionStart rather than
        // step-wise.
        Matrix.multiplyMM(mTempMatrix, 16, mBlendActionMatrix, 0, mTempMatrix, 0);
    }

    public void blendActionStop() {
        if (getWorkThread() == Thread.currentThread()) {
            if (mBlendActionStarted) {
                // The gesture result is committed only if at least one move was accepted. A start
                // followed directly by a stop leaves the committed matrix unchanged. A stale slot
                // 16 from an earlier gesture is never copied, because mBlendActionStarted is
                // cleared here.
                System.arraycopy(mTempMatrix, 16, mBlendActionMatrix, 0, 16);
                mBlendActionStarted = false;
            }
            // The last-move values are kept here. blendActionStart reseeds them for the next
            // gesture.
            mBlendActionStartX = 0.0f;
            mBlendActionStartY = 0.0f;
        }
    }

    public void blendActionReset() {
        if (getWorkThread() == Thread.currentThread()) {
            // Any pending gesture is committed first. It is then discarded by the identity below,
            // so no stale mBlendActionStarted remains.
            blendActionStop();
            mPreBlendActionX = 0.0f;
            mPreBlendActionY = 0.0f;
            mPreBlendActionScale = 1.0f;
            Matrix.setIdentityM(mBlendActionMatrix, 0);
        }
    }

    public void setBlendAlphaRatios(float blendAlphaRatio, float blendAlphaRatio2) {
        if (getWorkThread() == Thread.currentThread()) {
            // Both ratios are clamped to 0..1. A NaN argument passes through Math.min and Math.max
            // unchanged.
            mBlendAlphaRatio = Math.max(Math.min(blendAlphaRatio, 1.0f), 0.0f);
            mBlendAlphaRatio2 = Math.max(Math.min(blendAlphaRatio2, 1.0f), 0.0f);
        }
    }

    /**
     * The maximum and minimum scales of the entire layer, the default is {5, 0.5}
     */
    public void setBlendScaleLimition(float maxScale, float minScale) {
        // Zero, negative or inverted limits are ignored without an error, and so is NaN, since
        // every comparison with NaN fails.
        if (getWorkThread() == Thread.currentThread()
                && maxScale > 0.0f && minScale > 0.0f && maxScale >= minScale) {
            mMaxScale = maxScale;
            mMinScale = minScale;
        }
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        // All three sources are required. Source 0 is the base (2D or OES), and sources 1 and 2
        // are always bound as GL_TEXTURE_2D.
        if (sources == null || sources.length < 3
                || sources[0] == null || sources[1] == null || sources[2] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! "
                    + "(sources == null || sources.length < 3 || sources[0] == null || "
                    + "sources[1] == null || sources[2] == null)");
            return -1;
        }
        // The shader choice depends on the base texture type, which is known only once the sources
        // are given.
        if (!configFrgmentShader(mBlendMode, sources[0].getTextureType())) {
            return -1;
        }
        return 0;
    }

    @Override
    protected void onInitGLResource() {
        mProgram = GLES20.glCreateProgram();
        BaseGLUtils.checkGLError("glCreateProgram()");
        // On failure, everything is released and mProgram stays 0, so isGLResourceInited reports
        // false. In that case no uniform locations are looked up.
        if (mProgram == 0) {
            onReleaseGLResource();
            return;
        }

        // glBindAttribLocation only takes effect at link time. These calls must therefore come
        // before BaseGLUtils.linkProgram, or the fixed locations 6 and 7 used in
        // onDrawTargetSurface would not match the linked program.
        GLES20.glBindAttribLocation(mProgram, mPositionLocation, "position");
        BaseGLUtils.checkGLError("glBindAttribLocation(program, " + "position location)");
        GLES20.glBindAttribLocation(mProgram, mInputTextureCoordinateLocation, "inputTextureCoordinate");
        BaseGLUtils.checkGLError("glBindAttribLocation(program, " + "inputTextureCoordinate location)");
        // A failed compile or link deletes the program again. mProgram then returns to 0, and
        // setBlendMode rebuilds only when mProgram is non-zero.
        if (BaseGLUtils.linkProgram(mProgram, BLEND_VERTEX_SHADER, mFragmentShader) < 0) {
            onReleaseGLResource();
            return;
        }

        mVertexMatrixLocation = GLES20.glGetUniformLocation(mProgram, "vertexMatrix");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, baseVertexMatrix location)");
        mBaseTextureMatrixLocation = GLES20.glGetUniformLocation(mProgram, "baseTextureMatrix");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, baseTextureMatrix location)");
        mBlendTextureMatrixLocation = GLES20.glGetUniformLocation(mProgram, "blendTextureMatrix");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, blendTextureMatrix location)");

        // glUniform1i acts on the program currently in use, so the program is made current before
        // the sampler units are assigned. The unit numbers 0, 1 and 2 must stay equal to
        // mInputBaseTextureOffset, mInputBlendTextureOffset and mInputBlendTexture2Offset, which
        // decide where onDrawTargetSurface binds each texture.
        GLES20.glUseProgram(mProgram);
        BaseGLUtils.checkGLError("glUseProgram(program)");
        int mInputBaseTextureLocation = GLES20.glGetUniformLocation(mProgram, "inputBaseTexture");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, inputBaseTexture)");
        GLES20.glUniform1i(mInputBaseTextureLocation, 0);
        BaseGLUtils.checkGLError("glUniform1i(program, inputBaseTexture location)");
        int mInputBlendTextureLocation = GLES20.glGetUniformLocation(mProgram, "inputBlendTexture");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, inputBlendTexture)");
        GLES20.glUniform1i(mInputBlendTextureLocation, 1);
        BaseGLUtils.checkGLError("glUniform1i(program, inputBlendTexture location)");
        int mInputBlendTexture2Location = GLES20.glGetUniformLocation(mProgram, "inputBlendTexture2");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, inputBlendTexture2)");
        GLES20.glUniform1i(mInputBlendTexture2Location, 2);
        BaseGLUtils.checkGLError("glUniform1i(program, inputBlendTexture2 location)");
        GLES20.glUseProgram(0);
        BaseGLUtils.checkGLError("glUseProgram(0)");

        // Uniform locations may be looked up with no program in use. These two are uploaded every
        // frame in onDrawTargetSurface rather than once here, so setBlendAlphaRatios takes effect
        // on the next draw.
        mBlendAlphaRatioLocation = GLES20.glGetUniformLocation(mProgram, "blendAlphaRatio");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, blendAlphaRatio location)");
        mBlendAlphaRatio2Location = GLES20.glGetUniformLocation(mProgram, "blendAlphaRatio2");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, blendAlphaRatio2 location)");
    }

    @Override
    protected void onReleaseGLResource() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        // clear a pending GL error
        GLES20.glGetError();
    }

    @Override
    protected boolean isGLResourceInited() {
        return mProgram != 0;
    }

    @Override
    protected void preDrawTargetSurface() {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    protected void onDrawTargetSurface() {
        GLES20.glEnableVertexAttribArray(mPositionLocation);
        BaseGLUtils.checkGLError("glEnableVertexAttribArray(" + "position location)");
        GLES20.glVertexAttribPointer(mPositionLocation, 2,
                GLES20.GL_FLOAT, false, 0, mPositions);
        BaseGLUtils.checkGLError("glVertexAttribPointer(" + "position location)");

        GLES20.glEnableVertexAttribArray(mInputTextureCoordinateLocation);
        BaseGLUtils.checkGLError("glEnableVertexAttribArray(" + "inputTextureCoordinate location)");
        GLES20.glVertexAttribPointer(mInputTextureCoordinateLocation, 2,
                GLES20.GL_FLOAT, false, 0, mTextureCoordinates);
        BaseGLUtils.checkGLError("glVertexAttribPointer(" + "inputTextureCoordinate location)");

        // The unit order here must follow the sampler values set in onInitGLResource. The base
        // texture target depends on its type, while the other two are always 2D.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mInputBaseTextureOffset);
        BaseGLUtils.checkGLError("glActiveTexture(" + mInputBaseTextureOffset + ")");
        GLES20.glBindTexture(mSourceBaseSurfaces[0].getTextureType() == BaseGLUtils.TextureType.TEXTURE_2D
                        ? GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                mSourceBaseSurfaces[0].getTextureID());
        BaseGLUtils.checkGLError("glBindTexture()");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mInputBlendTextureOffset);
        BaseGLUtils.checkGLError("glActiveTexture(" + mInputBlendTextureOffset + ")");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSourceBaseSurfaces[1].getTextureID());
        BaseGLUtils.checkGLError("glBindTexture()");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mInputBlendTexture2Offset);
        BaseGLUtils.checkGLError("glActiveTexture(" + mInputBlendTexture2Offset + ")");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSourceBaseSurfaces[2].getTextureID());
        BaseGLUtils.checkGLError("glBindTexture()");

        GLES20.glUseProgram(mProgram);
        BaseGLUtils.checkGLError("glUseProgram(program)");

        float[] vertexMatrix = new float[16];
        Matrix.setIdentityM(vertexMatrix, 0);
        // Mirroring flips x before multiply2DScaleMatrix is applied to the matrix.
        if (getMirrored()) {
            vertexMatrix[0] = -1.0f;
        }
        multiply2DScaleMatrix(mDisplayMode, mViewportWidth, mViewportHeight,
                mSourceBaseSurfaces[0].getSurfaceWidth(), mSourceBaseSurfaces[0].getSurfaceHeight(),
                vertexMatrix);
        // Indices 1, 5, 9 and 13 form row 1 of the column-major matrix. Negating them flips the
        // output y, including its translation. This happens after the display scaling.
        if (isVerticalFlip()) {
            vertexMatrix[1] = -vertexMatrix[1];
            vertexMatrix[5] = -vertexMatrix[5];
            vertexMatrix[9] = -vertexMatrix[9];
            vertexMatrix[13] = -vertexMatrix[13];
        }
        GLES20.glUniformMatrix4fv(mVertexMatrixLocation, 1, false, vertexMatrix, 0);
        BaseGLUtils.checkGLError("glUniformMatrix4fv(vertexMatrix location)");

        // The base texture matrix is fetched again each frame, since the source may change it
        // between frames.
        mSourceBaseSurfaces[0].getTextureMatrix(mBaseTextureMatrix);
        GLES20.glUniformMatrix4fv(mBaseTextureMatrixLocation, 1, false, mBaseTextureMatrix, 0);
        BaseGLUtils.checkGLError("glUniformMatrix4fv(baseTextureMatrix location)");

        mSourceBaseSurfaces[1].getTextureMatrix(mBlendTextureMatrix);
        // While a gesture is in progress, the preview product in mTempMatrix[16..31] is used, so
        // the blend layer follows the finger before it is committed. Otherwise the committed
        // mBlendActionMatrix is used. In both cases the action matrix is applied to the 0..1 quad
        // coordinate first, and the surface's own texture matrix is applied after it.
        if (mBlendActionStarted) {
            Matrix.multiplyMM(mTempMatrix, 0, mBlendTextureMatrix, 0,
                    mTempMatrix, 16);
        } else {
            Matrix.multiplyMM(mTempMatrix, 0, mBlendTextureMatrix, 0,
                    mBlendActionMatrix, 0);
        }
        // The upload reads slot 0, which the multiply just above has written. Any delta that
        // blendActionMove left in that slot is gone once a frame is drawn. Only the product in
        // slot 16 survives between calls.
        GLES20.glUniformMatrix4fv(mBlendTextureMatrixLocation, 1, false, mTempMatrix, 0);
        BaseGLUtils.checkGLError("glUniformMatrix4fv(blendTextureMatrix location)");

        GLES20.glUniform1f(mBlendAlphaRatioLocation, mBlendAlphaRatio);
        BaseGLUtils.checkGLError("glUniform1f(blendAlphaRatio location)");

        GLES20.glUniform1f(mBlendAlphaRatio2Location, mBlendAlphaRatio2);
        BaseGLUtils.checkGLError("glUniform1f(blendAlphaRatio2 location)");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        BaseGLUtils.checkGLError("glDrawArrays()");
        // glFlush submits the draw before the program is unbound. It does not wait for the draw to
        // finish.
        GLES20.glFlush();

        GLES20.glUseProgram(0);
        BaseGLUtils.checkGLError("glUseProgram(0)");
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {

    }

    /**
     * Returns false for an unknown mode and leaves mFragmentShader untouched. Any texture type
     * other than TEXTURE_EXTERNAL_OES gets the 2D variant.
     */
    private boolean configFrgmentShader(int blendMode, BaseGLUtils.TextureType textureType) {
        switch (blendMode) {
            case BLEND_MODE_DARKEN:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? DARKEN_FRAGMENT_SHADER_OES : DARKEN_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_MULTIPLY:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? MULTIPLY_FRAGMENT_SHADER_OES : MULTIPLY_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_COLOR_BURN:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? COLOR_BURN_FRAGMENT_SHADER_OES : COLOR_BURN_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_LINEAR_BURN:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? LINEAR_BURN_FRAGMENT_SHADER_OES : LINEAR_BURN_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_LIGHTEN:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? LIGHTEN_FRAGMENT_SHADER_OES : LIGHTEN_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_SCREEN:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? SCREEN_FRAGMENT_SHADER_OES : SCREEN_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_COLOR_DODGE:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? COLOR_DODGE_FRAGMENT_SHADER_OES : COLOR_DODGE_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_LINEAR_DODGE:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? LINEAR_DODGE_FRAGMENT_SHADER_OES : LINEAR_DODGE_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_OVERLAY:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? OVERLAY_FRAGMENT_SHADER_OES : OVERLAY_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_SOFT_LIGHT:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? SOFT_LIGHT_FRAGMENT_SHADER_OES : SOFT_LIGHT_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_HARD_LIGHT:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? HARD_LIGHT_FRAGMENT_SHADER_OES : HARD_LIGHT_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_VIVID_LIGHT:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? VIVID_LIGHT_FRAGMENT_SHADER_OES : VIVID_LIGHT_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_LINEAR_LIGHT:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? LINEAR_LIGHT_FRAGMENT_SHADER_OES : LINEAR_LIGHT_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_PIN_LIGHT:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? PIN_LIGHT_FRAGMENT_SHADER_OES : PIN_LIGHT_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_DIFFERENCE:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? DIFFERENCE_FRAGMENT_SHADER_OES : DIFFERENCE_FRAGMENT_SHADER_2D;
                break;
            case BLEND_MODE_EXCLUSION:
                mFragmentShader = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                        ? EXCLUSION_FRAGMENT_SHADER_OES : EXCLUSION_FRAGMENT_SHADER_2D;
                break;
            default:
                LogDebug.e(TAG, "configFrgmentShader() error! Unsupported mode: " + blendMode);
                return false;
        }
        return true;
    }

}
