/*
 * Drives a set of EGL surfaces from one GL work thread: a live surface and a local surface that
 * can each feed an HWEncode encoder, plus any number of on-screen surfaces created on demand. A
 * BaseTimer, started by init at 30 ticks, posts drawBaseSurfaces onto the work thread. There a
 * shared tick counter decides which surfaces and registered RunOnDraw hooks fire on each tick,
 * according to their own bucketed rates. Surface lists and encoder state are touched only on the
 * work thread: public methods either refuse to run elsewhere or queue their work onto it. init
 * must come first and release last, and an encoder is attached by pointing the live or local
 * surface at the encoder's input surface.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import com.hw.filter.HWEncode;
import com.interf.video_cap_interf;
import com.nativecore.utils.LogDebug;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Inherits the work thread and its event queue from BaseGLThread; ids 0 and 1 carry general
 * events, 100 to 102 carry draw passes.
 */
public class BaseGLRenderer extends BaseGLThread {

    /**
     * Frame-rate buckets that getFrameRate snaps requests to; each divides 30, so the 30-tick
     * timer cycle gives a whole divisor, such as 30 / 6 = 5 ticks per frame.
     */
    public static final int FRAME_RATE_30 = 30;

    public static final int FRAME_RATE_15 = 15;

    public static final int FRAME_RATE_10 = 10;

    public static final int FRAME_RATE_6 = 6;

    public static final int FRAME_RATE_5 = 5;

    /**
     * Per-screen-surface callbacks: created fires from setScreenSurface when a non-null surface is
     * attached, changed on every setScreenSurfaceSize, and drawn-first after the first successful
     * draw since creation or since the EGL context was last destroyed.
     */
    public interface ScreenSurfaceListener {
        void onScreenSurfaceCreated();
        void onScreenSurfaceChanged(int surfaceWidth, int surfaceHeight); // 该回调始终在BaseGLRenderer线程运行
        void onScreenSurfaceDrawnFirst(); // 该回调始终在BaseGLRenderer线程运行
    }

    /**
     * Passed to the live or local video_cap_interf.onErr when drawSurface on that surface returns
     * -1.
     */
    public static final int ERROR_DRAW_SURFACE = -1;

    /**
     * Passed to video_cap_interf.onErr when openLiveEncode or resumeLiveEncode cannot initialise
     * the live encoder.
     */
    public static final int ERROR_OPEN_ENCODE = -2;

    /**
     * Hook run on the work thread at the start of each drawBaseSurfaces pass, before any surface
     * is flagged or drawn. frameRate() is read on every pass; zero or less skips the hook,
     * otherwise it fires when the tick counter is a multiple of timerRate / frameRate(), or on
     * every pass when no timer rate is set.
     */
    public interface RunOnDraw {
        int frameRate();
        void setFrameRate(int frameRate);
        void runOnDraw();
    }

    /**
     * Receives either one negative onError code or one bitmap per capture, always on the work
     * thread; the codes are specific to getScreenshot or captureSourceBaseSurface.
     */
    public interface CaptureListener {
        void onError(int errCode);
        boolean onCaptured(Bitmap bitmap); // return true will auto recycle bitmap, or else you should recycle bitmap by youself
    }

    private static final String TAG = "BaseRender.BaseGLRenderer";

    /**
     * Timer ticks post under 101, the only id that advances mTimerCounter; 100 is shared by the
     * single-surface draw methods.
     */
    private static final int MSG_ID_TIMER_DRAW_SURFACES = 101;

    private static final int MSG_ID_DRAW_SURFACE = 100;

    /**
     * Public so callers can pass it to drawBaseSurfaces to draw every surface regardless of its
     * rate, without advancing the tick counter.
     */
    public static final int MSG_ID_FORCE_DRAW_SURFACES = 102;

    /**
     * Hooks added via addRunOnDraw; read and changed only on the work thread, so no locking is
     * used.
     */
    private final ArrayList<RunOnDraw> mRunOnDrawList = new ArrayList<>();

    /**
     * Holder for one on-screen EGL surface with its bucketed rate and listener. Instances are
     * handed out as opaque Object handles and looked up in mScreenSurfaces before each use, so a
     * released handle is ignored.
     */
    private class ScreenSurface {
        ScreenSurfaceListener mListener;
        EGLSurfaceBaseSurface mBaseSurface = newEGLSurfaceBaseSurface(false);
        int mFrameRate;
        /**
         * Set once a draw of this surface first returns 0, so onScreenSurfaceDrawnFirst fires
         * once; onDestroyEglContext clears it so it fires again after the context is recreated.
         */
        boolean mBaseSurfaceDrawn;
        ScreenSurface(int frameRate, ScreenSurfaceListener listener) {
            mFrameRate = frameRate;
            mListener = listener;
            mBaseSurfaceDrawn = false;
        }
        /**
         * Releases the EGL surface and nulls it, so a second call leaves it alone; both callers
         * remove the holder from mScreenSurfaces before calling this.
         */
        void release() {
            if (mBaseSurface != null) {
                releaseEGLSurfaceBaseSurface(mBaseSurface);
                mBaseSurface = null;
            }
            mFrameRate = 0;
            mListener = null;
            mBaseSurfaceDrawn = false;
        }
    }

    /**
     * Membership in this list is what validates every screen-surface handle passed in.
     */
    private ArrayList<ScreenSurface> mScreenSurfaces = new ArrayList<ScreenSurface>();

    private BaseGLThread.BaseGLThreadListener mListener;

