/*
 * Draws a texture cropped to a circle and paints everything outside it opaque white. The
 * constructor picks a 2D or external-OES shader and stores a ratio. onInit resolves the uniform
 * and uploads the stored ratio, and setHeightWidthRatio can change it later. The shader multiplies
 * y by that ratio, so when the ratio equals the height over the width, equal distances on both
 * axes cover equal pixels and the shape stays round.
 */
package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * Circle filter
 */
public class CircleFilter extends BaseFilter {
    
    /**
     * Distance from the center is measured with y scaled by heightWidthRatio. step(0.49, d) is 1
     * at 0.49 or beyond, so mix picks white there and the texel inside, a hard edge with no
     * blending. With ratio 2, the point (0.5, 0.75) scales to (0.5, 1.5), lies 0.5 from the center
     * (0.5, 1.0), and turns white.
     */
    protected static final String CIRCLE_FRAGMENT_SHADER_2D =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float heightWidthRatio;\n" +
            "void main() {\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp vec4 background = vec4(1.0, 1.0, 1.0, 1.0);\n" +
            "    highp float distance = distance(vec2(textureCoordinate.x, textureCoordinate.y * heightWidthRatio), vec2(0.5, 0.5 * heightWidthRatio));\n" +
            "    highp float factor = step(0.49, distance);\n" +
            "    gl_FragColor = mix(textureColor, background, factor);\n" +
            "}";
    
    /**
     * Identical logic for external OES textures, differing only in the extension line and sampler
     * type; change both strings together.
     */
    protected static final String CIRCLE_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform highp float heightWidthRatio;\n" +
            "void main() {\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp vec4 background = vec4(1.0, 1.0, 1.0, 1.0);\n" +
            "    highp float distance = distance(vec2(textureCoordinate.x, textureCoordinate.y * heightWidthRatio), vec2(0.5, 0.5 * heightWidthRatio));\n" +
            "    highp float factor = step(0.49, distance);\n" +
            "    gl_FragColor = mix(textureColor, background, factor);\n" +
            "}";

    /**
     * The location is set in onInit; the ratio field holds the value to upload at that point.
     */
    private int mHeightWidthRatioLocation;
    private float mHeightWidthRatio;

    /**
     * Defaults the ratio to 1, which keeps the circle round on square output.
     */
    public CircleFilter(BaseGLUtils.TextureType textureType) {
        this(textureType, 1.0f);
    }

    public CircleFilter(BaseGLUtils.TextureType textureType, float heightWidthRatio) {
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
                    CIRCLE_FRAGMENT_SHADER_OES);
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
                    CIRCLE_FRAGMENT_SHADER_2D);
        }
        // Only stored here, because the uniform location is not known until onInit.
        mHeightWidthRatio = heightWidthRatio;
    }

    @Override
    public void onInit() {
        super.onInit();
        mHeightWidthRatioLocation = this.getLocationOfUniform("heightWidthRatio");
        // Uploads the stored ratio once the location is known, whether it came from the
        // constructor or from an earlier setHeightWidthRatio call.
        this.setHeightWidthRatio(mHeightWidthRatio);
    }

    /**
     * Stores the ratio as well as uploading it, so a value set before onInit is the one onInit
     * uploads.
     */
    public void setHeightWidthRatio(float heightWidthRatio) {
        mHeightWidthRatio = heightWidthRatio;
        this.setFloat(mHeightWidthRatioLocation, mHeightWidthRatio);
    }
}
