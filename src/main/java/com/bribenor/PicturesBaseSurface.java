/*
 * Shows a sequence of still pictures on a SurfaceTexture-backed surface by decoding image files on
 * a background thread at a fixed rate. init registers a SurfaceTexture listener with the base
 * class and creates the decode thread. startDecodeThread, called on the base class's work thread,
 * fixes the surface size and frame rate and then starts that thread. On each timer tick the thread
 * asks the subclass for the next file path, decodes it and draws it onto a Surface that wraps the
 * current SurfaceTexture; the listener creates and drops that Surface as the texture comes and
 * goes. Results reach the caller through PicturesBaseSurfaceListener on the decode thread, and
 * release stops and joins the thread from the work thread.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.nativecore.utils.LogDebug;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

public abstract class PicturesBaseSurface extends SurfaceTextureBaseSurface {

    private static final String TAG = "BaseRender.PicturesBaseSurface";

    // The state of PictureSurface.
    public static final int PICTURES_STATE_ERROR = -1;
    /**
     * EOF is reported with error code 0 when getNextPictureUrl returns null, and the decode thread
     * then stops.
     */
    public static final int PICTURES_STATE_EOF = 0;

    // The error code of PictureSurface.
    public static final int PICTURES_ERROR_CODE_OK = 0;
    public static final int PICTURES_ERROR_CODE_INIT_ERROR = -1;
    public static final int PICTURES_ERROR_CODE_FILE_NOT_EXIST = -101;
    public static final int PICTURES_ERROR_CODE_BAT_CONFIG = -102;
    /**
     * The only error code the decode loop reports itself, sent when a file cannot be decoded into
     * a bitmap; decoding goes on at the next tick.
     */
    public static final int PICTURES_ERROR_CODE_DECODE_ERROR = -103;

    public interface PicturesBaseSurfaceListener {
        /**
         * Runs on the decode thread, not on the caller's thread.
         */
        void onPicturesStateChanged(PicturesBaseSurface pictureSurface, int state, int errorCode);
    }

    private PicturesBaseSurfaceListener mListener;
    private DecodeThread mDecodeThread;
    private int mFrameRate;
    /**
     * Reset by init, so at most one EOF callback is sent per init.
     */
    private boolean mHasReportedEof;

    /**
     * Passed to super.init so the base class reports texture creation and destruction; only those
     * two events are acted on here.
     */
    private SurfaceTextureBaseSurface.SurfaceTextureListener mSurfaceTextureListener
            = new SurfaceTextureBaseSurface.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            if (mDecodeThread != null) {
                // The buffer size is set to the surface size before wrapping, so a bitmap drawn at
                // 0,0 maps pixel for pixel onto the buffer.
                surfaceTexture.setDefaultBufferSize(getSurfaceWidth(), getSurfaceHeight());
                mDecodeThread.setSurface(surfaceTexture);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mDecodeThread != null) {
                // Drops the Surface; the decode loop checks for null under the same lock and so
                // stops drawing to a dead texture.
                mDecodeThread.setSurface(null);
            }

            return true;
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {
        }
    };

    public int init(PicturesBaseSurfaceListener listener) {
        if (listener == null) {
            LogDebug.e(TAG, "init() error! (listener == null)");

            return PICTURES_ERROR_CODE_INIT_ERROR;
        }

        // No content listener is passed, and the decode thread created below stays unstarted until
        // startDecodeThread.
        if (super.init(null, mSurfaceTextureListener) < 0) {
            return PICTURES_ERROR_CODE_INIT_ERROR;
        }

        mListener = listener;
        mHasReportedEof = false;
        mFrameRate = 0;
        mDecodeThread = new DecodeThread();

        return PICTURES_ERROR_CODE_OK;
    }

    @Override
    public void release() {
        // Must run on the base class's work thread; a call from any other thread only logs and
        // returns.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");

            return;
        }

        if (mDecodeThread != null) {
            // Blocks until the decode thread has left its loop, so no draw or callback can follow
            // once mListener is cleared below.
            mDecodeThread.release();
            mDecodeThread = null;
        }

        mListener = null;
        super.release();
    }

    /**
     *
     * @param surfaceWidth  The final surfaceWidth of the surface.
     * @param surfaceHeight The final surfaceHeight of the surface.
     * @param frameRate The FPS of decoding.
     * @return A int error code, 0 means no error.
     */
    protected int startDecodeThread(int surfaceWidth, int surfaceHeight, int frameRate) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "startDecodeThread() error! (getWorkThread() != Thread.currentThread())");

            return PICTURES_ERROR_CODE_INIT_ERROR;
        }

        if (surfaceWidth <= 0 ||surfaceHeight <= 0 || frameRate <= 0) {
            LogDebug.e(TAG, "startDecodeThread() error! "
                    + "surfaceWidth = " + surfaceWidth + ", "
                    + "surfaceHeight = " + surfaceHeight + "frameRate = " + frameRate);

            return PICTURES_ERROR_CODE_INIT_ERROR;
        }

        // mFrameRate is zero only between init and the first successful start, so each init allows
        // one start and a second call fails here.
        if (mDecodeThread == null || mFrameRate > 0) {
            LogDebug.e(TAG, "startDecodeThread() error! "
                    + "mDecodeThread = " + mDecodeThread + ", "
                    + "mFrameRate = " + mFrameRate);

            return PICTURES_ERROR_CODE_INIT_ERROR;
        }

        setSurfaceSize(surfaceWidth, surfaceHeight);
        mFrameRate = frameRate;

        // Covers a texture that already exists; one created later is handled by
        // onSurfaceTextureCreated, which reads the size set just above.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setDefaultBufferSize(surfaceWidth, surfaceHeight);
            mDecodeThread.setSurface(mSurfaceTexture);
        }

        mDecodeThread.start();

        return PICTURES_ERROR_CODE_OK;
    }

    /**
     * Called on the decode thread once per tick; returning the same path as last time skips the
     * redraw, and null ends decoding with an EOF report.
     */
    protected abstract String getNextPictureUrl();

    /**
     * mThreadLock guards the request and exit flags and mSurfaceLock guards mSurface; the loop
     * never holds both locks at once.
     */
    private class DecodeThread extends Thread {

        private BaseTimer mDecodeBaseTimer;
        private boolean mRequestDecode;

        private final Object mThreadLock = new Object();
        private boolean mExited;
        private boolean mShouldExit;

        private final Object mSurfaceLock = new Object();
        private Surface mSurface;


        DecodeThread() {
            // Starts as exited, so calling release before start returns at once instead of waiting
            // forever.
            mExited = true;
        }

        public void release() {
            synchronized (mThreadLock) {
                mShouldExit = true;
                mThreadLock.notifyAll();

                while (!mExited) {
                    try {
                        mThreadLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
        }

        public void setSurface(SurfaceTexture surfaceTexture) {
            synchronized (mSurfaceLock) {
                if (surfaceTexture != null) {
                    mSurface = new Surface(surfaceTexture);
                } else if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
            }
        }

        @Override
        public void start() {
            // Cleared before the thread runs, so a release that races with startup waits for the
            // finally block.
            mExited = false;
            super.start();
        }

        @Override
        public void run() {
            try {
                mDecodeBaseTimer = new BaseTimer();
                mDecodeBaseTimer.schedule(new BaseTimerTask() {
                    public void run() {
                        synchronized (mThreadLock) {
                            mRequestDecode = true;
                            mThreadLock.notifyAll();
                        }
                    }
                }, 0, (1000 / mFrameRate));
                guardedRun();
            } catch (InterruptedException e) {
                // fall through
            } finally {
                // Runs on every exit path (EOF, release request or interrupt), so the timer stops
                // and any waiter in release wakes up.
                if (mDecodeBaseTimer != null) {
                    mDecodeBaseTimer.release();
                    mDecodeBaseTimer = null;
                }

                synchronized (mThreadLock) {
                    mExited = true;
                    mThreadLock.notifyAll();
                }
            }
        }

        private void guardedRun() throws InterruptedException {
            String lastPictureUrl = "";
            Paint mPaint = new Paint();
            // SRC mode copies the bitmap's pixels, alpha included, over the previous picture
            // instead of blending with it.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            Bitmap bitmap;
            String nextPictureUrl;

            while (true) {
                synchronized (mThreadLock) {
                    while (true) {
                        if (mShouldExit) {
                            return;
                        }

                        if (mRequestDecode) {
                            mRequestDecode = false;

                            break;
                        }

                        mThreadLock.wait();
                    }
                }

                nextPictureUrl = getNextPictureUrl();

                if (nextPictureUrl == null) {
                    if (mListener != null && !mHasReportedEof) {
                        mListener.onPicturesStateChanged(PicturesBaseSurface.this, PICTURES_STATE_EOF, 0);
                        mHasReportedEof = true;
                    }

                    return;
                }

                // Same path as the last one handled, including one that failed to decode, so
                // nothing is decoded or drawn this tick.
                if (nextPictureUrl.compareTo(lastPictureUrl) == 0) {
                    continue;
                }

                bitmap = BitmapFactory.decodeFile(nextPictureUrl);

                if (bitmap == null || bitmap.isRecycled()) {
                    LogDebug.e(TAG, "guardedRun() error! "
                            + "(BitmapFactory.decodeFile(" +  nextPictureUrl + ") == null "
                            + "|| isRecycled())");

                    if (mListener != null) {
                        mListener.onPicturesStateChanged(PicturesBaseSurface.this,
                                PICTURES_STATE_ERROR, PICTURES_ERROR_CODE_DECODE_ERROR);
                    }
                } else {
                    synchronized (mSurfaceLock) {
                        if (mSurface != null) {
                            // A null dirty rect locks the whole buffer; the bitmap is drawn
                            // unscaled from the top-left corner.
                            Canvas canvas = mSurface.lockCanvas(null);

                            try {
                                canvas.drawBitmap(bitmap, 0, 0, mPaint);
                            } catch (RuntimeException e) {
                                // Do nothing, swallow the exception.
                            }

                            // Posted even when drawing threw, because a locked canvas has to be
                            // unlocked before the Surface can be locked again.
                            mSurface.unlockCanvasAndPost(canvas);
                        }
                    }

                    // Frees the bitmap right after drawing; each tick decodes a fresh one.
                    bitmap.recycle();
                }

                lastPictureUrl = nextPictureUrl;
            }
        }
    }
}