    /**
     * Created on the work thread in init and released in release; the live and local encoders draw
     * through these two surfaces.
     */
    private EGLSurfaceBaseSurface mLiveBaseSurface;

    private EGLSurfaceBaseSurface mLocalBaseSurface;

    /**
     * True from a successful openLiveEncode until closeLiveEncode; pause and resume act only while
     * it is set, so a pause keeps the session and its stored parameters.
     */
    private boolean mLiving;

    /**
     * Timer tick rate: 30 when init creates the timer, 0 when none runs. It is the dividend in
     * every rate check and the point where mTimerCounter wraps.
     */
    private int mFrameRate;

    /**
     * Bucketed rate of the live surface; 0 means timer ticks never draw it, leaving forced passes
     * and drawLiveBaseSurface.
     */
    private int mLiveFrameRate;

    /**
     * Bucketed rate of the local surface; openLocalEncode sets it only when its setFrameRate flag
     * is true.
     */
    private int mLocalFrameRate;

    private BaseTimer mBaseTimer;

    private video_cap_interf mLiveListener;

    private video_cap_interf mLocalListener;

    private HWEncode mLiveEncoder;

    private HWEncode mLocalEncoder;

    /**
     * With the next three fields, the parameters of the last successful openLiveEncode (bitrate
     * also updated by setLiveBitrate), reused by resumeLiveEncode.
     */
    private int mLiveBitrate;

    private int mLiveKeyVal;

    private int mLiveEncoderType;

    /**
     * Tick index from 0 to mFrameRate - 1; advanced only by timer passes and reset to 0 when the
     * timer is recreated or released.
     */
    private int mTimerCounter;

    public int init(boolean sharedEGLContextSync, BaseGLThread.BaseGLThreadListener listener) {
        return init(sharedEGLContextSync, listener, null);
    }

    public int init(boolean sharedEGLContextSync, BaseGLThread.BaseGLThreadListener listener, BaseGLThread.EGLProxyFactory eglProxyFactory) {
        return init(sharedEGLContextSync, listener, eglProxyFactory, true);
    }

