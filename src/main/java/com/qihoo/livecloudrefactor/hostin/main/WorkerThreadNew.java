/*
 * Implements IWorkerThread on a QHLiveCloudHostInEngine. joinChannel lazily creates and configures
 * the engine, then joins with the current uid, and mute, leave and volume indication act only on
 * that engine. Events go to the HostInCallback singleton that is handed over when the engine is
 * created. exit detaches any video source, optionally releases the engine, then destroys it, so
 * the next join creates a new one. The publish, init, speaker and channel-config methods do
 * nothing here.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import android.content.Context;

import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.proom.bean.LinkSnBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class WorkerThreadNew implements IWorkerThread{
    private static final String TAG = "LinkStream_tag";
    private QHLiveCloudHostInEngine mHostInEngine;
    private final Context mContext;
    private QHLiveCloudEngineEventHandler mEngineEventHandler;
    /**
     * Fixed creation and join arguments: own video capture off, external render off, stream mode
     * 1.
     */
    private static final boolean mUserVideoCapture = false;
    private static final boolean mUseExternalRender = false;
    private static final int mStreamMode = 1;

    /**
     * When set, exit detaches it and clears it.
     */
    private QHLiveCloudVideoSourceEvent mVideoSource;

    public WorkerThreadNew() {
        mContext = BaseApplication.getContext();
        mEngineEventHandler = HostInCallback.getInstance();
    }


    /**
     * Builds root/log_folder/hostinLog/<yyyy-MM-dd>/rtc.log, so each day gets its own file. It
     * creates the folder and an empty file if they are absent. A failed create is only printed,
     * and the path is still returned.
     */
    private String getLogPath() {
        long time = System.currentTimeMillis();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = date.format(time);
        String rootPath =  FileUtilsLite.getRootPath() + "/log_folder/";
        String hostinLogPath = rootPath + "hostinLog/" + currentDate;
        File file = new File(hostinLogPath);
        File logFile = new File(hostinLogPath + File.separator + "rtc.log");
        if(!file.exists()) {
            file.mkdirs();
        }
        if(!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return hostinLogPath + File.separator + "rtc.log";
    }


    /**
     * Creates the engine on first use and applies the audio profile, channel profile, client role
     * and log settings once. Later calls return the cached engine. It returns null when creation
     * fails, and the next call tries again.
     */
    private QHLiveCloudHostInEngine ensureRtcEngineExReadyLock() {
        if (mHostInEngine == null) {
            mHostInEngine = QHLiveCloudEngine.getInstance().createHostInEngine(mContext, mUserVideoCapture, mUseExternalRender, mEngineEventHandler);
            if (mHostInEngine == null) {
                LivingLog.logWarn(TAG, "Create HostInEngine Failed!");
                return null;
            }

            mHostInEngine.setAudioProfile(2, 1);
            mHostInEngine.setChannelProfile(1);
            mHostInEngine.setClientRole(8);

            // The log file is set only when the cached preference enables it; the log filter is
            // set either way.
            if (PreferenceCacheManager.isRtcLogEnabled()) {
                String logPath = getLogPath();
                mHostInEngine.setLogFile(logPath);
            }
            mHostInEngine.setLogFilter(1);
        }
        return mHostInEngine;
    }

    /**
     * 本地静音
     */
    @Override
    public int muteLocalAudioStream(boolean muted) {
        // Returns 0 even when no engine exists or the engine call fails; the engine's result is
        // only logged.
        if(mHostInEngine != null) {
            int  ret = mHostInEngine.muteLocalAudioStream(muted);
            String logInfo = String.format("muteLocalAudioStream %b, ret: %d", muted,ret);
            LivingLog.writeLog(TAG,logInfo);
            HLog.log(TAG, logInfo);
        }
        return 0;
    }

    @Override
    public void configChannelParams() {

    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return false;
    }

    @Override
    public final void joinChannel(String channel) {
        // Only joinChannel creates the engine, so mute, leave and volume indication do nothing
        // before the first join.
        QHLiveCloudHostInEngine mRtcEngine = ensureRtcEngineExReadyLock();
        if (mRtcEngine == null) {
            return;
        }
        int ret = mRtcEngine.joinChannel(channel, UserUtils.getUid(), mStreamMode);
        String logInfo = "WorkerThread joinChannel，result: " + ret + "，channel = " + channel + ",streamMode = " + mStreamMode;
        HLog.log(TAG, logInfo);
        LivingLog.writeLog(TAG,logInfo);
    }

    @Override
    public final int leaveChannel(String channel) {
        // Stays 0 when no engine exists; otherwise it carries the engine's result.
        int ret = 0;
        if(mHostInEngine != null) {
            ret = mHostInEngine.leaveChannel();
            String logInfo = "WorkerThread leaveChannel，result: " + ret  +"channel = " + channel;
            HLog.log(TAG, logInfo);
            LivingLog.writeLog(TAG,logInfo);
        }

        return ret;
    }

    @Override
    public final void exit(boolean destory) {
        if(mVideoSource != null) {
            mVideoSource.detach();
            mVideoSource = null;
        }
        if(mHostInEngine != null){
            // releaseEngine runs only when destory is true. Destroy and clearing the field happen
            // in both cases.
            if(destory) {
                mHostInEngine.releaseEngine();
            }
            mHostInEngine.destroy();
            mHostInEngine = null;
        }
        LivingLog.writeLog(TAG, "WorkerThead exit");
        HLog.log(TAG, "WorkerThead exit");
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable) {
        // Enabling passes 200, 3, and disabling passes 0, 0. The method returns -1 when no join
        // has created an engine.
        if (mHostInEngine != null) {
            if (enable) {
                mHostInEngine.enableAudioVolumeIndication(200, 3);
            } else {
                mHostInEngine.enableAudioVolumeIndication(0, 0);
            }
            return 0;
        }
        return -1;
    }

    @Override
    public void addPublishStream() {

    }

    @Override
    public void removePublishStream() {

    }

    @Override
    public void init(LinkSnBean snBean) {

    }
}
