package com.bribenor.BaseFilter;

import android.graphics.PointF;

/**
 * Darkens a 2D texture towards a colour with the distance from a centre (texture coordinates):
 * none inside the start distance, fully the colour beyond the end distance.
 */
public class GPUImageVignetteFilter extends BaseFilter {
    private static final String VIGNETTE_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec2 vignetteCenter;\n" +
            "uniform lowp vec3 vignetteColor;\n" +
            "uniform highp float vignetteStart;\n" +
            "uniform highp float vignetteEnd;\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float d = distance(textureCoordinate, vec2(vignetteCenter.x, vignetteCenter.y));\n" +
            "    lowp float percent = smoothstep(vignetteStart, vignetteEnd, d);\n" +
            "    gl_FragColor = vec4(mix(textureColor.rgb, vignetteColor, percent), textureColor.a);\n" +
            "}";

    private final PointF mVignetteCenter;
    private final float[] mVignetteColor;
    private float mVignetteStart;
    private final float mVignetteEnd;
    private int mVignetteStartLocation;

    public GPUImageVignetteFilter(PointF vignetteCenter, float[] vignetteColor, float vignetteStart, float vignetteEnd) {
        super(MATRIX_VERTEX_SHADER, VIGNETTE_FRAGMENT_SHADER);
        mVignetteCenter = vignetteCenter;
        mVignetteColor = vignetteColor;
        mVignetteStart = vignetteStart;
        mVignetteEnd = vignetteEnd;
    }

    @Override
    public void onInit() {
        super.onInit();
        setPoint(getLocationOfUniform("vignetteCenter"), mVignetteCenter);
        setFloatVec3(getLocationOfUniform("vignetteColor"), mVignetteColor);
        setFloat(getLocationOfUniform("vignetteEnd"), mVignetteEnd);
        mVignetteStartLocation = getLocationOfUniform("vignetteStart");
        setVignetteStart(mVignetteStart);
    }

    public void setVignetteStart(float vignetteStart) {
        mVignetteStart = vignetteStart;
        setFloat(mVignetteStartLocation, mVignetteStart);
    }
}
