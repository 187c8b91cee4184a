/*
 * Blurs a source texture by drawing it through a filter chain at one eighth of the view size, then
 * drawing the last chain result back at full view size. init builds the group (a pass-through
 * filter matching the source texture type, then the Gaussian blur filter), two scratch
 * framebuffers and, optionally, one framebuffer name. release frees all of these, and init calls
 * it first when already set up. The five-argument onDraw renders into whatever framebuffer is
 * bound. The four-argument onDraw first attaches a destination texture to its own framebuffer, so
 * it needs init with useFBO set.
 */
package com.bribenor;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;
import com.bribenor.BaseFilter.BaseFilterGroup;
import com.bribenor.BaseFilter.GPUImageGaussianBlurFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** 高斯模糊 */
public class GaussianBlurRender {
    private static final String TAG = "BaseRender.GaussianBlurRender";

    private BaseFilterGroup mBaseFilterGroup;
    private GPUImageGaussianBlurFilter mBlurFilter;

    /** 变换矩阵单位矩阵 */
    private final float[] mIdentityMatrix = new float[16];

    /** 原图尺寸与模糊处理尺寸的比值 */
    private final int PRE_SIZE_SCALE = 8;
    /**
     * Two scratch render targets used in turn by the reduced-size passes; each gets its size only
     * at draw time.
     */
    private FramebufferCore[] mPreFramebuffers;

    /** FBO ID */
    private int[] mFramebuffers;

    private final FloatBuffer mPosition;
    private final FloatBuffer mTextureCoordinate;

    public GaussianBlurRender() {
        // Eight floats, two per corner, take 8 * 32 / 8 = 32 bytes; native byte order lets GL read
        // the direct buffer as written.
        mPosition = ByteBuffer.allocateDirect(8 * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Full clip-space quad corners in the order bottom-right, bottom-left, top-right,
        // top-left; the texture coordinates below use the same corner order, so the image is not
        // flipped.
        mPosition.put(new float[] { 1.0f, -1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f });
        ((Buffer) mPosition).position(0);

        mTextureCoordinate = ByteBuffer.allocateDirect(8 * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mTextureCoordinate.put(new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f });
        ((Buffer) mTextureCoordinate).position(0);

        // 变换矩阵初始化为单位矩阵
        Matrix.setIdentityM(mIdentityMatrix, 0);
    }

    public int init(boolean isTextureExternalOES) {
        return init(isTextureExternalOES, false);
    }

    public int init(boolean isTextureExternalOES, boolean useFBO) {
        // Re-initialising frees the previous group and framebuffers first, so repeated init calls
        // do not leak GL objects.
        if (mBaseFilterGroup != null) {
            release();
        }

        mBaseFilterGroup = new BaseFilterGroup();

        BaseFilter defaultBaseFilter = new BaseFilter(
                isTextureExternalOES ? BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES : BaseGLUtils.TextureType.TEXTURE_2D
        );
        mBaseFilterGroup.addBaseFilter(defaultBaseFilter);

        // Kept in its own field as well as in the group so setBlurSize can reach it later.
        mBlurFilter = new GPUImageGaussianBlurFilter(10.0f, 3, null);
        mBaseFilterGroup.addBaseFilter(mBlurFilter);

        // BaseFilterGroup init
        int ret = mBaseFilterGroup.init(null);
        // On failure everything built so far is released, leaving the object as if never
        // initialised.
        if (ret < 0) {
            release();
            return -1;
        }

        mPreFramebuffers = new FramebufferCore[2];
        mPreFramebuffers[0] = new FramebufferCore();
        mPreFramebuffers[1] = new FramebufferCore();
        for (FramebufferCore framebuffer : mPreFramebuffers) {
            // Created with zero size; onDraw sets the real size from the view before each frame.
            framebuffer.init(0, 0);
            framebuffer.initGLResource();
        }

        if (useFBO) {
            mFramebuffers = new int[1];
            GLES20.glGenFramebuffers(1, mFramebuffers, 0);
            BaseGLUtils.checkGLError("glGenFramebuffers()");
        }

        return 0;
    }

    public void release() {
        // FBO ID
        if (mFramebuffers != null) {
            GLES20.glDeleteFramebuffers(mFramebuffers.length, mFramebuffers, 0);
            BaseGLUtils.checkGLError("glDeleteFramebuffers()");
            mFramebuffers = null;
        }

        if (mPreFramebuffers != null) {
            for (FramebufferCore preFramebufferCore : mPreFramebuffers) {
                if (preFramebufferCore != null) {
                    preFramebufferCore.release();
                }
            }
            mPreFramebuffers = null;
        }

        if (mBaseFilterGroup != null) {
            mBaseFilterGroup.release();
            mBaseFilterGroup = null;
        }

        // Cleared so setBlurSize becomes a no-op after release.
        mBlurFilter = null;
    }

    /**
     * Blurs textureSrcID into textureDstID at viewWidth x viewHeight. It returns -1 on bad
     * arguments or when init was not asked for a framebuffer, and throws if the framebuffer with
     * the destination attached is incomplete.
     */
    public int onDraw(int textureSrcID, int textureDstID, int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            LogDebug.e(TAG, "onDraw() error! (dstWidth <= 0 || dstHeight <= 0)");
            return -1;
        }
        // Texture name 0 is GL's "no texture", so only positive IDs are accepted.
        if (textureSrcID <= 0 || textureDstID <= 0) {
            LogDebug.e(TAG, "onDraw() error! (srcTextureId <= 0 || dstTextureId <= 0)");
            return -1;
        }
        if (mFramebuffers == null) {
            LogDebug.e(TAG, "onDraw() error! (mFramebuffers == null)");
            return -1;
        }

        // The caller's framebuffer binding is read here and restored at the end, so this call
        // leaves the binding as it found it.
        final int[] oldFbos = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFbos, 0);