    /**
     * Starts the work thread through BaseGLThread.start and returns -1 before creating anything if
     * that fails. The live and local surfaces are then built on the work thread via
     * SyncQueueEvent; createTimer=false starts no timer and leaves mFrameRate at 0.
     */
    public int init(boolean sharedEGLContextSync, BaseGLThread.BaseGLThreadListener listener, BaseGLThread.EGLProxyFactory eglProxyFactory, final boolean createTimer) {
        if(start(sharedEGLContextSync, null, eglProxyFactory) < 0) {
            return -1;
        }
        mListener = listener;
        // Rates start at 0, so timer ticks draw nothing until a surface or encoder sets its own
        // rate.
        mFrameRate = 0;
        mLiveFrameRate = 0;
        mLocalFrameRate = 0;
        SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                mLiveBaseSurface = newEGLSurfaceBaseSurface(true);
                mLocalBaseSurface = newEGLSurfaceBaseSurface(true);
                if(createTimer) {
                    mFrameRate = FRAME_RATE_30;
                    createTimer();
                }
            }
        });
        return 0;
    }

    @Override
    public void release() {
        // Tear-down runs on the work thread. The timer is stopped first so no new tick passes are
        // posted, then queued events for ids 0, 100, 101 and 102 are cleared. The encoders are
        // closed before the base surfaces are released, because closing calls setLiveSurface or
        // setLocalSurface, which use those surfaces.
        SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                if(mListener != null) {
                    mListener.onGLThreadExiting();
                }
                if(mBaseTimer != null) {
                    mBaseTimer.release();
                    mBaseTimer = null;
                    mTimerCounter = 0;
                    mFrameRate = 0;
                }
                AsyncQueueClearEvent(0, null);
                AsyncQueueClearEvent(MSG_ID_DRAW_SURFACE, null);
                AsyncQueueClearEvent(MSG_ID_TIMER_DRAW_SURFACES, null);
                AsyncQueueClearEvent(MSG_ID_FORCE_DRAW_SURFACES, null);
                closeLiveEncode();
                closeLocalEncode();
                releaseEGLSurfaceBaseSurface(mLocalBaseSurface);
                mLocalBaseSurface = null;
                releaseEGLSurfaceBaseSurface(mLiveBaseSurface);
                mLiveBaseSurface = null;
                while(mScreenSurfaces.size() > 0) {
                    mScreenSurfaces.remove(0).release();
                }
                mRunOnDrawList.clear();
            }
        });
        // super.release comes last, after the work-thread tear-down has been queued through
        // SyncQueueEvent.
        mListener = null;
        super.release();
    }

    /**
     * Recreates the timer on the work thread at the current mFrameRate; once release has zeroed
     * mFrameRate this only ensures no timer runs.
     */
    public void resetTimer() {
        queueEvent(() -> createTimer());
    }

    /**
     * Work thread only; returns null elsewhere. Returns an opaque handle for the other
     * screen-surface methods, with the requested rate bucketed, so 24 becomes 15.
     */
    public Object newScreenSurface(int frameRate, ScreenSurfaceListener listener) {
        if(Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "newScreenSurface() error! (Thread.currentThread() != getWorkThread())");
            return null;
        }
        ScreenSurface s = new ScreenSurface(getFrameRate(frameRate), listener);
        mScreenSurfaces.add(s);
        return s;
    }

    /**
     * Returns -1 off the work thread or for a handle not in the list, such as one already
     * released; the holder leaves the list before its surface is released.
     */
    public int releaseScreenSurface(Object screenSurfaceObject) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "releaseScreenSurface() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }
        if (!mScreenSurfaces.remove(screenSurfaceObject)) {
            LogDebug.e(TAG, "releaseScreenSurface() error! (!mScreenSurfaces.remove(screen))");
            return -1;
        }
        ((ScreenSurface) screenSurfaceObject).release();
        return 0;
    }

    /**
     * Returns 1 if this exact instance is already registered (identity compare, so no duplicates),
     * -2 for null, 0 when added, and -1 off the work thread.
     */
    public int addRunOnDraw(RunOnDraw runOnDraw) {
        if(Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "addRunOnDraw() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }
        for(RunOnDraw rod : mRunOnDrawList) {
            if(rod == runOnDraw) {
                return 1;
            }
        }
        if(runOnDraw == null || !mRunOnDrawList.add(runOnDraw)) {
            LogDebug.e(TAG, "addRunOnDraw() error! (runOnDraw == null || !mRunOnDrawList.add(runOnDraw))");
            return -2;
        }
        return 0;
    }

    /**
     * Removal uses equals rather than the identity check in addRunOnDraw; returns -2 for null or
     * when the hook is not found.
     */
    public int removeRunOnDraw(RunOnDraw runOnDraw) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "removeRunOnDraw() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }
        if(runOnDraw == null || !mRunOnDrawList.remove(runOnDraw)) {
            LogDebug.e(TAG, "removeRunOnDraw() error! (runOnDraw == null || !mRunOnDrawList.remove(runOnDraw))");
            return -2;
        }
        return 0;
    }

    /**
     * Callable from any thread once the work thread exists; the pass itself runs on the work
     * thread, queued under msgId. pts reaches only the live and local surfaces.
     */
    public int drawBaseSurfaces(final int msgId, final long pts) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "drawBaseSurfaces() error! (getWorkThread() == null)");
            return -1;
        }
        AsyncQueueClearEvent(msgId, new Runnable() {
            @Override
            public void run() {
                // With the timer at 30 and a hook at 10 the divisor is 3, so the hook fires on
                // ticks 0, 3, 6 through 27: ten times per 30-tick cycle. When mFrameRate is 0,
                // every hook with a positive rate runs on each pass.
                for (RunOnDraw runOnDraw : mRunOnDrawList) {
                    if (runOnDraw.frameRate() > 0) {
                        if (mFrameRate <= 0 || mTimerCounter % (mFrameRate / runOnDraw.frameRate()) == 0) {
                            runOnDraw.runOnDraw();
                        }
                    }
                }
                // Forced passes skip every rate check, so every surface is flagged and drawn.
                boolean checkFrameRate = (msgId == MSG_ID_FORCE_DRAW_SURFACES) ? false : true;
                // Every surface due on this tick is flagged as wanting a draw before any surface
                // is drawn; the ready check further down decides whether a flagged surface is
                // actually drawn.
                if ((checkFrameRate == false) || (mLiveFrameRate > 0 && mTimerCounter % (mFrameRate / mLiveFrameRate) == 0)) {
                    mLiveBaseSurface.setWantDrawSufrace(true);
                }
                if ((checkFrameRate == false) || (mLocalFrameRate > 0 && mTimerCounter % (mFrameRate / mLocalFrameRate) == 0)) {
                    mLocalBaseSurface.setWantDrawSufrace(true);
                }
                for (ScreenSurface screenSurface : mScreenSurfaces) {
                    if ((checkFrameRate == false) || (screenSurface.mFrameRate > 0 && mTimerCounter % (mFrameRate / screenSurface.mFrameRate) == 0)) {
                        screenSurface.mBaseSurface.setWantDrawSufrace(true);
                    }
                }
                // The due test is repeated here. With mLiveFrameRate 15 and mFrameRate 30 the
                // divisor is 2, so the live surface draws on even ticks. Only a -1 from
                // drawSurface is reported, as ERROR_DRAW_SURFACE, to the live listener.
                if ((checkFrameRate == false) || (mLiveFrameRate > 0 && mTimerCounter % (mFrameRate / mLiveFrameRate) == 0)) {
                    if (mLiveBaseSurface.isReadyToDrawSurface()) {
                        mLiveBaseSurface.setPts(pts);
                        if (mLiveBaseSurface.drawSurface() == -1) {
                            if (mLiveListener != null) {
                                mLiveListener.onErr(ERROR_DRAW_SURFACE);
                            }
                        }
                    }
                }
                // Same due test and -1 reporting for the local surface, using its own rate and
                // listener.
                if ((checkFrameRate == false) || (mLocalFrameRate > 0 && mTimerCounter % (mFrameRate / mLocalFrameRate) == 0)) {
                    if (mLocalBaseSurface.isReadyToDrawSurface()) {
                        mLocalBaseSurface.setPts(pts);
                        if (mLocalBaseSurface.drawSurface() == -1) {
                            if (mLocalListener != null) {
                                mLocalListener.onErr(ERROR_DRAW_SURFACE);
                            }
                        }
                    }
                }
                // Screen surfaces report no draw errors; a return of 0 on the first successful
                // draw triggers onScreenSurfaceDrawnFirst once.
                for (ScreenSurface screenSurface : mScreenSurfaces) {
                    if ((checkFrameRate == false) || (screenSurface.mFrameRate > 0 && mTimerCounter % (mFrameRate / screenSurface.mFrameRate) == 0)) {
                        if (screenSurface.mBaseSurface.isReadyToDrawSurface()) {
                            int ret = screenSurface.mBaseSurface.drawSurface();
                            if (ret == 0) {
                                if (screenSurface.mBaseSurfaceDrawn == false) {
                                    screenSurface.mBaseSurfaceDrawn = true;
                                    if (screenSurface.mListener != null) {
                                        screenSurface.mListener.onScreenSurfaceDrawnFirst();
                                    }
                                }
                            }
                        }
                    }
                }
                // Only timer ticks advance the counter, wrapping at mFrameRate: at 30 it runs 0 to
                // 29, so every bucketed rate divides the cycle exactly. Forced and other passes
                // draw with the counter unchanged.
                if (msgId == MSG_ID_TIMER_DRAW_SURFACES) {
                    mTimerCounter++;
                    if (mTimerCounter >= mFrameRate) {
                        mTimerCounter = 0;
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Queues one draw of a single screen surface with pts 0 under id 100, the id shared by the
     * single-surface draws; an unknown handle is ignored. The first draw returning 0 fires
     * onScreenSurfaceDrawnFirst, as in drawBaseSurfaces.
     */
    public int drawScreenBaseSurface(final Object screenSurfaceObject) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "drawScreenBaseSurface() error! (getWorkThread() == null)");
            return -1;
        }
        AsyncQueueClearEvent(MSG_ID_DRAW_SURFACE, new Runnable() {
            @Override
            public void run() {
                if(mScreenSurfaces.contains(screenSurfaceObject)) {
                    ScreenSurface s = (ScreenSurface) screenSurfaceObject;
                    int ret = drawEGLSurfaceBaseSurface(s.mBaseSurface, 0);
                    if(ret == 0) {
                        if (s.mBaseSurfaceDrawn == false) {
                            s.mBaseSurfaceDrawn = true;
                            if (s.mListener != null) {
                                s.mListener.onScreenSurfaceDrawnFirst();
                            }
                        }
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Queues one draw of the live surface regardless of mLiveFrameRate; -1 is reported as
     * ERROR_DRAW_SURFACE, while 2 (not ready) is silent.
     */
    public int drawLiveBaseSurface(final long pts) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "drawLiveBaseSurface() error! (getWorkThread() == null)");
            return -1;
        }
        AsyncQueueClearEvent(MSG_ID_DRAW_SURFACE, new Runnable() {
            @Override
            public void run() {
                if(drawEGLSurfaceBaseSurface(mLiveBaseSurface, pts) == -1) {
                    if (mLiveListener != null) {
                        mLiveListener.onErr(ERROR_DRAW_SURFACE);
                    }
                }
            }
        });
        return 0;
    }

    /**
     * sync=true queues through SyncQueueEvent instead of AsyncQueueClearEvent; both paths do the
     * same draw and the same error report.
     */
    public int drawLocalBaseSurface(final long pts, boolean sync) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "drawLocalBaseSurface() error! (getWorkThread() == null)");
            return -1;
        }
        if(sync == true) {
            SyncQueueEvent(MSG_ID_DRAW_SURFACE, new Runnable() {
                @Override
                public void run() {
                    if(drawEGLSurfaceBaseSurface(mLocalBaseSurface, pts) == -1) {
                        if (mLocalListener != null) {
                            mLocalListener.onErr(ERROR_DRAW_SURFACE);
                        }
                    }
                }
            });
        } else {
            AsyncQueueClearEvent(MSG_ID_DRAW_SURFACE, new Runnable() {
                @Override
                public void run() {
                    if (drawEGLSurfaceBaseSurface(mLocalBaseSurface, pts) == -1) {
                        if (mLocalListener != null) {
                            mLocalListener.onErr(ERROR_DRAW_SURFACE);
                        }
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Queues a background-colour fill of one screen surface; readiness is not checked here and no
     * first-draw callback fires.
     */
    public int drawScreenBaseSurfaceWithBackgroundColor(final Object screenSurfaceObject) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "drawScreenBaseSurfaceWithBackgroundColor() error! (getWorkThread() == null)");
            return -1;
        }
        AsyncQueueClearEvent(MSG_ID_DRAW_SURFACE, new Runnable() {
            @Override
            public void run() {
                if(mScreenSurfaces.contains(screenSurfaceObject)) {
                    ScreenSurface s = (ScreenSurface) screenSurfaceObject;
                    s.mBaseSurface.drawSurfaceWithBackgroundColor();
                }
            }
        });
        return 0;
    }

    /**
     * Checks the worker, size, listener and angle on the caller's thread and returns -1 without
     * calling the listener if any fails; otherwise returns 0 and delivers the result later through
     * the listener on the work thread.
     */
    public int getScreenshot(final Object screenSurfaceObject, int angle, final int screenshotWidth, final int screenshotHeight, final CaptureListener listener) {
        if(getWorkThread() == null || screenshotWidth <= 0 || screenshotHeight <= 0 || listener == null) {
            LogDebug.e(TAG, "getScreenshot() error! (getWorkThread() == null || screenshotWidth <= 0 || screenshotHeight <= 0 || captureListener == null)");
            return -1;
        }
        if (angle != BaseRender.ANGLE_0 && angle != BaseRender.ANGLE_90 && angle != BaseRender.ANGLE_180 && angle != BaseRender.ANGLE_270) {
            LogDebug.e(TAG, "getScreenshot() error! (angle != BaseRender.ANGLE_0 && angle != BaseRender.ANGLE_90 && angle != BaseRender.ANGLE_180 && angle != BaseRender.ANGLE_270)");
            return -1;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                FramebufferBaseSurface mainFramebufferBaseSurface = null;
                FramebufferBaseSurface screenshotFramebufferBaseSurface = null;
                // do/while(false) lets each failed step break to the shared cleanup below. Codes:
                // -1 unknown handle, -2 surface not ready, -3 zero size, -4 draw into the first
                // framebuffer failed, -5 rotated copy failed, -6 pixel read failed.
                do {
                    if(!mScreenSurfaces.contains(screenSurfaceObject)) {
                        listener.onError(-1);
                        break;
                    }
                    ScreenSurface s = (ScreenSurface) screenSurfaceObject;
                    if(!s.mBaseSurface.isReadyToDrawSurface()) {
                        listener.onError(-2);
                        break;
                    }
                    int mainSurfaceWidth = s.mBaseSurface.getSurfaceWidth();
                    int mainSurfaceHeight = s.mBaseSurface.getSurfaceHeight();
                    if(mainSurfaceWidth <= 0 || mainSurfaceHeight <= 0) {
                        listener.onError(-3);
                        break;
                    }
                    // The first framebuffer takes the screen surface's own size, so the surface is
                    // copied at that size before rotation and clipping.
                    mainFramebufferBaseSurface = new FramebufferBaseSurface() {
                        // 避免多次相乘
                        @Override
                        public int getTextureMatrix(float[] textureMatrix) {
                            Matrix.setIdentityM(textureMatrix, 0);
                            return 0;
                        }
                    };
                    mainFramebufferBaseSurface.init(null, mainSurfaceWidth, mainSurfaceHeight);
                    if(s.mBaseSurface.drawSurfaceOnTarget(mainFramebufferBaseSurface) != 0) {
                        listener.onError(-4);
                        break;
                    }
                    // The second pass draws that copy into the requested size with the given
                    // rotation in CLIP display mode.
                    screenshotFramebufferBaseSurface = new FramebufferBaseSurface();
                    screenshotFramebufferBaseSurface.init(null, screenshotWidth, screenshotHeight);
                    if(screenshotFramebufferBaseSurface.drawSurfaceOfSource(
                        mainFramebufferBaseSurface, null,
                        false,
                        angle,
                        BaseRender.DisplayMode.CLIP, 0, 0,
                        screenshotFramebufferBaseSurface.getSurfaceWidth(),
                        screenshotFramebufferBaseSurface.getSurfaceHeight()
                        ) != 0) {
                        listener.onError(-5);
                        break;
                    }
                    // One int per pixel: a 720x1280 shot allocates 921,600 ints, copied into an
                    // ARGB_8888 bitmap of the same size.
                    IntBuffer intBuffer = IntBuffer.allocate(screenshotWidth * screenshotHeight);
                    if(screenshotFramebufferBaseSurface.readPixels(0, 0, screenshotWidth, screenshotHeight, intBuffer) < 0) {
                        listener.onError(-6);
                        break;
                    }
                    Bitmap bitmap = Bitmap.createBitmap(screenshotWidth, screenshotHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(intBuffer);
                    if(listener.onCaptured(bitmap)) {
                        bitmap.recycle();
                    }
                } while(false);
                // Both framebuffers are released on every path; either one is still null when the
                // failure came before it was created.
                BaseSurface[] baseSurfaces = {mainFramebufferBaseSurface, screenshotFramebufferBaseSurface};
                for(BaseSurface baseSurface : baseSurfaces) {
                    if(baseSurface != null) {
                        baseSurface.release();
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Synchronous counterpart of getScreenshot for a source surface: it must run on the work
     * thread, which must also own the source. It draws into one framebuffer of the requested size
     * with a fully transparent background. Returns 0 once the listener has been called, even when
     * it got -1 (draw failed) or -2 (read failed); only invalid arguments return -1.
     */
    public int captureSourceBaseSurface(SourceBaseSurface sourceBaseSurface, int captureAngle, int captureWidth, int captureHeight, CaptureListener captueListener) {
        if(Thread.currentThread() != getWorkThread() || sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != getWorkThread()) {
            LogDebug.e(TAG, "captureSourceBaseSurface() error! (Thread.currentThread() != getWorkThread() || sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != getWorkThread())");
            return -1;
        }
        if (captureAngle != BaseRender.ANGLE_0 && captureAngle != BaseRender.ANGLE_90 && captureAngle != BaseRender.ANGLE_180 && captureAngle != BaseRender.ANGLE_270) {
            LogDebug.e(TAG, "captureSourceBaseSurface() error! (captureAngle != BaseRender.ANGLE_0 && captureAngle != BaseRender.ANGLE_90 && captureAngle != BaseRender.ANGLE_180 && captureAngle != BaseRender.ANGLE_270)");
            return -1;
        }
        if (captureWidth <= 0 || captureHeight <= 0 || captueListener == null) {
            LogDebug.e(TAG, "captureSourceBaseSurface() error! (captureWidth <= 0 || captureHeight <= 0 || captueListener == null)");
            return -1;
        }
        FramebufferBaseSurface captureFramebufferBaseSurface = new FramebufferBaseSurface();
        captureFramebufferBaseSurface.init(null, captureWidth, captureHeight);
        captureFramebufferBaseSurface.setBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f);
        if(captureFramebufferBaseSurface.drawSurfaceOfSource(sourceBaseSurface, null, true, captureAngle, BaseRender.DisplayMode.CLIP, 0, 0, captureWidth, captureHeight) != 0) {
            captueListener.onError(-1);
        } else {
            IntBuffer intBuffer = IntBuffer.allocate(captureWidth * captureHeight);
            if(captureFramebufferBaseSurface.readPixels(0, 0, captureWidth, captureHeight, intBuffer) < 0) {
                captueListener.onError(-2);
            } else {
                Bitmap bitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(intBuffer);
                if(captueListener.onCaptured(bitmap)) {
                    bitmap.recycle();
                }
            }
        }
        // Released on every path, including both error branches.
        captureFramebufferBaseSurface.release();
        return 0;
    }

    @Override
    public int onCreateEglContext() {
        // Runs the base-class context creation on the work thread through SyncQueueEvent; returns
        // -1 only when no work thread exists, otherwise 0 whatever the base call returned.
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "onCreateEglContext() error! (getWorkThread() == null)");
            return -1;
        }
        SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                BaseGLRenderer.super.onCreateEglContext();
            }
        });
        return 0;
   }

    @Override
    public void onDestroyEglContext() {
        // After the base class destroys the context, each screen surface's first-draw flag is
        // cleared, so onScreenSurfaceDrawnFirst fires again on its next successful draw.
        SyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                BaseGLRenderer.super.onDestroyEglContext();
                // reset ScreenSurface internal variable
                for (ScreenSurface s : mScreenSurfaces) {
                    s.mBaseSurfaceDrawn = false;
                }
            }
        });
    }

    /**
     * Closes the live encoder but keeps mLiving and the stored parameters for resumeLiveEncode;
     * does nothing when no live session is open.
     */
    public void pauseLiveEncode() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mLiving) {
                    closeLiveEncodeInternal();
                }
            }
        });
    }

    /**
     * Reopens the live encoder with the stored bitrate, rate, key interval and type and the live
     * surface's current size. openLiveEncodeInternal refuses while an encoder is still open, so
     * resuming without a pause reports ERROR_OPEN_ENCODE.
     */
    public void resumeLiveEncode() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mLiving) {
                    if (openLiveEncodeInternal(mLiveListener, mLiveBaseSurface.getSurfaceWidth(),
                            mLiveBaseSurface.getSurfaceHeight(), mLiveBitrate, mLiveFrameRate, mLiveKeyVal, mLiveEncoderType) < 0) {
                        if (mLiveListener != null) {
                            mLiveListener.onErr(ERROR_OPEN_ENCODE);
                        }
                    }
                }
            }
        });
    }

    /**
     * General-purpose async event on id 0, the same id release clears.
     */
    public void queueEvent(Runnable r) {
        AsyncQueueEvent(0, r);
    }

    /**
     * Posts on id 1 through AsyncQueueClearEvent, the call the draw methods use for their own ids.
     */
    public void queueCleanEvent(Runnable r) {
        AsyncQueueClearEvent(1, r);
    }

    /**
     * Synchronous event on id 0.
     */
    public void syncQueueEvent(Runnable r) {
        SyncQueueEvent(0, r);
    }

    /**
     * Attaches an external SurfaceTexture as the live surface, or detaches it with null. A
     * positive size is required only when a surface is given. The rate is bucketed before queuing,
     * and the work runs inline on the work thread or through SyncQueueEvent from elsewhere.
     */
    public int setLiveSurfaceTexture(final SurfaceTexture surface, final int width, final int height, int frameRate) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "setLiveSurfaceTexture() error! (getWorkThread() == null)");
            return -1;
        }
        if(surface != null && (width <= 0 || height <= 0)) {
            LogDebug.e(TAG, "setLiveSurfaceTexture() error! (surface != null && (width <= 0 || height <= 0))");
            return -1;
        }
        final int finalFrameRate = getFrameRate(frameRate);
        Runnable r = () -> {
            setLiveSurface(surface, width, height);
            // The frame rate is stored bucketed by getFrameRate.
            mLiveFrameRate = finalFrameRate;
        };
        if(Thread.currentThread() == getWorkThread()) {
            r.run();
        } else {
            SyncQueueEvent(0, r);
        }
        return 0;
    }

    /**
     * Work thread only. The rate is bucketed first, so the encoder and the timer use the same
     * value. On failure the listener gets ERROR_OPEN_ENCODE and no session state changes; on
     * success the parameters are saved for resumeLiveEncode and timer ticks start drawing the live
     * surface at that rate.
     */
    public int openLiveEncode(video_cap_interf listener, int width, int height, int bitrate, int frameRate, int keyFrameInterval, int encoderType) {
        if(Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "openLiveEncode() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }
        int newFrameRate = getFrameRate(frameRate);
        if(openLiveEncodeInternal(listener, width, height, bitrate, newFrameRate, keyFrameInterval, encoderType) < 0) {
            if(listener != null) {
                listener.onErr(ERROR_OPEN_ENCODE);
            }
            return -1;
        }
        mLiveListener = listener;
        mLiveBitrate = bitrate;
        mLiveFrameRate = newFrameRate;
        mLiveKeyVal = keyFrameInterval;
        mLiveEncoderType = encoderType;
        mLiving = true;
        return 0;
    }

    /**
     * The bitrate is stored before the encoder call, so a later resume uses it even if
     * adjust_bitrate reports an error; the encoder's result is returned.
     */
    public int setLiveBitrate(int bitrate) {
        if(Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "setLiveBitrate() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }
        if(mLiveEncoder == null) {
            LogDebug.e(TAG, "setLiveBitrate() error! (mLiveEncoder == null)");
            return -1;
        }
        mLiveBitrate = bitrate;
        return mLiveEncoder.adjust_bitrate(mLiveBitrate);
    }

    /**
     * Work thread only, and only one local encoder at a time. setFrameRate=false leaves
     * mLocalFrameRate as it is, so timer ticks draw the local surface only if a rate was already
     * set; drawLocalBaseSurface can draw it. On init failure the encoder is released and -1
     * returned without an onErr call.
     */
    public int openLocalEncode(boolean setFrameRate, video_cap_interf listener, int width, int height, int bitrate, int frameRate, int keyFrameInterval, int encoderType) {
        if(Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "openLocalEncode() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }
        if(mLocalEncoder != null) {
            LogDebug.e(TAG, "openLocalEncode() error! (mLocalEncoder != null)");
            return -1;
        }
        int newFrameRate = getFrameRate(frameRate);
        int ret = 0;
        mLocalEncoder = new HWEncode();
        do {
            if((ret = mLocalEncoder.init(listener, width, height, bitrate, newFrameRate, keyFrameInterval, encoderType)) < 0) {
                LogDebug.e(TAG, "openLocalEncode() error! mLocalEncoder.init() = " + ret);
                break;
            }
            setLocalSurface(mLocalEncoder.getSurface(), width, height);
            mLocalListener = listener;
            if(setFrameRate) {
                mLocalFrameRate = newFrameRate;
            }
            return 0;
        } while(false);
        mLocalEncoder.release();
        mLocalEncoder = null;
        return -1;
    }

    /**
     * Clears the live session state even when no encoder is open, so a later resumeLiveEncode does
     * nothing; returns 0 whenever called on the work thread.
     */
    public int closeLiveEncode() {
        if(Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "closeLiveEncode() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }
        mLiving = false;
        mLiveFrameRate = 0;
        mLiveListener = null;
        closeLiveEncodeInternal();
        return 0;
    }

    /**
     * Detaches the local surface before releasing the encoder whose input surface it used. Returns
     * -1 with a warning when nothing is open, as during release when no local encode was started.
     */
    public int closeLocalEncode() {
        if(Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "closeLocalEncode() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }
        if(mLocalEncoder == null) {
            LogDebug.w(TAG, "closeLocalEncode() error! (mLocalEncoder == null)");
            return -1;
        }
        mLocalFrameRate = 0;
        mLocalListener = null;
        setLocalSurface(null, 0, 0);
        mLocalEncoder.release();
        mLocalEncoder = null;
        return 0;
    }

    /**
     * Detaches the local surface and signals end of stream, but keeps the encoder, its listener
     * and mLocalFrameRate; closeLocalEncode is still needed to release the encoder.
     */
    public int requestCloseLocalEncode() {
        if(Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "requestCloseLocalEncode() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }
        if(mLocalEncoder == null) {
            LogDebug.e(TAG, "requestCloseLocalEncode() error! (mLocalEncoder == null)");
            return -1;
        }
        setLocalSurface(null, 0, 0);
        mLocalEncoder.set_eof();
        return 0;
    }

    /**
     * Work thread only; returns null off the work thread or for an unknown handle.
     */
    public BaseSurface getScreenBaseSurface(Object screenSurfaceObject) {
        if(Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "getScreenBaseSurface() error! (Thread.currentThread() != getWorkThread())");
            return null;
        }
        if(!mScreenSurfaces.contains(screenSurfaceObject)) {
            LogDebug.e(TAG, "getScreenBaseSurface() error! (!mScreenSurfaces.contains(screen))");
            return null;
        }
        ScreenSurface s = (ScreenSurface) screenSurfaceObject;
        return s.mBaseSurface;
    }

    public BaseSurface getLiveBaseSurface() {
        if(Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "getLiveBaseSurface() error! (Thread.currentThread() != getWorkThread())");
            return null;
        }
        return mLiveBaseSurface;
    }

    public BaseSurface getLocalBaseSurface() {
        if(Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "getLocalBaseSurface() error! (Thread.currentThread() != getWorkThread())");
            return null;
        }
        return mLocalBaseSurface;
    }

    /**
     * Rebuckets and stores the rate, which the next timer pass uses; runs inline on the work
     * thread, otherwise via SyncQueueEvent, and ignores unknown handles.
     */
    public void setScreenSurfaceFrameRate(final Object screenSurfaceObject, final int frameRate) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "setScreenSurfaceFrameRate() error! (getWorkThread() == null)");
            return;
        }
        Runnable r = () -> {
            if (mScreenSurfaces.contains(screenSurfaceObject)) {
                ScreenSurface s = (ScreenSurface) screenSurfaceObject;
                s.mFrameRate = getFrameRate(frameRate);
            }
        };
        if(Thread.currentThread() == getWorkThread()) {
            r.run();
        } else {
            SyncQueueEvent(0, r);
        }
    }

    /**
     * Hands the surface object to the screen surface's EGL wrapper; onScreenSurfaceCreated fires
     * only for a non-null surface, so detaching with null is silent.
     */
    public void setScreenSurface(final Object screenSurfaceObject, final Object surface) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "setScreenSurface() error! (getWorkThread() == null)");
            return;
        }
        Runnable r = () -> {
            if(mScreenSurfaces.contains(screenSurfaceObject)) {
                ScreenSurface s = (ScreenSurface) screenSurfaceObject;
                s.mBaseSurface.setSurface(surface);
                if(surface != null) {
                    if(s.mListener != null) {
                        s.mListener.onScreenSurfaceCreated();
                    }
                }
            }
        };
        if(Thread.currentThread() == getWorkThread()) {
            r.run();
        } else {
            SyncQueueEvent(0, r);
        }
    }

    /**
     * Stores the new size and always calls onScreenSurfaceChanged with it, even when the size has
     * not changed.
     */
    public void setScreenSurfaceSize(final Object screenSurfaceObject, final int surfaceWidth, final int surfaceHeight) {
        if(getWorkThread() == null) {
            LogDebug.e(TAG, "setScreenSurfaceSize() error! (getWorkThread() == null)");
            return;
        }
        Runnable r = () -> {
            if(mScreenSurfaces.contains(screenSurfaceObject)) {
                ScreenSurface s = (ScreenSurface) screenSurfaceObject;
                s.mBaseSurface.setSurfaceSize(surfaceWidth, surfaceHeight);
                if(s.mListener != null) {
                    s.mListener.onScreenSurfaceChanged(surfaceWidth, surfaceHeight);
                }
            }
        };
        if(Thread.currentThread() == getWorkThread()) {
            r.run();
        } else {
            SyncQueueEvent(0, r);
        }
    }

    /**
     * Replaces any running timer; with mFrameRate 0 the old one is stopped and none is started.
     * The period is in whole milliseconds, 1000 / 30 = 33, so ticks come slightly faster than 30
     * per second. pts is wall-clock milliseconds times 1,000,000, which is nanoseconds.
     */
    private void createTimer() {
        if(mBaseTimer != null) {
            mBaseTimer.release();
            mBaseTimer = null;
        }
        if(mFrameRate > 0) {
            mTimerCounter = 0;
            mBaseTimer = new BaseTimer();
            mBaseTimer.schedule(new BaseTimerTask() {
                @Override
                public void run() {
                    drawBaseSurfaces(MSG_ID_TIMER_DRAW_SURFACES, System.currentTimeMillis() * 1000000L);
                }
            }, 0, 1000 / mFrameRate);
        }
    }

    /**
     * Refuses to open over an existing encoder. On success the live surface is pointed at the
     * encoder's input surface at the given size; on init failure the encoder is released and
     * cleared so a later open is not blocked.
     */
    private int openLiveEncodeInternal(video_cap_interf listener, int width, int height, int bitrate, int frameRate, int keyFrameInterval, int encoderType) {
        if(mLiveEncoder != null) {
            LogDebug.e(TAG, "openLiveEncodeInternal() error! (mLiveEncoder != null)");
            return -1;
        }
        int ret = 0;
        mLiveEncoder = new HWEncode();
        do {
            if((ret = mLiveEncoder.init(listener, width, height, bitrate, frameRate, keyFrameInterval, encoderType)) < 0) {
                LogDebug.e(TAG, "openLiveEncodeInternal() error! mLiveEncoder.init() = " + ret);
                break;
            }
            setLiveSurface(mLiveEncoder.getSurface(), width, height);
            return 0;
        } while(false);
        mLiveEncoder.release();
        mLiveEncoder = null;
        return -1;
    }

    /**
     * Detaches the live surface before releasing the encoder; does nothing when no encoder is
     * open.
     */
    private void closeLiveEncodeInternal() {
        if(mLiveEncoder != null) {
            setLiveSurface(null, 0, 0);
            mLiveEncoder.release();
            mLiveEncoder = null;
        }
    }

    /**
     * A null surface detaches without changing the stored size.
     */
    private void setLiveSurface(final Object surface, final int width, final int height) {
        mLiveBaseSurface.setSurface(surface);
        if(surface != null) {
            mLiveBaseSurface.setSurfaceSize(width, height);
        }
    }

    private void setLocalSurface(final Object surface, final int width, final int height) {
        mLocalBaseSurface.setSurface(surface);
        if(surface != null) {
            mLocalBaseSurface.setSurfaceSize(width, height);
        }
    }

    /**
     * Shared by the single-surface draw methods. The want-draw flag is set even when the surface
     * is not ready; when ready, pts is set and drawSurface's result returned, and callers treat
     * only -1 as an error.
     */
    private int drawEGLSurfaceBaseSurface(EGLSurfaceBaseSurface baseSurface, long pts) {
        // 2 is returned when the surface is not ready to draw
        int ret = 2;
        baseSurface.setWantDrawSufrace(true);
        if(baseSurface.isReadyToDrawSurface()) {
            baseSurface.setPts(pts);
            ret = baseSurface.drawSurface();
        }
        return ret;
    }

    /**
     * Snaps a request down to a bucket that divides 30: 24 gives 15, 12 gives 10, 7 gives 6, and 1
     * to 5 all give 5, so small positive rates round up. Zero or negative gives 0, which turns off
     * timed drawing for that target.
     */
    public static int getFrameRate(int frameRate) {
        int viewFrameRate = 0;
        if (frameRate >= FRAME_RATE_30) {
            viewFrameRate = FRAME_RATE_30;
        } else if (frameRate >= FRAME_RATE_15) {
            viewFrameRate = FRAME_RATE_15;
        } else if (frameRate >= FRAME_RATE_10) {
            viewFrameRate = FRAME_RATE_10;
        } else if (frameRate >= FRAME_RATE_6) {
            viewFrameRate = FRAME_RATE_6;
        } else if (frameRate > 0) {
            viewFrameRate = FRAME_RATE_5;
        }
        return viewFrameRate;
    }
}
