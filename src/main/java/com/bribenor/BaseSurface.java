/*
 * Provides a base for drawable surfaces that are tied to one work thread. init records the calling
 * thread, and most public methods return -1 when called from any other thread. A surface may hold
 * a TargetBaseSurfaceInterface, which keeps an ordered queue of source renders. Size changes, GL
 * resource setup and teardown, and draw requests are forwarded to each render in that queue.
 * drawSurface runs the subclass's onDrawSurface only after setWantDrawSufrace(true); otherwise it
 * returns the last cached result. The inner interface composes a frame by clearing to the
 * background colour once and drawing every render whose sources drew successfully.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

public abstract class BaseSurface {
    private final static String TAG = "BribeNor.BaseSurface";
    /**
     * Status codes shared by the surface and render layers. Only DRAW_SURFACE_OK from a render
     * makes the interface's onDrawSurface clear and draw; UNAVAILABLE is its result when no render
     * drew.
     */
    protected final static int DRAW_SURFACE_ERROR = -1;
    protected final static int DRAW_SURFACE_OK = 0;
    protected final static int DRAW_SURFACE_SKIP = 1;
    protected final static int DRAW_SURFACE_UNAVAILABLE = 2;
    protected final static int DRAW_SURFACE_EOF = 3;
    protected final static int DRAW_SURFACE_WITH_BACKGROUND_COLOR = 4;
    /**
     * Thread that called init. It is null before init and after release, and it is compared with
     * the current thread here and with the work thread of peer renders and target surfaces, which
     * must match.
     */
    private Thread mWorkThread;
    /**
     * Set by setWantDrawSufrace and consumed by drawSurface, so onDrawSurface runs once per
     * request.
     */
    private boolean mWantDrawSurface;
    /**
     * Last onDrawSurface result, which drawSurface returns again while no new draw is requested;
     * it starts as DRAW_SURFACE_UNAVAILABLE.
     */
    private int mDrawSurfaceRet;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private TargetBaseSurfaceInterface mTargetBaseSurfaceInterface;

    /**
     * Returns -1 if the surface is already initialised, so a second init needs release first. The
     * background defaults to opaque black and the size to 0x0, so a later setSurfaceSize with a
     * real size counts as a change.
     */
    public int init() {
        if (mWorkThread != null) {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            return -1;
        }
        mWorkThread = Thread.currentThread();
        mWantDrawSurface = false;
        mDrawSurfaceRet = DRAW_SURFACE_UNAVAILABLE;
        if (mTargetBaseSurfaceInterface != null)
            mTargetBaseSurfaceInterface.setBackgroundColor(0.0f, 0.0f, 0.0f, 1.0f);
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        return 0;
    }

    /**
     * Only the work thread may release. The interface releases its renders and is dropped, so
     * after a later init the surface has no target interface until setTargetBaseSurfaceInterface
     * is called again.
     */
    public void release() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
            return;
        }
        if (mTargetBaseSurfaceInterface != null) {
            mTargetBaseSurfaceInterface.release();
            mTargetBaseSurfaceInterface = null;
        }
        mWorkThread = null;
    }

    /**
     * Returns -1 on the wrong thread or a negative size, 1 if the size is unchanged, and 0 if it
     * changed; zero sizes are accepted. Example: a 640x480 surface given 640x480 returns 1 and
     * notifies nothing, while 1280x720 is stored and each queued render gets
     * targetSurfaceSizeChanged.
     */
    public int setSurfaceSize(int width, int height) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setSurfaceSize() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        if (width < 0 || height < 0) {
            LogDebug.e(TAG, "setSurfaceSize() error! width = " + width + ", height = " + height);
            return -1;
        }
        if (mSurfaceWidth == width && mSurfaceHeight == height) {
            return 1;
        }
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mTargetBaseSurfaceInterface != null)
            mTargetBaseSurfaceInterface.surfaceSizeChanged();
        return 0;
    }

    public int getSurfaceWidth() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "getSurfaceWidth() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        return mSurfaceWidth;
    }

    public int getSurfaceHeight() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "getSurfaceHeight() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        return mSurfaceHeight;
    }

    /**
     * Components pass through BaseGLUtils.getSaturatedColor and are stored for the clear that
     * precedes the next successful draw; nothing is drawn here.
     */
    public int setBackgroundColor(float red, float green, float blue, float alpha) {
        if (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null) {
            LogDebug.e(TAG, "setBackgroundColor() error! " +
                    "(mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
            return -1;
        }
        mTargetBaseSurfaceInterface.setBackgroundColor(red, green, blue, alpha);
        return 0;
    }

    /**
     * Moves an already queued render to the end of the queue, so it is drawn after all the others.
     * Returns -1 if the render is not in this surface's queue.
     */
    public int setSourceRenderZOrderAtTheTop(BaseRender sourceRender) {
        if (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null) {
            LogDebug.e(TAG, "setSourceRenderZOrderAtTheTop() error! " +
                    "(mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
            return -1;
        }
        if (sourceRender == null || sourceRender.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "setSourceRenderZOrderAtTheTop() error! " +
                    "(sourceRender == null || sourceRender.getWorkThread() != mWorkThread)");
            return -1;
        }
        return mTargetBaseSurfaceInterface.setSourceRenderZOrderAtTheTop(sourceRender);
    }

    /**
     * Moves an already queued render to the front of the queue, so it is drawn before all the
     * others. Returns -1 if the render is not in this surface's queue.
     */
    public int setSourceRenderZOrderAtTheBottom(BaseRender sourceRender) {
        if (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null) {
            LogDebug.e(TAG, "setSourceRenderZOrderAtTheBottom() error! " +
                    "(mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
            return -1;
        }
        if (sourceRender == null || sourceRender.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "setSourceRenderZOrderAtTheBottom() error! " +
                    "(sourceRender == null || sourceRender.getWorkThread() != mWorkThread)");
            return -1;
        }
        return mTargetBaseSurfaceInterface.setSourceRenderZOrderAtTheBottom(sourceRender);
    }

    protected Thread getWorkThread() {
        return mWorkThread;
    }

    /**
     * Does nothing before init or after release. The surface's own resources are set up before
     * those of each queued render.
     */
    protected void initAllGLResource() {
        if (mWorkThread != null) {
            onInitGLResource();
            if (mTargetBaseSurfaceInterface != null)
                mTargetBaseSurfaceInterface.initAllGLResource();
        }
    }

    /**
     * Does nothing before init or after release. The surface releases its own resources first,
     * then each queued render releases its resources.
     */
    protected void releaseAllGLResource() {
        if (mWorkThread != null) {
            onReleaseGLResource();
            if (mTargetBaseSurfaceInterface != null)
                mTargetBaseSurfaceInterface.releaseAllGLResource();
        }
    }

    /**
     * Flags this surface and every queued render, so the next drawSurface here and each render's
     * own draw act on the request.
     */
    protected void setWantDrawSufrace(boolean wantDrawSurface) {
        mWantDrawSurface = wantDrawSurface;
        if (mTargetBaseSurfaceInterface != null)
            mTargetBaseSurfaceInterface.setWantDrawSufrace(wantDrawSurface);
    }

    /**
     * With no pending request this returns the cached result without drawing. The flag is cleared
     * before onDrawSurface, so a request raised during drawing survives for the next call.
     */
    protected int drawSurface() {
        if (!mWantDrawSurface)
            return mDrawSurfaceRet;
        mWantDrawSurface = false;
        mDrawSurfaceRet = onDrawSurface();
        return mDrawSurfaceRet;
    }

    /**
     * Draws this surface's render queue into another surface's target. Both surfaces must share
     * the work thread and have equal sizes; for example, 640x480 onto 640x360 fails with -1.
     */
    protected int drawSurfaceOnTarget(BaseSurface targetSurface) {
        if (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null) {
            LogDebug.e(TAG, "drawSurfaceOnTarget() error! " +
                    "(mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
            return -1;
        }
        if (targetSurface == null || targetSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "drawSurfaceOnTarget() error! " +
                    "(targetSurface == null || targetSurface.getWorkThread() != mWorkThread)");
            return -1;
        }
        if (targetSurface.getSurfaceWidth() != mSurfaceWidth ||
                targetSurface.getSurfaceHeight() != mSurfaceHeight) {
            LogDebug.e(TAG, "drawSurfaceOnTarget() error! framebuffer.getSurfaceWidth() = " +
                    targetSurface.getSurfaceWidth() + ", mSurfaceWidth = " + mSurfaceWidth +
                    ", framebuffer.getSurfaceHeight() = " + targetSurface.getSurfaceHeight()
                    + ", mSurfaceHeight = " + mSurfaceHeight);
            return -1;
        }
        TargetBaseSurfaceInterface targetInterface = targetSurface.getTargetBaseSurfaceInterface();
        if (targetInterface == null) {
            LogDebug.e(TAG, "drawSurfaceOnTarget() error! (targetInterface == null)");
            return -1;
        }
        return mTargetBaseSurfaceInterface.drawSurfaceOnTarget(targetInterface);
    }

    /**
     * Performs a one-off draw of a single source. A render is added to this queue, made by the
     * source's newDefaultBaseRender when sourceRender is null. It is given the angle and viewport,
     * drawn through drawSurface, then released.
     */
    protected int drawSurfaceOfSource(SourceBaseSurface sourceBaseSurface,
                                      BaseRender sourceRender, boolean enableMirror,
                                      int angle, BaseRender.DisplayMode displayMode,
                                      int viewportX, int viewportY,
                                      int viewportWidth, int viewportHeight) {
        if (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null) {
            LogDebug.e(TAG, "drawSurfaceOfSource() error! " +
                    "(mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
            return -1;
        }
        if (sourceBaseSurface != null && sourceBaseSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "drawSurfaceOfSource() error! " +
                    "(sourceBaseSurface != null && sourceBaseSurface.getWorkThread() != mWorkThread)");
            return -1;
        }
        // addSourceRender takes an array, so a null source becomes a null array rather than an
        // array holding null.
        SourceBaseSurface[] sourceBaseSurfaces = sourceBaseSurface != null ?
                new SourceBaseSurface[]{sourceBaseSurface} : null;
        BaseRender baseRender =
                mTargetBaseSurfaceInterface.addSourceRender(null, sourceBaseSurfaces,
                        sourceRender, enableMirror);
        if (baseRender == null)
            return -1;
        baseRender.setAngle(angle);
        baseRender.setViewport(displayMode, viewportX, viewportY, viewportWidth, viewportHeight);
        // Flags every queued render, not only the new one, and forces drawSurface to run
        // onDrawSurface instead of returning the cached result.
        setWantDrawSufrace(true);
        int drawSurfaceRet = drawSurface();
        baseRender.release();
        return drawSurfaceRet;
    }

    protected void drawSurfaceWithBackgroundColor() {
        if (mTargetBaseSurfaceInterface != null)
            mTargetBaseSurfaceInterface.drawSurfaceWithBackgroundColor();
    }

    /**
     * Subclasses attach the interface here. Without one, most public methods return -1 and the
     * forwarding calls do nothing.
     */
    protected void setTargetBaseSurfaceInterface(TargetBaseSurfaceInterface targetBaseSurfaceInterface) {
        mTargetBaseSurfaceInterface = targetBaseSurfaceInterface;
    }

    protected TargetBaseSurfaceInterface getTargetBaseSurfaceInterface() {
        return mTargetBaseSurfaceInterface;
    }

    protected abstract void onInitGLResource();

    protected abstract void onReleaseGLResource();

    protected abstract int onDrawSurface();

    /**
     * Holds the renders that draw into this surface, in draw order (index 0 is drawn first),
     * together with the background colour and the vertical flip flag. Subclasses supply
     * beforeDrawSurface and afterDrawSurface to bracket drawing.
     */
    abstract class TargetBaseSurfaceInterface {
        private final static String TAG = "BribeNor.BaseSurface.TargetBaseSurfaceInterface";
        ArrayList<BaseRender> mSourceRenderQueue;
        boolean mVerticalFlip;
        float mBackgroundRed;
        float mBackgroundGreen;
        float mBackgroundBlue;
        float mBackgroundAlpha;

        TargetBaseSurfaceInterface(boolean verticalFlip) {
            mSourceRenderQueue = new ArrayList<>();
            mVerticalFlip = verticalFlip;
        }

        /**
         * Always releases element 0 until the queue is empty, so each BaseRender.release must take
         * itself out of this queue or the loop never ends.
         */
        void release() {
            while (mSourceRenderQueue.size() > 0)
                mSourceRenderQueue.get(0).release();
        }

        boolean isVerticalFlip() {
            return mVerticalFlip;
        }

        /**
         * If no render is given, the first source's newDefaultBaseRender supplies one. If init
         * fails, null is returned and nothing is queued. On success, each non-null source is told
         * about the render, and the render is appended so it is drawn after the earlier ones.
         */
        BaseRender addSourceRender(BaseModel[] models, SourceBaseSurface[] sourceBaseSurfaces,
                                   BaseRender sourceRender, boolean enableMirror) {
            if (sourceRender == null && sourceBaseSurfaces != null && sourceBaseSurfaces[0] != null)
                sourceRender = sourceBaseSurfaces[0].newDefaultBaseRender();
            if (sourceRender != null) {
                if (sourceRender.init(models, sourceBaseSurfaces, BaseSurface.this, enableMirror) < 0)
                    sourceRender = null;
                else {
                    if (sourceBaseSurfaces != null) {
                        for (SourceBaseSurface sourceBaseSurface : sourceBaseSurfaces)
                            if (sourceBaseSurface != null)
                                sourceBaseSurface.addTargetRender(sourceRender);
                    }
                    mSourceRenderQueue.add(sourceRender);
                }
            }
            return sourceRender;
        }

        void removeSourceRender(BaseRender sourceRender) {
            mSourceRenderQueue.remove(sourceRender);
        }

        /**
         * Returns the single render whose source is sourceSurface. It returns null both when none
         * matches and when more than one matches; only the log tells the two cases apart.
         */
        BaseRender getSourceRender(BaseSurface sourceSurface) {
            BaseRender ret = null;
            for (BaseRender baseRender : mSourceRenderQueue) {
                if (baseRender.isSourceSurface(sourceSurface)) {
                    if (ret != null) {
                        LogDebug.e(TAG, "getSourceRender() error! " +
                                "(sourceSurface is appears more than once.)");
                        return null;
                    }
                    ret = baseRender;
                }
            }
            return ret;
        }

        /**
         * The list is changed inside the for-each loop, but the method returns at once, so the
         * iterator is never advanced after the change.
         */
        int setSourceRenderZOrderAtTheTop(BaseRender sourceRender) {
            for (BaseRender baseRender : mSourceRenderQueue) {
                if (baseRender == sourceRender) {
                    mSourceRenderQueue.remove(baseRender);
                    mSourceRenderQueue.add(baseRender);
                    return 0;
                }
            }
            return -1;
        }

        int setSourceRenderZOrderAtTheBottom(BaseRender sourceRender) {
            for (BaseRender baseRender : mSourceRenderQueue) {
                if (baseRender == sourceRender) {
                    mSourceRenderQueue.remove(baseRender);
                    mSourceRenderQueue.add(0, baseRender);
                    return 0;
                }
            }
            return -1;
        }

        void surfaceSizeChanged() {
            for (BaseRender baseRender : mSourceRenderQueue) {
                baseRender.targetSurfaceSizeChanged();
            }
        }

        void initAllGLResource() {
            for (BaseRender baseRender : mSourceRenderQueue) {
                baseRender.onInitGLResource();
            }
        }

        void releaseAllGLResource() {
            for (BaseRender baseRender : mSourceRenderQueue) {
                baseRender.onReleaseGLResource();
            }
        }

        void setWantDrawSufrace(boolean wantDrawSurface) {
            for (BaseRender baseRender : mSourceRenderQueue) {
                baseRender.setWantDrawSurface(wantDrawSurface);
            }
        }

        void setBackgroundColor(float red, float green, float blue, float alpha) {
            mBackgroundRed = BaseGLUtils.getSaturatedColor(red);
            mBackgroundGreen = BaseGLUtils.getSaturatedColor(green);
            mBackgroundBlue = BaseGLUtils.getSaturatedColor(blue);
            mBackgroundAlpha = BaseGLUtils.getSaturatedColor(alpha);
        }

        /**
         * The result stays DRAW_SURFACE_UNAVAILABLE unless some render's drawSourceSurfaces
         * returns DRAW_SURFACE_OK. The clear happens once, just before the first successful render
         * draws. Example: a queue of A (SKIP), B (OK) and C (OK) clears once before B, draws B
         * then C, and returns OK.
         */
        int onDrawSurface() {
            int ret = DRAW_SURFACE_UNAVAILABLE;
            for (BaseRender baseRender : mSourceRenderQueue) {
                if (baseRender.drawSourceSurfaces() == DRAW_SURFACE_OK) {
                    if (ret == DRAW_SURFACE_UNAVAILABLE) {
                        ret = DRAW_SURFACE_OK;
                        BaseGLUtils.clear(mBackgroundRed, mBackgroundGreen,
                                mBackgroundBlue, mBackgroundAlpha);
                    }
                    baseRender.drawTargetSurface();
                }
            }
            return ret;
        }

        /**
         * Draws only when the target's beforeDrawSurface returns DRAW_SURFACE_OK, and then returns
         * whatever afterDrawSurface makes of onDrawSurface's result. Otherwise it returns
         * beforeDrawSurface's result unchanged.
         */
        int drawSurfaceOnTarget(TargetBaseSurfaceInterface targetInterface) {
            int ret = targetInterface.beforeDrawSurface();
            if (ret == DRAW_SURFACE_OK) {
                int drawSurfaceRet = onDrawSurface();
                ret = targetInterface.afterDrawSurface(drawSurfaceRet);
            }
            return ret;
        }

        /**
         * Fills the surface with the background colour without asking any render to draw,
         * bracketed by this interface's own before and after hooks.
         */
        void drawSurfaceWithBackgroundColor() {
            if (beforeDrawSurface() == DRAW_SURFACE_OK) {
                BaseGLUtils.clear(mBackgroundRed, mBackgroundGreen,
                        mBackgroundBlue, mBackgroundAlpha);
                afterDrawSurface(DRAW_SURFACE_OK);
            }
        }

        abstract int beforeDrawSurface();

        abstract int afterDrawSurface(int drawSurfaceRet);
    }
}
