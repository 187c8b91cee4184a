/*
 * Abstract renderer that draws a set of source surfaces into one target surface through a
 * viewport, with display mode, rotation, mirroring, flips, visibility and an optional background
 * color. init ties the renderer to the calling thread, and release and each public setter refuse
 * to run on any other thread. Drawing happens in two steps. drawSourceSurfaces draws every source
 * and records a status. drawTargetSurface then draws only when that status is OK, GL resources
 * exist and the renderer is visible. Subclasses supply the GL resource lifecycle and the actual
 * draw through the abstract hooks at the end.
 */
package com.bribenor;

import android.opengl.Matrix;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;

import java.util.Arrays;

public abstract class BaseRender {

    private static final String TAG = "BaseRender.BaseRender";

    /**
     * Callback fired by targetSurfaceSizeChanged, and only while a listener is set.
     */
    public interface BaseRenderListener {

        void onTargetSurfaceSizeChanged();

    }

    public static final int ANGLE_0 = 0;
    public static final int ANGLE_90 = 90;
    public static final int ANGLE_180 = 180;
    public static final int ANGLE_270 = 270;

    /**
     * Codes returned and stored by drawSourceSurfaces; init starts at UNAVAILABLE, so nothing
     * reaches the target until a source pass fully succeeds.
     */
    public static final int DRAW_SOURCE_SURFACES_ERROR = -1;
    public static final int DRAW_SOURCE_SURFACES_OK = 0;
    public static final int DRAW_SOURCE_SURFACES_UNAVAILABLE = 1;

    public enum DisplayMode {
        FULL,//内容全屏显示
        CLIP,//保持宽高比, 填满全屏
        FIT,//保持宽高比, 中心显示, 不够的地方留空(left+right  or  top+bottom)
        /**
         * multiply2DScaleMatrix handles this and PORTRAIT in its default branch, which leaves the
         * scale at 1 just like FULL.
         */
        LANDSCAPE,
        PORTRAIT
    }

    /**
     * Shallow copies made by init; each stays null when the matching argument was null or empty.
     */
    protected BaseModel[] mBaseModels;
    protected SourceBaseSurface[] mSourceBaseSurfaces;
    protected BaseSurface mTargetBaseSurface;
    protected boolean mTransparent;

    protected DisplayMode mDisplayMode;
    protected int mViewportX;
    protected int mViewportY;
    protected int mViewportWidth;
    protected int mViewportHeight;
    /**
     * Set by init to ANGLE_0; setAngle only ever stores one of the four ANGLE_ constants.
     */
    protected int mAngle;
    private boolean mMirrored;
    private boolean mHorizontalFlip;
    private boolean mVerticalFlip;
    private boolean mVisible;

    private float mBackgroundRed;
    private float mBackgroundGreen;
    private float mBackgroundBlue;
    private float mBackgroundAlpha;
    private boolean mDrawBackgroundColor;

    /**
     * Last result of drawSourceSurfaces, read by drawTargetSurface to decide whether to draw.
     */
    protected int mDrawSourceSurfacesRet;

    /**
     * Thread that called init; non-null means initialized, and release resets it to null so init
     * can run again.
     */
    private Thread mWorkThread;

    private BaseRenderListener mListener;

