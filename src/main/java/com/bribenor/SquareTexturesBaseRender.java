/*
 * Draws the texture of the first source surface onto the target surface through a filter group.
 * Optional pre-filters run first into up to two offscreen framebuffers used in turn, and the main
 * filter then draws the last result as a quad. The constructor builds the quad buffers and the
 * group. onConfigGLResource sizes the framebuffers from source 0 and adds a default filter when
 * needed, and onInitGLResource initialises the group and framebuffers and caches the main filter's
 * matrix uniform locations. Each frame, preDrawTargetSurface runs the pre-filters, then
 * onDrawTargetSurface builds the vertex matrix and draws, either from the explicit
 * size/rotation/anchor or from display mode, angle and mirroring.
 */
package com.bribenor;

import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;
import com.bribenor.BaseFilter.BaseFilterGroup;
import com.bribenor.BaseFilter.MutilInputBaseFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SquareTexturesBaseRender extends BaseRender
        implements BaseFilter.BaseFilterListener {
    private static final String TAG = "BaseRender.SquareTexturesBaseRender";

    /**
     * Never null after construction: a null group passed to the constructor is replaced by an
     * empty one.
     */
    protected BaseFilterGroup mBaseFilterGroup;

    /**
     * Null when the group has no pre-filters, otherwise one or two framebuffers; pre-filter i
     * writes into entry i % 2, so the outputs alternate between them.
     */
    protected FramebufferCore[] mPreFramebuffers;
    /**
     * Divisor applied to source 0's size for the pre-filter framebuffers, at least 1; e.g. a
     * 1280x720 source with scale 2 gives 640x360 framebuffers.
     */
    protected int mPreFramebufferScale;
    protected int mPreFramebufferWidth;
    protected int mPreFramebufferHeight;

    /**
     * Identity matrix uploaded as both vertex and texture matrix of every pre-filter, so they draw
     * the full quad untransformed.
     */
    protected float[] mIdentityMatrix = new float[16];
    protected float[] mVertexMatrix = new float[16];
    protected float[] mTextureMatrix = new float[16];
    /**
     * Uniform locations of the main filter, cached in onInitGLResource; -1 means the shader lacks
     * that uniform and the matching matrix upload is skipped.
     */
    protected int mVertexMatrixLocation;
    protected int mTextureMatrixLocation;

    /**
     * Quad corners (1,-1), (-1,-1), (1,1), (-1,1), paired in the same order with texture
     * coordinates (1,0), (0,0), (1,1), (0,1), so each texture corner lands on the matching quad
     * corner.
     */
    protected FloatBuffer mPosition;
    protected FloatBuffer mTextureCoordinate;
    /**
     * Texture the next draw samples: starts each frame as source 0's texture and is replaced by
     * each pre-filter's framebuffer texture.
     */
    protected int mCurrentTextureId;

    protected BaseGLUtils.BlendSrcType mBlendSrcType;

    /**
     * 输出渲染目标的宽度
     */
    private int mWidth = 0;
    /**
     * 输出渲染目标的高度
     */
    private int mHeight = 0;
    /**
     * 输出渲染目标的旋转角度
     */
    private float mRotate = 0f;
    /**
     * 输出渲染目标的锚点x坐标
     */
    private int mAnchorX = 0;
    /**
     * 输出渲染目标的锚点y坐标
     */
    private int mAnchorY = 0;

    /**
     * The first 16 floats hold the step matrix and the last 16 a copy of the current vertex
     * matrix, so multiplyMM never reads from the array it writes into.
     */
    private final float[] mTempMatrix = new float[16 * 2];//临时矩阵用于根据宽高、旋转角度、锚点生成输出矩阵

    /**
     * Clamping the scale to at least 1 keeps the framebuffer size division from using zero or a
     * negative value.
     */
    public SquareTexturesBaseRender(BaseFilterGroup baseFilterGroup,
                                    int preFramebufferScale) {
        // 4 vertices x 2 floats x 4 bytes = 32 bytes; native byte order is needed for GL to read
        // the direct buffer correctly.
        mPosition = ByteBuffer.allocateDirect(4 * 2 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mPosition.put(new float[]{
                1F, -1F,
                -1F, -1F,
                1F, 1F,
                -1F, 1F,
        });
        // Rewind so readers start at the first vertex instead of the end of the written data.
        mPosition.position(0);

        mTextureCoordinate = ByteBuffer.allocateDirect(4 * 2 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mTextureCoordinate.put(new float[]{
                1F, 0F,
                0F, 0F,
                1F, 1F,
                0F, 1F,
        });
        mTextureCoordinate.position(0);

        if (null != baseFilterGroup) {
            mBaseFilterGroup = baseFilterGroup;
        } else {
            mBaseFilterGroup = new BaseFilterGroup();
        }

        mPreFramebufferScale = Math.max(preFramebufferScale, 1);

        Matrix.setIdentityM(mIdentityMatrix, 0);
    }

    public SquareTexturesBaseRender() {
        this(null, 1);
    }

    public SquareTexturesBaseRender(BaseFilterGroup baseFilterGroup) {
        this(baseFilterGroup, 1);
    }

    /**
     * The filter is added to the freshly created empty group.
     */
    public SquareTexturesBaseRender(BaseFilter baseFilter) {
        this();

        mBaseFilterGroup.addBaseFilter(baseFilter);
    }

    /**
     * 设置锚点
     */
    public int setAnchorOnTarget(int anchorX, int anchorY) {
        // Like the other on-target setters, refuses with -1 off the work thread and leaves the
        // state unchanged; an anchor equal to the target's centre adds no translation in
        // onDrawTargetSurface.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setAnchorOnTarget() error! "
                    + "(getWorkThread() != Thread.currentThread())");
            return -1;
        }

        mAnchorX = anchorX;
        mAnchorY = anchorY;
        return 0;
    }

    /**
     * 设置渲染输出区域宽高
     */
    public int setSizeOnTarget(int width, int height) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setSizeOnTarget() error! "
                    + "(getWorkThread() != Thread.currentThread())");
            return -1;
        }
        // A width or height of 0 makes onDrawTargetSurface use the display-mode path instead of
        // the explicit size.
        mWidth = width;
        mHeight = height;
        return 0;
    }

    /**
     * 设置渲染角度
     */
    public int setRotateOnTarget(float rotate) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setRotateOnTarget() error! "
                    + "(getWorkThread() != Thread.currentThread())");
            return -1;
        }

        mRotate = rotate;
        return 0;
    }

    public int setViewport(int x, int y, int width, int height) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setRotateOnTarget() error! "
                    + "(getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // Negative sizes are clamped to 0; unlike the DisplayMode overload, this writes the base
        // viewport fields directly and does not notify the filter group.
        width = Math.max(0, width);
        height = Math.max(0, height);

        mViewportX = x;
        mViewportY = y;
        mViewportWidth = width;
        mViewportHeight = height;
        return 0;
    }

    @Override
    public int init(BaseModel[] models, SourceBaseSurface[] sources,
                    BaseSurface target, boolean includeSourceBlend) {
        if (super.init(models, sources, target, includeSourceBlend) < 0) {
            return -1;
        }

        // Source blending defaults to ONE and is taken from source 0 only when includeSourceBlend
        // is set; the main filter gets it together with the transparency flag.
        mBlendSrcType = BaseGLUtils.BlendSrcType.BLEND_SRC_ONE;
        if (includeSourceBlend) {
            mBlendSrcType = mSourceBaseSurfaces[0].getBlendSrcType();
        }
        mBaseFilterGroup.getMainBaseFilter()
                .setTransparent(mTransparent, mBlendSrcType);
        return 0;
    }

    @Override
    public int setViewport(DisplayMode mode, int x, int y, int width, int height) {
        // The group is told the source size only after the base class accepts the new viewport.
        int ret = super.setViewport(mode, x, y, width, height);
        if (ret == 0) {
            onOutputSizeChanged();
        }
        return ret;
    }

    @Override
    public int setAngle(int angle) {
        int ret = super.setAngle(angle);
        if (ret == 0) {
            onOutputSizeChanged();
        }
        return ret;
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        if (null == sources || sources.length < 1 || null == sources[0]) {
            LogDebug.e(TAG, "onConfigGLResource() error! "
                    + "(sources == null || sources.length < 1 || sources[0] == null)");
            return -1;
        }

        // Capped at two because pre-filters alternate between two framebuffers however many there
        // are.
        int preFramebufferCount = Math.min(mBaseFilterGroup.getPreBaseFiltersSize(), 2);
        if (preFramebufferCount > 0) {
            mPreFramebuffers = new FramebufferCore[preFramebufferCount];
            for (int i = 0; i < preFramebufferCount; i++) {
                mPreFramebuffers[i] = new FramebufferCore();
            }
            // Integer division truncates, e.g. a width of 1281 with scale 2 gives 640.
            mPreFramebufferWidth = sources[0].getSurfaceWidth()
                    / mPreFramebufferScale;
            mPreFramebufferHeight = sources[0].getSurfaceHeight()
                    / mPreFramebufferScale;
        }

        // A default filter for source 0's texture type is added only for a single source; with
        // several sources a main filter must already exist or configuration fails with -1.
        if (null == mBaseFilterGroup.getMainBaseFilter()
                && sources.length == 1) {
            mBaseFilterGroup.addBaseFilter(new BaseFilter(
                    sources[0].getTextureType()));
        }
        if (null == mBaseFilterGroup.getMainBaseFilter()) {
            LogDebug.e(TAG, "onConfigGLResource() error! "
                    + "(mBaseFilterGroup.getMainBaseFilter() == null)");
            return -1;
        }
        return 0;
    }

    @Override
    protected void onInitGLResource() {
        // Already-initialised groups return early so repeated calls do not recreate GL resources.
        if (mBaseFilterGroup.isInitialized()) {
            return;
        }
        int ret;
        ret = mBaseFilterGroup.init(this);
        if (ret < 0) {
            return;
        }

        for (int i = 0; i < mBaseFilterGroup.getPreBaseFiltersSize(); i++) {
            BaseFilter baseFilter = mBaseFilterGroup.getPreBaseFilter(i);
            baseFilter.setUniformMatrix4f(baseFilter.getVertexMatrixLocation(), mIdentityMatrix);
            baseFilter.setUniformMatrix4f(baseFilter.getTextureMatrixLocation(), mIdentityMatrix);
        }
        // Gives the group source 0's size before the first draw.
        onOutputSizeChanged();

        if (null != mPreFramebuffers) {
            for (FramebufferCore framebuffer : mPreFramebuffers) {
                if (null != framebuffer) {
                    ret = framebuffer.init(mPreFramebufferWidth,
                            mPreFramebufferHeight);
                    // GL resources are created only for framebuffers whose init succeeded.
                    if (ret == 0) {
                        framebuffer.initGLResource();
                    }
                }
            }
        }

        mVertexMatrixLocation
                = mBaseFilterGroup.getMainBaseFilter().getVertexMatrixLocation();
        mTextureMatrixLocation
                = mBaseFilterGroup.getMainBaseFilter().getTextureMatrixLocation();
    }

    @Override
    protected void onReleaseGLResource() {
        if (null != mPreFramebuffers) {
            for (FramebufferCore framebuffer : mPreFramebuffers) {
                if (null != framebuffer) {
                    framebuffer.release();
                }
            }
        }
        if (mBaseFilterGroup.isInitialized()) {
            mBaseFilterGroup.release();
        }
    }

    @Override
    protected boolean isGLResourceInited() {
        return mBaseFilterGroup.isInitialized();
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {
        // Only a size change of source 0 resizes the pre-filter framebuffers, matching how they
        // were sized in onConfigGLResource.
        if (null != mPreFramebuffers) {
            if (source == mSourceBaseSurfaces[0]) {
                mPreFramebufferWidth = mSourceBaseSurfaces[0].getSurfaceWidth()
                        / mPreFramebufferScale;
                mPreFramebufferHeight = mSourceBaseSurfaces[0].getSurfaceHeight()
                        / mPreFramebufferScale;
                for (FramebufferCore framebuffer : mPreFramebuffers) {
                    if (null != framebuffer) {
                        framebuffer.setFramebufferSize(mPreFramebufferWidth,
                                mPreFramebufferHeight);
                    }
                }
            }
        }
    }

    /**
     * 预渲染Buffer
     */
    @Override
    protected void preDrawTargetSurface() {
        mCurrentTextureId = mSourceBaseSurfaces[0].getTextureID();

        // Pending group tasks run before any filter draws this frame.
        mBaseFilterGroup.runPendingOnDrawTasks();

        int size = mBaseFilterGroup.getPreBaseFiltersSize();
        if (size > 0) {
            // The current binding is saved and restored afterwards so the main filter draws into
            // the target, not into the last pre-filter framebuffer.
            int preFramebufferBindID = BaseGLUtils.getBindingFramebuffer();
            BaseGLUtils.viewport(0, 0, mPreFramebufferWidth,
                    mPreFramebufferHeight);
            for (int i = 0; i < size; i++) {
                BaseFilter baseFilter = mBaseFilterGroup.getPreBaseFilter(i);
                // Alternates targets: with three pre-filters, filter 0 writes fb0, filter 1 reads
                // fb0 and writes fb1, filter 2 reads fb1 and writes fb0.
                FramebufferCore framebuffer = mPreFramebuffers[i % 2];

                BaseGLUtils.bindFramebuffer(framebuffer.getFramebufferID());
                baseFilter.onDraw(mCurrentTextureId, mPosition, mTextureCoordinate);

                mCurrentTextureId = framebuffer.getTextureID();
            }
            BaseGLUtils.bindFramebuffer(preFramebufferBindID);
        }
    }

    /**
     * 输出显示到Buffer
     */
    @Override
    protected void onDrawTargetSurface() {
        // Explicit path maps the quad to pixels, rotates, moves it to the anchor, then converts to
        // clip space. Example: target 1000x500, size 200x100, anchor (500,250): scale gives
        // corners at ±100,±50 px, anchor offset is 0, and scaling by 2/1000, 2/500 gives ±0.2 in
        // both axes.
        if (mVertexMatrixLocation != -1) {
            if (mWidth != 0 && mHeight != 0) {
                final int surfaceWidth = mTargetBaseSurface.getSurfaceWidth();
                final int surfaceHeight = mTargetBaseSurface.getSurfaceHeight();
                BaseGLUtils.viewport(0, 0, surfaceWidth, surfaceHeight);

                Matrix.setIdentityM(mVertexMatrix, 0);
                // Half the size is used because the quad spans -1..1, i.e. two units per axis.
                Matrix.scaleM(mVertexMatrix, 0, mWidth / 2f, mHeight / 2f, 1f);
                if (mRotate != 0f) {
                    // Rotation (degrees, about z) is multiplied on the left, so it applies after
                    // the size scaling.
                    System.arraycopy(mVertexMatrix, 0, mTempMatrix, 16, 16);
                    Matrix.setRotateM(mTempMatrix, 0, mRotate, 0f, 0f, 1f);
                    Matrix.multiplyMM(mVertexMatrix, 0, mTempMatrix, 0,
                            mTempMatrix, 16);
                }
                // Offset of the anchor from the target's centre in pixels; translation happens in
                // pixel space before the clip-space scale.
                final float anchorX = mAnchorX - surfaceWidth / 2f;
                final float anchorY = mAnchorY - surfaceHeight / 2f;
                if (anchorX != 0f || anchorY != 0f) {
                    System.arraycopy(mVertexMatrix, 0, mTempMatrix, 16, 16);
                    Matrix.setIdentityM(mTempMatrix, 0);
                    Matrix.translateM(mTempMatrix, 0, anchorX, anchorY, 0f);
                    Matrix.multiplyMM(mVertexMatrix, 0, mTempMatrix, 0,
                            mTempMatrix, 16);
                }
                System.arraycopy(mVertexMatrix, 0, mTempMatrix, 16, 16);
                Matrix.setIdentityM(mTempMatrix, 0);
                // Converts pixels to clip space, where the target spans 2 units per axis.
                Matrix.scaleM(mTempMatrix, 0, 2f / surfaceWidth, 2f / surfaceHeight, 1f);
                Matrix.multiplyMM(mVertexMatrix, 0, mTempMatrix, 0,
                        mTempMatrix, 16);
            } else {
                // Display-mode path: mirroring negates the x scale of the identity matrix.
                Matrix.setIdentityM(mVertexMatrix, 0);
                if (getMirrored()) {
                    mVertexMatrix[0] = -1f;
                }

                // Rotation by mAngle degrees about z is applied after the mirror.
                if (mAngle != 0) {
                    float[] rotateMatrix = new float[16];
                    Matrix.setRotateM(rotateMatrix, 0, mAngle, 0f, 0f, 1f);
                    System.arraycopy(mVertexMatrix, 0, mTempMatrix, 16, 16);
                    Matrix.multiplyMM(mVertexMatrix, 0, rotateMatrix, 0,
                            mTempMatrix, 16);
                }

                int surfaceWidth, surfaceHeight;
                // For 90 and 270 degrees the source width and height are swapped, so the fit
                // computed against the viewport uses the rotated shape.
                if (mAngle == 0 || mAngle == 180) {
                    surfaceWidth = mSourceBaseSurfaces[0].getSurfaceWidth();
                    surfaceHeight = mSourceBaseSurfaces[0].getSurfaceHeight();
                } else {
                    surfaceWidth = mSourceBaseSurfaces[0].getSurfaceHeight();
                    surfaceHeight = mSourceBaseSurfaces[0].getSurfaceWidth();
                }
                multiply2DScaleMatrix(mDisplayMode, mViewportWidth, mViewportHeight,
                        surfaceWidth, surfaceHeight, mVertexMatrix);
            }

            // Indices 1, 5, 9 and 13 form the y output row of the column-major matrix; negating
            // them flips the result vertically, translation included.
            if (isVerticalFlip()) {
                mVertexMatrix[0 * 4 + 1] = -mVertexMatrix[0 * 4 + 1];
                mVertexMatrix[1 * 4 + 1] = -mVertexMatrix[1 * 4 + 1];
                mVertexMatrix[2 * 4 + 1] = -mVertexMatrix[2 * 4 + 1];
                mVertexMatrix[3 * 4 + 1] = -mVertexMatrix[3 * 4 + 1];
            }
            mBaseFilterGroup.getMainBaseFilter()
                    .setUniformMatrix4f(mVertexMatrixLocation, mVertexMatrix);
        }
        if (mTextureMatrixLocation != -1) {
            getTextureMatrix();
            mBaseFilterGroup.getMainBaseFilter()
                    .setUniformMatrix4f(mTextureMatrixLocation, mTextureMatrix);
        }
        mBaseFilterGroup.getMainBaseFilter().onDraw(mCurrentTextureId, mPosition,
                mTextureCoordinate);
    }

    /**
     * When the source cannot provide a texture matrix (negative result), identity is used instead.
     */
    protected void getTextureMatrix() {
        int ret = mSourceBaseSurfaces[0].getTextureMatrix(mTextureMatrix);
        if (ret < 0) {
            Matrix.setIdentityM(mTextureMatrix, 0);
        }
    }

    /**
     * The group always receives source 0's size, not the viewport's.
     */
    private void onOutputSizeChanged() {
        mBaseFilterGroup.onOutputSizeChanged(mSourceBaseSurfaces[0].getSurfaceWidth(),
                mSourceBaseSurfaces[0].getSurfaceHeight());
    }

    // Implement BaseFilterListener
    @Override
    public void onSetAttribTextureCoordinate(MutilInputBaseFilter baseFilter,
                                             int textureID) {
        baseFilter.setAttribTextureCoordinate(textureID, mTextureCoordinate);
    }

    @Override
    public void onSetUniformTexture(MutilInputBaseFilter baseFilter,
                                    int textureID) {
        // textureID n reads source n-1, e.g. textureID 1 binds source 0's texture.
        baseFilter.setUniformTexture(textureID, mSourceBaseSurfaces[textureID - 1]
                .getTextureID());
    }

    @Override
    public int onGetSourceWidth(int index) {
        // The index goes straight into the source array with no range check.
        return mSourceBaseSurfaces[index].getSurfaceWidth();
    }

    @Override
    public int onGetSourceHeight(int index) {
        return mSourceBaseSurfaces[index].getSurfaceHeight();
    }
}
