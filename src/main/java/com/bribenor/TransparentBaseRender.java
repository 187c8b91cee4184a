package com.bribenor;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws its one source over the target with the source's own alpha, scaled by setAlpha (1 is
 * as is, 0 is invisible), fitted to the viewport by the display mode.
 */
public class TransparentBaseRender extends BaseRender {

    private static final String TAG = "BaseRender.TransparentBaseRender";

    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 vertexMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = vertexMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
            "}";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform float alpha;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputTexture, textureCoordinate) * alpha;\n" +
            "}";

    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputTexture;\n" +
            "uniform float alpha;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputTexture, textureCoordinate) * alpha;\n" +
            "}";

    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE_COORDINATES = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer mPositions = floatBuffer(POSITIONS);
    private final FloatBuffer mTextureCoordinates = floatBuffer(TEXTURE_COORDINATES);
    private final float[] mVertexMatrix = new float[16];
    private final float[] mTextureMatrix = new float[16];

    private BaseGLUtils.TextureType mTextureType;
    private int mProgram;
    private int mPositionLocation, mTextureCoordinateLocation;
    private int mVertexMatrixLocation, mTextureMatrixLocation, mTextureLocation, mAlphaLocation;
    private float mAlpha = 1.0f;

    /** The alpha the source is drawn with, 0..1; values outside are clamped. */
    public void setAlpha(float alpha) {
        mAlpha = Math.max(0f, Math.min(1f, alpha));
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sourceBaseSurfaces) {
        if (sourceBaseSurfaces == null || sourceBaseSurfaces.length != 1) {
            LogDebug.e(TAG, "onConfigGLResource() error! (one source is needed)");
            return -1;
        }
        mTextureType = sourceBaseSurfaces[0].getTextureType();
        return 0;
    }

    @Override
    protected void onInitGLResource() {
        if (mProgram != 0) {
            return;
        }
        String fragment = mTextureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D;
        mProgram = BaseGLUtils.createProgram(VERTEX_SHADER, fragment);
        mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, "position");
        mTextureCoordinateLocation = BaseGLUtils.getAttribLocation(mProgram, "inputTextureCoordinate");
        mVertexMatrixLocation = BaseGLUtils.getUniformLocation(mProgram, "vertexMatrix");
        mTextureMatrixLocation = BaseGLUtils.getUniformLocation(mProgram, "textureMatrix");
        mTextureLocation = BaseGLUtils.getUniformLocation(mProgram, "inputTexture");
        mAlphaLocation = BaseGLUtils.getUniformLocation(mProgram, "alpha");
    }

    @Override
    protected boolean isGLResourceInited() {
        return mProgram != 0;
    }

    @Override
    protected void preDrawTargetSurface() {
    }

    @Override
    protected void onDrawTargetSurface() {
        SourceBaseSurface source = mSourceBaseSurfaces[0];
        BaseGLUtils.useProgram(mProgram);

        Matrix.setIdentityM(mVertexMatrix, 0);
        if (mAngle != 0) {
            Matrix.rotateM(mVertexMatrix, 0, mAngle, 0f, 0f, 1f);
        }
        boolean sideways = mAngle == 90 || mAngle == 270;
        multiply2DScaleMatrix(mDisplayMode, mViewportWidth, mViewportHeight,
                sideways ? source.getSurfaceHeight() : source.getSurfaceWidth(),
                sideways ? source.getSurfaceWidth() : source.getSurfaceHeight(), mVertexMatrix);
        if (source.getTextureMatrix(mTextureMatrix) < 0) {
            Matrix.setIdentityM(mTextureMatrix, 0);
        }

        BaseGLUtils.uniformMatrix4fv(mVertexMatrixLocation, mVertexMatrix);
        BaseGLUtils.uniformMatrix4fv(mTextureMatrixLocation, mTextureMatrix);
        BaseGLUtils.uniform1f(mAlphaLocation, mAlpha);
        BaseGLUtils.uniformTexture(mTextureLocation, 0, mTextureType, source.getTextureID());
        BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, mPositions);
        BaseGLUtils.vertexAttribPointer(mTextureCoordinateLocation, 2, mTextureCoordinates);
        // The source's alpha is premultiplied by the shader, so it blends as one-minus-source-alpha.
        BaseGLUtils.drawArrays(true, BaseGLUtils.BlendSrcType.BLEND_SRC_ONE, 4);
        GLES20.glBindTexture(mTextureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    protected void onReleaseGLResource() {
        if (mProgram != 0) {
            BaseGLUtils.deleteProgram(mProgram);
            mProgram = 0;
        }
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
    }
}
