/*
 * Runs a dedicated Android Looper thread that creates and owns a live-cloud host-in engine and its
 * attached video source, and funnels engine calls onto that thread. A public method called from
 * another thread packs its arguments into a Message for WorkerThreadHandler, which calls the same
 * method again, now on the worker thread, where ensureRtcEngineExReadyLock lazily builds the
 * engine before use. Callers need start() and then waitForReady() first, since mWorkerHandler is
 * assigned only inside run(). exit() tears down the video source, engine and looper and notifies
 * the WorkerEvent, with cross-thread callers blocking briefly until that finishes.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.cloudcontrol.info.CloudControlManager;
import com.bralefen.utils.LivingLog;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.tools.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class WorkerThread extends Thread {

    private static final String TAG = "hostin.main.WorkerThread";

    // external render
    private final static boolean mUseExternalRender = false;
    private final static boolean mUserVideoCapture = true;

    /**
     * Set true only as the last step of exit() and reset by start(); it lets waitForReady stop
     * polling when the thread has already shut down.
     */
    private boolean mExited = false;
    /**
     * Set in run() once the engine creation attempt is done, and cleared at the start of exit().
     */
    private boolean mReady;

    private QHLiveCloudHostInEngine mHostInEngine;

    private QHLiveCloudVideoSourceEvent mVideoSource;

    /**
     * Chooses the video source transfer mode (2 for RECORD_GPU, 1 otherwise) and gates hardware
     * encoding.
     */
    private HostInConstant.VideoCapture mVideoCaptureType = HostInConstant.VideoCapture.RECORD_GPU;
    private boolean mEnableDualStreamMode = false;
    private WorkerEvent mWorkerEvent;

    private final Context mContext;
    private QHLiveCloudEngineEventHandler mEngineEventHandler;

    /**
     * Message codes; handleMessage maps each one back to the public method for that action.
     */
    private static final int ACTION_WORKER_THREAD_QUIT = 0x1010; // quit this thread
    private static final int ACTION_WORKER_JOIN_CHANNEL = 0X2010;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = 0X2011;
    private static final int ACTION_WORKER_CONFIG_ENGINE = 0X2012;
    private static final int ACTION_WORKER_CONFIG_ENGINE_EX = 0X2013;
    private static final int ACTION_WORKER_PREVIEW = 0X2014;

    private WorkerThreadHandler mWorkerHandler;

    public interface WorkerEvent {
        void onExit();
    }

    /**
     * Only stores settings here; the engine itself is built later on the worker thread inside
     * run().
     */
    public WorkerThread(HostInConstant.VideoCapture videoCapture, boolean enableDualStreamMode) {
        mContext = BaseApplication.getContext();

        mVideoCaptureType = videoCapture;
        mEnableDualStreamMode = enableDualStreamMode;

        mEngineEventHandler = HostInCallback.getInstance();
    }

    public void setWorkerEvent(WorkerEvent event) {
        mWorkerEvent = event;
    }

    /**
     * Polls every 20 ms until the worker is ready or has exited; an interrupt is printed and the
     * loop keeps going.
     */
    public final void waitForReady() {
        while (!mReady && !mExited) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.d("LiveCloudHostIn", "wait for " + WorkerThread.class.getSimpleName());
        }
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Starts the thread only when it is neither ready nor alive, so repeated calls on a running
     * worker are ignored.
     */
    @Override
    public synchronized void start() {
        mExited = false;
        // not ready and not started yet
        if (!isReady() && !isAlive()) {
            super.start();
        }
    }

    @Override
    public void run() {
        // Must come before the handler is created, because a Handler built without a looper
        // argument binds to the current thread's looper.
        Looper.prepare();

        mWorkerHandler = new WorkerThreadHandler(this);

        // Builds the engine on this thread so its later calls all run on the same thread as its
        // creation.
        ensureRtcEngineExReadyLock();

        // Set even if engine creation failed; each later action retries creation and returns
        // quietly if it still fails.
        mReady = true;
        Looper.loop();
    }

    private String getLogPath() {
        String logPath = Environment.getExternalStorageDirectory() + File.separator + "hostinLog";
        File dirPath = new File(logPath);
        File logFile = new File(logPath + File.separator + "rtc.log");
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }

        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        logPath += File.separator + "rtc.log";
        return logPath;
    }

    /**
     * Creates and configures the engine only once; on factory failure mHostInEngine stays null, so
     * the next caller tries again from scratch.
     */
    private QHLiveCloudHostInEngine ensureRtcEngineExReadyLock() {
        if (mHostInEngine == null) {
            mHostInEngine = QHLiveCloudEngine.getInstance().createHostInEngine(mContext, true, false, mEngineEventHandler);
            if (mHostInEngine == null) {
                LivingLog.log(TAG, "Create HostInEngine Failed!");
                return null;
            }

            mHostInEngine.setChannelProfile(1);

            // attach video source
            mVideoSource = QHLiveCloudEngine.getInstance().getCurrVideoSource();
            // Without a current video source nothing is attached, frames passed to
            // onFrameAvailable are only logged as failures, and getSurfaceTexture returns null.
            if (mVideoSource != null) {
                mVideoSource.attach();

                // 设置视频源传输模式
                if (mVideoCaptureType == HostInConstant.VideoCapture.RECORD_GPU) {
                    mVideoSource.setVideoTransMode(2);
                } else {
                    mVideoSource.setVideoTransMode(1);
                }
            }

            //设置启用视频模块
            mHostInEngine.enableVideo();
            //设置双流
            mHostInEngine.enableDualStreamMode(mEnableDualStreamMode);
            // The fixed low-stream parameters are applied only when dual-stream mode was requested
            // in the constructor.
            if (mEnableDualStreamMode) {
                //设置低流参数
                mHostInEngine.setLowStreamConfig(180, 320, 15, 240);
            }
            //设置编码器
            if (CloudControlManager.isSwitchEnabled("linkvideo_hard_code", true) && mVideoCaptureType == HostInConstant.VideoCapture.RECORD_GPU) {//云控开关
                // Hardware encoding needs both the cloud-control switch "linkvideo_hard_code" and
                // RECORD_GPU capture; any other capture type gets software encoding whatever the
                // switch says.
                setUseHardwareEncoder(true);
                LogManager.getInstance().writeLog("连麦设置硬编码");
            } else {
                setUseHardwareEncoder(false);
                LogManager.getInstance().writeLog("连麦设置软编码");
            }
        }
        return mHostInEngine;
    }

    public QHLiveCloudHostInEngine getHostInEngine() {
        return mHostInEngine;
    }

    /**
     * Off the worker thread the arguments are boxed into an Object[] in this order, and
     * handleMessage casts them back by position, so the order must stay in step.
     */
    public final void configEngine(int mClientRole, int mVideoProfile, boolean swap) {
        if (Thread.currentThread() != this) {
            Logger.w("LiveCloudHostIn", "configEngine() - worker thread asynchronously " + mClientRole + " " + mVideoProfile);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CONFIG_ENGINE;
            envelop.obj = new Object[]{mClientRole, mVideoProfile, swap};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineExReadyLock() == null) {
            return;
        }

        // The video profile is set before the client role.
        mHostInEngine.setVideoProfile(mVideoProfile, swap);
        mHostInEngine.setClientRole(mClientRole);
    }

    public final void configEngineEx(int mClientRole, int mWidth, int mHeight, int mRate, int mBitrate) {
        if (Thread.currentThread() != this) {
            Logger.w("LiveCloudHostIn", "configEngineEx() - worker thread asynchronously " + mClientRole + " w=" + mWidth + " h=" + mHeight + " r=" + mRate + " b=" + mBitrate);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CONFIG_ENGINE_EX;
            envelop.obj = new Object[]{mClientRole, mWidth, mHeight, mRate, mBitrate};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineExReadyLock() == null) {
            return;
        }

        // A non-zero result falls back to preset profile 33 with swap true for portrait sizes
        // (e.g. 720x1280 gives 1280 > 720, so swap is true). The client role is left unchanged on
        // that path.
        int ret = mHostInEngine.setVideoProfileEx(mWidth, mHeight, mRate, mBitrate);
        if (ret != 0) {
            // fall back to a preset profile
            mHostInEngine.setVideoProfile(33, mHeight > mWidth);
            return;
        }

        mHostInEngine.setClientRole(mClientRole);
    }

    public final void preview(boolean start, View view, String filePath) {
        if (Thread.currentThread() != this) {
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_PREVIEW;
            envelop.obj = new Object[]{start, view, filePath};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineExReadyLock() == null) {
            return;
        }

        // Starting binds the view and file path with mode 1 before the preview starts; stopping
        // only stops the preview.
        if (start) {
            mHostInEngine.setupLocalVideo(view, 1, filePath);
            mHostInEngine.startPreview();
        } else {
            mHostInEngine.stopPreview();
        }
    }

    public final void joinChannel(final String path, final String channelName, final int uid) {
        if (Thread.currentThread() != this) {
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_JOIN_CHANNEL;
            envelop.obj = new Object[]{path, channelName, uid};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineExReadyLock() == null) {
            return;
        }

        int result = mHostInEngine.joinChannel(path, channelName, uid);
        // A negative result is only logged, so callers are not told of the failure by this method.
        if (result < 0) {
            LivingLog.log(TAG, "加入频道失败， result: " + result);
        }

    }

    /**
     * Unlike the other actions this never creates the engine; with no engine it only logs.
     */
    public final void leaveChannel(final String channelName) {
        if (Thread.currentThread() != this) {
            Logger.w("LiveCloudHostIn", "LiveCloudHostIn:  leaveChannel() - worker thread asynchronously " + channelName);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_LEAVE_CHANNEL;
            envelop.obj = channelName;
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (mHostInEngine != null) {
            mHostInEngine.leaveChannel();
        }
        Logger.w("LiveCloudHostIn", "LiveCloudHostIn: rowan, WorkerThread leaveChannel() , channel: " + channelName);
    }

    /**
     * True while a cross-thread exit() waits; the worker clears it as the final step of its own
     * exit().
     */
    AtomicBoolean isLock = new AtomicBoolean(false);

    public final void exit(final boolean isClearBusinessEntirely) {
        if (Thread.currentThread() != this) {
            // If run() has not yet created the handler, there is nothing to stop and the call
            // returns at once.
            if (mWorkerHandler != null) {
                isLock.set(true);
                Logger.w("LiveCloudHostIn", "LiveCloudHostIn:  exit() - worker thread asynchronously...");
                mWorkerHandler.sendMessage(mWorkerHandler.obtainMessage(
                        ACTION_WORKER_THREAD_QUIT, isClearBusinessEntirely ? 1 : 0, 0));
            } else {
                return;
            }

            // Waits at most 500 × 10 ms = 5 s for the worker to finish teardown, then returns even
            // if isLock is still set.
            for (int i = 0; i < 500 && isLock.get(); i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Cleared first so isReady() reports false during teardown.
        mReady = false;

        if (mVideoSource != null) {
            mVideoSource.detach();
            mVideoSource = null;
        }

        if (mHostInEngine != null) {
            // The engine is always destroyed, but releaseEngine() runs only when the business is
            // being cleared entirely.
            if (isClearBusinessEntirely) {
                mHostInEngine.releaseEngine();
            }
            mHostInEngine.destroy();
            mHostInEngine = null;
        }

        // Ends Looper.loop() so run() returns and the thread finishes; messages still queued
        // behind this one are discarded.
        Looper.myLooper().quit();
        if (mWorkerHandler != null) {
            // Drops the handler's reference to this thread, so any message that still arrives is
            // logged and ignored.
            mWorkerHandler.release();
        }
        if (mWorkerEvent != null) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn: start mWorkerEvent.onExit()...");
            mWorkerEvent.onExit();
        }
        // Cleared after onExit() has run, so a waiting caller returns only once the callback has
        // finished or the 5 s limit has passed.
        isLock.set(false);
        mExited = true;
        Logger.w("LiveCloudHostIn", "LiveCloudHostIn: rowan, WorkerThead exit()...");
    }

    // 外部I420视频源调用
    public void onFrameAvailable(byte[] data, int w, int h, int YSize, long timeStamp, int dataLenth) {
        // Runs on the caller's thread, not the worker. The field is read once into a local so a
        // concurrent exit() nulling mVideoSource cannot hit between the check and the call.
        QHLiveCloudVideoSourceEvent videoSource = mVideoSource;
        if (videoSource != null) {
            videoSource.deliverFrame(data, w, h, 0, 0, 0, 0, YSize, timeStamp, dataLenth);
        } else {
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn, onFrameAvailable failed, QHLiveCloudVideoSourceEvent is null....");
        }
    }

    private void setUseHardwareEncoder(boolean v) {
        if (mHostInEngine != null) {
            mHostInEngine.useHardwareEncoder(v);
        }
    }

    public SurfaceTexture getSurfaceTexture(int width, int height) {
        // Same single read as onFrameAvailable; returns null when no video source is attached.
        QHLiveCloudVideoSourceEvent videoSource = mVideoSource;
        if (videoSource != null) {
            return videoSource.getSurfaceTexture(width, height);
        }
        return null;
    }

    /**
     * 开启时音量回调间隔为 200ms。
     */
    public void enableAudioVolumeIndication(final boolean enable) {
        // Before run() has created the handler, the request is dropped silently.
        if (mWorkerHandler == null) {
            return;
        }

        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The engine is checked when the runnable executes, not when it is posted, since
                // exit() may have destroyed it in between.
                if (null != mHostInEngine) {
                    if (enable) {
                        mHostInEngine.enableAudioVolumeIndication(200, 3);
                    } else {
                        // Disabling passes zeros for both arguments.
                        mHostInEngine.enableAudioVolumeIndication(0, 0);
                    }

                }
            }
        });
    }

    /**
     * Holds the worker through a plain field instead of capturing the outer instance, so release()
     * can cut the link once exit() is done.
     */
    static final class WorkerThreadHandler extends Handler {
        private WorkerThread mWorkerThread;

        WorkerThreadHandler(WorkerThread thread) {
            mWorkerThread = thread;
        }

        public void release() {
            mWorkerThread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWorkerThread == null) {
                Logger.w("LiveCloudHostIn", "handler is already released! " + msg.what);
                return;
            }
            // Codes not listed here fall through and are ignored.
            switch (msg.what) {
                case ACTION_WORKER_THREAD_QUIT:
                    if (msg.arg1 == 1) {
                        mWorkerThread.exit(true);
                    } else {
                        mWorkerThread.exit(false);
                    }
                    break;
                case ACTION_WORKER_JOIN_CHANNEL:
                    // Casts mirror the Object[] packing in joinChannel; the int uid comes back as
                    // an Integer and is unboxed.
                    Object[] arg = (Object[]) msg.obj;
                    mWorkerThread.joinChannel((String) arg[0], (String) arg[1], (Integer) arg[2]);
                    break;
                case ACTION_WORKER_LEAVE_CHANNEL:
                    String channel = (String) msg.obj;
                    mWorkerThread.leaveChannel(channel);
                    break;
                case ACTION_WORKER_CONFIG_ENGINE:
                    Object[] data = (Object[]) msg.obj;
                    mWorkerThread.configEngine((Integer) data[0], (Integer) data[1], (Boolean) data[2]);
                    break;
                case ACTION_WORKER_CONFIG_ENGINE_EX:
                    Object[] dataEx = (Object[]) msg.obj;
                    mWorkerThread.configEngineEx((Integer) dataEx[0], (Integer) dataEx[1], (Integer) dataEx[2], (Integer) dataEx[3], (Integer) dataEx[4]);
                    break;
                case ACTION_WORKER_PREVIEW:
                    Object[] previewdata = (Object[]) msg.obj;
                    mWorkerThread.preview((Boolean) previewdata[0], (View) previewdata[1], (String) previewdata[2]);
                    break;
            }
        }
    }
}