        // 配置 FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        BaseGLUtils.checkGLError("glBindFramebuffer()");
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                textureDstID, 0);
        BaseGLUtils.checkGLError("glFramebufferTexture2D()");
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        BaseGLUtils.checkGLError("glCheckFramebufferStatus()");

        int ret;

        if (status == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            // Null matrices make the inner draw use identity transforms.
            ret = onDraw(null, textureSrcID, null, viewWidth, viewHeight);
        } else {
            throw new RuntimeException("glCheckFramebufferStatus, status: " + status);
        }
        // 恢复原来绑定的 FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFbos[0]);
        BaseGLUtils.checkGLError("glBindFramebuffer(0)");

        return ret;
    }

    /**
     * Draws into the framebuffer bound by the caller. vertexMatrix and textureMatrix may be null,
     * meaning identity, and only the first filter receives them.
     */
    public int onDraw(float[] vertexMatrix, int textureSrcID, float[] textureMatrix, int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            LogDebug.e(TAG, "onDraw() error! (dstWidth <= 0 || dstHeight <= 0)");
            return -1;
        }
        if (textureSrcID <= 0 || mBaseFilterGroup == null) {
            LogDebug.e(TAG, "onDraw() error! (textureId <= 0 || mBaseFilterGroup == null)");
            return -1;
        }

        // 压缩画面后再进行高斯模糊，减少高斯模糊的计算量
        int preWidth = viewWidth / PRE_SIZE_SCALE;
        int preHeight = viewHeight / PRE_SIZE_SCALE;
        for (FramebufferCore preFramebufferCore : mPreFramebuffers) {
            preFramebufferCore.setFramebufferSize(preWidth, preHeight);
        }

        // The filters are told the full view size even though the reduced passes draw into smaller
        // targets.
        mBaseFilterGroup.onOutputSizeChanged(viewWidth, viewHeight);

        // 给第一个BaseFilter配置顶点坐标变换矩阵 和 纹理坐标变换矩阵
        BaseFilter firstFilter = mBaseFilterGroup.getPreBaseFilter(0);
        // 配置顶点坐标变换矩阵
        if (vertexMatrix == null) {
            vertexMatrix = mIdentityMatrix;
        }
        firstFilter.setUniformMatrix4f(firstFilter.getVertexMatrixLocation(), vertexMatrix);
        // 配置纹理坐标变换矩阵
        if (textureMatrix == null) {
            textureMatrix = mIdentityMatrix;
        }
        firstFilter.setUniformMatrix4f(firstFilter.getTextureMatrixLocation(), textureMatrix);

        // 保存当前绑定的 FBO
        int oldFramebufferID = BaseGLUtils.getBindingFramebuffer();

        // 为高斯模糊设置压缩过的尺寸
        BaseGLUtils.viewport(0, 0, preWidth, preHeight);
        // 绘制预处理
        for (int i = 0; i < mBaseFilterGroup.getPreBaseFiltersSize(); i++) {
            BaseFilter preBaseFilter = mBaseFilterGroup.getPreBaseFilter(i);

            // Pass i writes into scratch target i % 2 while reading the texture the previous pass
            // wrote. With two pre passes, the source goes into target 0, target 0's texture into
            // target 1, and the main filter reads target 1's texture.
            FramebufferCore preFrameBufferCore = mPreFramebuffers[i % 2];
            BaseGLUtils.bindFramebuffer(preFrameBufferCore.getFramebufferID());
            preBaseFilter.onDraw(textureSrcID, mPosition, mTextureCoordinate);

            // Chains the passes: the next pass, or the main filter, samples what this pass just
            // drew.
            textureSrcID = preFrameBufferCore.getTextureID();
        }

        // 恢复原来绑定的 FBO
        BaseGLUtils.bindFramebuffer(oldFramebufferID);

        // 为最后的输出设置原来的尺寸
        BaseGLUtils.viewport(0, 0, viewWidth, viewHeight);
        // 绘制主要程序
        BaseFilter mainBaseFilter = mBaseFilterGroup.getMainBaseFilter();
        mainBaseFilter.onDraw(textureSrcID, mPosition, mTextureCoordinate);

        return 0;
    }

    /**
     * Has no effect before init or after release, when no blur filter exists.
     */
    public void setBlurSize(float size) {
        if (mBlurFilter != null) {
            mBlurFilter.setBlurSize(size);
        }
    }
}