    /**
     * Returns -1 without changing state when already initialized, when the target or its interface
     * is missing, or when onConfigGLResource returns a negative value; because that hook runs
     * before anything is stored, a failed init can simply be retried.
     */
    public int init(BaseModel[] baseModels, SourceBaseSurface[] sourceBaseSurfaces, BaseSurface targetBaseSurface, boolean transparent) {
        if (mWorkThread != null) {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            return -1;
        }

        if (targetBaseSurface == null || targetBaseSurface.getTargetBaseSurfaceInterface() == null) {
            LogDebug.e(TAG, "init() error! target == null || target.getTargetBaseSurfaceInterface() == null");
            return -1;
        }

        if (onConfigGLResource(sourceBaseSurfaces) < 0) {
            return -1;
        }

        mWorkThread = Thread.currentThread();

        if (baseModels != null && baseModels.length > 0) {
            mBaseModels = new BaseModel[baseModels.length];
            System.arraycopy(baseModels, 0, mBaseModels, 0, baseModels.length);
        }

        if (sourceBaseSurfaces != null && sourceBaseSurfaces.length > 0) {
            mSourceBaseSurfaces = new SourceBaseSurface[sourceBaseSurfaces.length];
            System.arraycopy(sourceBaseSurfaces, 0, mSourceBaseSurfaces, 0, sourceBaseSurfaces.length);
        }

        mTargetBaseSurface = targetBaseSurface;
        mTransparent = transparent;
        mAngle = ANGLE_0;
        mDisplayMode = DisplayMode.FULL;
        mMirrored = false;
        mHorizontalFlip = false;
        // The starting vertical flip comes from the target, unlike the horizontal flip;
        // drawTargetSurface uses it to convert the viewport y.
        mVerticalFlip = mTargetBaseSurface.getTargetBaseSurfaceInterface().isVerticalFlip();
        mVisible = true;
        mDrawSourceSurfacesRet = DRAW_SOURCE_SURFACES_UNAVAILABLE;
        mDrawBackgroundColor = false;

        // onInitGLResource runs here only when EglCoreProxy reports an EGL context; until the
        // subclass reports its resources through isGLResourceInited, drawTargetSurface returns
        // early.
        if (EglCoreProxy.haveEGLContext()) {
            onInitGLResource();
        }

        return 0;
    }

