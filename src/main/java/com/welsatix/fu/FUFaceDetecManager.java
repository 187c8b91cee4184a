/*
 * Feeds camera frames to a face detector on a background handler thread at a fixed rate. Callers
 * push frames through addFaceFrame, which scales them to the detector's size and keeps only the
 * latest; an executor task posts MSG_DETEC_FRAME each period, and the handler thread answers by
 * tracking that frame. Results are read back as a serialized string through getSerialFaceInfo.
 * init must run before frames are added, and the synchronized methods keep frame replacement,
 * detection and release from overlapping.
 */
package com.welsatix.fu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welsatix.thread.MTExecutor;
import com.welsatix.thread.MTThreadHandler;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTSmoothTicker;
import com.nativecore.core.LibYuv;

public class FUFaceDetecManager extends MTThreadHandler implements MTThreadHandler.HandleMessageListener {
    private FUFaceDetector fuFaceDetector;
    private MTExecutor mExecutor;
    private static final int MSG_NONE = 0;
    private static final int MSG_DETEC_FRAME = 1;
    private volatile Handler mHandler;
    /**
     * Scaling target reused for every frame that needs resizing, allocated on first use at 1.5
     * bytes per detector pixel.
     */
    private byte[] mFaceBuf;
    /**
     * Latest frame waiting for detection; each addFaceFrame replaces it, and detection does not
     * clear it, so the same frame is tracked again on each tick until a new one arrives.
     */
    private FUFaceFrame mFaceFrame;
    /**
     * Evaluates to 33,333,333; the integer division drops the fraction.
     */
    private static long mAnimationInterval = 1000000000L / 30; //1/30 sec
    public MTSmoothTicker mSmoothTicker = new MTSmoothTicker(100);
    private static final String TAG = "FUFaceDetecManager";

    public FUFaceDetecManager() {
    }

    class FUFaceFrame {
        public byte[] mImgData;
        public int mWidth;
        public int nHeight;
        public int mDevOri;
        public boolean mIsFront;

        public FUFaceFrame(byte[] data, int width, int height, int devOri, boolean isFront) {
            this.mImgData = data;
            this.mWidth = width;
            this.nHeight = height;
            this.mDevOri = devOri;
            this.mIsFront = isFront;
        }

        public void reset() {
            this.mImgData = null;
            this.mWidth = 0;
            this.nHeight = 0;
            this.mDevOri = 0;
            this.mIsFront = true;
        }

        public byte[] getImaData(){
            return this.mImgData;
        }
    }

    /**
     * Returns 0 on success or the first nonzero error from begin, a missing handler, executor init
     * or detector init. The steps run in this order because the periodic task needs mHandler set
     * and the listener registered before its first message arrives.
     */
    public synchronized int init(Context context, int detecW, int detecH, boolean isTongue,
                                 boolean isFront, String modePath, byte[] bundle) {
        int err = 0;

        MTLog.i(TAG, "int entry, width:" + detecW + ", height:" + detecH + ", isTongue:" + isTongue + ", isFront:" + isFront);

        err = this.begin();
        if (err == 0) {
            this.mHandler = super.getHandler();
            if (this.mHandler != null) {
                super.setHandleMessageListener(this);
                this.mExecutor = new MTExecutor(3, 1);
                err = this.mExecutor.init();
                if (err != 0) {
                    MTLog.e(TAG, "new MTExecutor err:" + err);
                } else {
                    this.mExecutor.setTaskPeriod(mAnimationInterval);
                    // periodically trigger detection of the latest frame on the handler thread
                    this.mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (mHandler != null) {
                                // Dropping a pending request first keeps at most one detection
                                // message queued, so a slow detection does not build a backlog.
                                mHandler.removeMessages(MSG_DETEC_FRAME);
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_DETEC_FRAME));
                            }
                        }
                    });

                    fuFaceDetector = new FUFaceDetector();
                    if (fuFaceDetector == null) {
                        err = -16;
                    } else {
                        err = fuFaceDetector.init(context, detecW, detecH, isTongue, isFront, modePath, bundle);
                    }
                }
            } else {
                err = -16;
            }
        }

        MTLog.i(TAG, "init end:" + err);

        return err;
    }

    @Override
    public void release() {
        // Clearing queued messages and stopping the executor before taking the lock means no new
        // detection is requested while the detector is freed; a detecFaceFrame already running
        // holds the lock, so the block below waits for it.
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }

        if (this.mExecutor != null) {
            this.mExecutor.unScheduleAllTask();
            this.mExecutor.release();
            this.mExecutor = null;
        }

        synchronized (this) {
            if (this.fuFaceDetector != null) {
                this.fuFaceDetector.release();
                this.fuFaceDetector = null;
            }

            this.mFaceFrame = null;
            this.mFaceBuf = null;
        }
        super.release();
    }

    /**
     * When the size already matches the detector, the frame keeps a reference to the caller's
     * array, not a copy. Otherwise the data is scaled into the shared mFaceBuf, so the next
     * resized frame overwrites the one stored before it. mFaceBuf is sized from the detector
     * dimensions on first allocation.
     */
    public synchronized void addFaceFrame(byte[] data, int mWidth, int nHeight, int devOri, boolean isFront) {
        if (this.fuFaceDetector == null) return;

        MTLog.i(TAG, "addFaceFrame entry, w:" + mWidth + ", h:" + nHeight + ", devOri:" + devOri + ", isFront:" + isFront);
        int detW = this.fuFaceDetector.getWidth();
        int detH = this.fuFaceDetector.getHeight();

        byte[] resizeData;
        if (mWidth == detW && nHeight == detH) {
            resizeData = data;
        } else {
            if (this.mFaceBuf == null) {
                this.mFaceBuf = new byte[detW * detH * 3 / 2];
            }
            LibYuv.turnAndRotation(data, mWidth, nHeight, this.mFaceBuf, detW, detH, 0, 0, 1);
            resizeData = this.mFaceBuf;
        }

        this.mFaceFrame = new FUFaceFrame(resizeData, detW, detH, devOri, isFront);
    }

    /**
     * Runs on the handler thread; the ticker averages detection duration and the gap between
     * detections for the log line below. The face count returned by trackFace is dropped, and
     * results are read through getSerialFaceInfo.
     */
    public synchronized void detecFaceFrame() {
        if (this.mFaceFrame == null || this.mFaceFrame.getImaData() == null) {
            return;
        }

        if (this.fuFaceDetector == null) return;

        this.mSmoothTicker.begin();
        this.fuFaceDetector.trackFace(this.mFaceFrame.mImgData, this.mFaceFrame.mWidth,
                this.mFaceFrame.nHeight, this.mFaceFrame.mDevOri, this.mFaceFrame.mIsFront);
        this.mSmoothTicker.end();

        MTLog.i(TAG, "addFaceFrame end, take time:" + this.mSmoothTicker.getAvgTakTime() + ", gap time:" + this.mSmoothTicker.getAvgGapTime());
    }

    /**
     * Returns "" when no detector exists, otherwise the string cached by the last trackFace.
     */
    public synchronized String getSerialFaceInfo() {
        if (this.fuFaceDetector == null) return "";

        return this.fuFaceDetector.getSerialFaceInfo();
    }

    @Override
    public int onHandleMessage(Message msg) {
        int ret = 0;

        switch (msg.what) {
            case MSG_DETEC_FRAME:
                detecFaceFrame();
                break;
            default:
                MTLog.i(TAG, "onHandleMessage unkown, msg.what:" + msg.what);
                break;
        }

        return ret;
    }
}