    /**
     * GL resources are freed first, while the surfaces are still linked; then each source and the
     * target drop their link to this renderer, so neither keeps it alive. The loop expects every
     * source entry to be non-null.
     */
    public void release() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
            return;
        }

        onReleaseGLResource();

        if (mBaseModels != null) {
            Arrays.fill(mBaseModels, null);
            mBaseModels = null;
        }

        if (mSourceBaseSurfaces != null) {
            for (int i = 0; i < mSourceBaseSurfaces.length; i++) {
                mSourceBaseSurfaces[i].removeTargetRender(this);
                mSourceBaseSurfaces[i] = null;
            }
            mSourceBaseSurfaces = null;
        }

        if (mTargetBaseSurface != null) {
            mTargetBaseSurface.getTargetBaseSurfaceInterface().removeSourceRender(this);
            mTargetBaseSurface = null;
        }

        mListener = null;
        mWorkThread = null;
    }

    public int setListener(BaseRenderListener listener) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setListener() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        mListener = listener;

        return 0;
    }

    /**
     * Width and height must be positive, while x and y are stored as given and may be negative or
     * outside the target.
     */
    public int setViewport(DisplayMode displayMode, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setViewport() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        if (viewportWidth <= 0 || viewportHeight <= 0) {
            LogDebug.e(TAG, "setViewport() error! viewportWidth = " + viewportWidth + ", viewportHeight = " + viewportHeight);
            return -1;
        }

        mDisplayMode = displayMode;
        mViewportX = viewportX;
        mViewportY = viewportY;
        mViewportWidth = viewportWidth;
        mViewportHeight = viewportHeight;

        return 0;
    }

    public int setAngle(int angle) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setAngle() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        // Java's remainder keeps the sign, so 450 becomes 90 and is accepted, but -90 stays -90
        // and is rejected; an angle equal to the current one returns 0 before it is checked.
        angle = angle % 360;
        if (mAngle == angle) {
            return 0;
        }

        if (angle != ANGLE_0 && angle != ANGLE_90 && angle != ANGLE_180 && angle != ANGLE_270) {
            LogDebug.e(TAG, "setAngle() error! angle: " + angle);
            return -1;
        }

        mAngle = angle;

        return 0;
    }

    public int setMirrored(boolean mirrored) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setMirrored() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        mMirrored = mirrored;

        return 0;
    }

    public int setHorizontalFlip(boolean flip) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setHorizontalFlip() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        mHorizontalFlip = flip;

        return 0;
    }

    public int setVisible(boolean visible) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setVisible() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        mVisible = visible;

        return 0;
    }

    public int setBackgroundColor(boolean drawBackgroundColor, float red, float green, float blue, float alpha) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setBackgroundColor() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        mDrawBackgroundColor = drawBackgroundColor;
        // These stored values are what drawTargetSurface passes to
        // BaseGLUtils.drawBackgroundColor.
        mBackgroundRed = BaseGLUtils.getSaturatedColor(red);
        mBackgroundGreen = BaseGLUtils.getSaturatedColor(green);
        mBackgroundBlue = BaseGLUtils.getSaturatedColor(blue);
        mBackgroundAlpha = BaseGLUtils.getSaturatedColor(alpha);

        return 0;
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    public int getViewportX() {
        return mViewportX;
    }

    public int getViewportY() {
        return mViewportY;
    }

    public int getViewportWidth() {
        return mViewportWidth;
    }

    public int getViewportHeight() {
        return mViewportHeight;
    }

    protected boolean getMirrored() {
        return mMirrored;
    }

    public boolean isHorizontalFlip() {
        return mHorizontalFlip;
    }

    public boolean isVerticalFlip() {
        return mVerticalFlip;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Pre-multiplies model by an x/y scale that fits the content's aspect ratio into the
     * container's. Example: content 1920x1080 (ratio 1.778) in a 1080x1920 container (0.5625).
     * CLIP gives scaleHeight 1.778/0.5625 = 3.16, so the height overflows and is cropped. FIT
     * gives scaleWith 0.5625/1.778 = 0.316, which leaves bars above and below.
     */
    protected static void multiply2DScaleMatrix(BaseRender.DisplayMode displayMode, int contentWidth, int contentHeight, int containerWidth, int containerHeight, float[] model) {
        if (model == null || model.length != 16) {
            LogDebug.e(TAG, "multiply2DScaleMatrix() error! (matrix == null || matrix.length != 16)");
            return;
        }

        // A zero width or height counts as ratio 1 rather than dividing by zero.
        float modelAspectRatio = contentWidth != 0 && contentHeight != 0 ? contentWidth / (float) contentHeight : 1.0f;
        float targetAspectRatio = containerWidth != 0 && containerHeight != 0 ? containerWidth / (float) containerHeight : 1.0f;

        float scaleWith = 1.0f;
        float scaleHeight = 1.0f;
        switch (displayMode) {
            case CLIP:
                if (modelAspectRatio > targetAspectRatio) {
                    scaleHeight = modelAspectRatio / targetAspectRatio;
                } else {
                    scaleWith = targetAspectRatio / modelAspectRatio;
                }
                break;
            case FIT:
                if (modelAspectRatio > targetAspectRatio) {
                    scaleWith = targetAspectRatio / modelAspectRatio;
                } else {
                    scaleHeight = modelAspectRatio / targetAspectRatio;
                }
                break;
            default:
                break;
        }

        float[] scaleMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, scaleWith, scaleHeight, 1f);

        // multiplyMM leaves the result undefined when it overlaps an input, so the product goes to
        // a temporary array and is then copied back into model.
        float[] result = new float[16];
        // Multiplying as scale times model applies the scale after the model's own transform.
        Matrix.multiplyMM(result, 0, scaleMatrix, 0, model, 0);
        System.arraycopy(result, 0, model, 0, 16);
    }

    /**
     * Having no sources counts as OK. An unavailable source marks the pass UNAVAILABLE but later
     * sources are still drawn. An error stops the loop at once. For example, results 0,2,0 give
     * UNAVAILABLE, and results 2,-1 give ERROR with later sources skipped.
     */
    protected int drawSourceSurfaces() {
        int retCode;

        if (mSourceBaseSurfaces == null) {
            retCode = DRAW_SOURCE_SURFACES_OK;
        } else {
            retCode = DRAW_SOURCE_SURFACES_OK;
            for (SourceBaseSurface sourceBaseSurface : mSourceBaseSurfaces) {
                int result = sourceBaseSurface.drawSurface();
                // drawSurface(): 2 = unavailable, -1 = error
                if (result == 2) {
                    retCode = DRAW_SOURCE_SURFACES_UNAVAILABLE;
                } else if (result == -1) {
                    retCode = DRAW_SOURCE_SURFACES_ERROR;
                    break;
                }
            }
        }

        mDrawSourceSurfacesRet = retCode;

        return retCode;
    }

    protected void drawTargetSurface() {
        if (!isGLResourceInited()) {
            return;
        }

        if (!mVisible) {
            return;
        }

        // UNAVAILABLE also blocks the draw, so a partly drawn set of sources never reaches the
        // target.
        if (mDrawSourceSurfacesRet != DRAW_SOURCE_SURFACES_OK) {
            return;
        }

        preDrawTargetSurface();

        int y = mViewportY;
        // Converts a top-origin viewport y to a bottom-origin one: with surface height 1080,
        // viewport y 100 and height 300, y becomes 1080 - 400 = 680.
        if (mVerticalFlip) {
            y = mTargetBaseSurface.getSurfaceHeight() - (mViewportY + mViewportHeight);
        }

        // The background fills the same rectangle as the viewport and is drawn before the subclass
        // draws its content.
        if (mDrawBackgroundColor) {
            BaseGLUtils.drawBackgroundColor(mViewportX, y, mViewportWidth, mViewportHeight, mBackgroundRed, mBackgroundGreen, mBackgroundBlue, mBackgroundAlpha);
        }

        BaseGLUtils.viewport(mViewportX, y, mViewportWidth, mViewportHeight);
        onDrawTargetSurface();
    }

    /**
     * Forwards the flag to every source; unlike the public setters, it does not check the calling
     * thread.
     */
    protected void setWantDrawSurface(boolean wantDrawSurface) {
        if (mSourceBaseSurfaces != null) {
            for (SourceBaseSurface sourceBaseSurface : mSourceBaseSurfaces) {
                sourceBaseSurface.setWantDrawSufrace(wantDrawSurface);
            }
        }
    }

    /**
     * Compares by reference, not by equals.
     */
    protected boolean isTargetSurface(BaseSurface baseSurface) {
        return baseSurface == mTargetBaseSurface;
    }

    protected boolean isSourceSurface(BaseSurface baseSurface) {
        if (mSourceBaseSurfaces == null) {
            return false;
        }

        for (SourceBaseSurface sourceBaseSurface : mSourceBaseSurfaces) {
            if (baseSurface == sourceBaseSurface) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the listener on whichever thread calls this method; no thread check is made.
     */
    protected void targetSurfaceSizeChanged() {
        if (mListener != null) {
            mListener.onTargetSurfaceSizeChanged();
        }
    }

    protected Thread getWorkThread() {
        return mWorkThread;
    }

    /**
     * Called by init before any state is stored; a negative result aborts init.
     */
    protected abstract int onConfigGLResource(SourceBaseSurface[] sourceBaseSurfaces);

    protected abstract void onInitGLResource();

    /**
     * drawTargetSurface skips drawing while this returns false.
     */
    protected abstract boolean isGLResourceInited();

    /**
     * Called after all draw gates pass, before the viewport y is computed and the background is
     * drawn.
     */
    protected abstract void preDrawTargetSurface();

    /**
     * Called right after BaseGLUtils.viewport has been set to the renderer's rectangle.
     */
    protected abstract void onDrawTargetSurface();

    /**
     * Called first in release, while the models and surfaces are still referenced.
     */
    protected abstract void onReleaseGLResource();

    protected abstract void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface);

}
