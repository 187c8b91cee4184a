/*
 * Wraps an Agora RtcEngine for co-hosting. init stores the LinkSnBean, builds an engine event
 * handler, then creates and configures the engine once. Later calls join or leave a channel, mute
 * local audio, toggle volume reports and add or remove the RTMP relay at snBean.main. Engine
 * callbacks become HostInCallBackEvent calls, with int uids turned into strings and volume arrays
 * into maps. exit removes the relay, destroys the engine and detaches the listener; engine calls
 * then do nothing until init runs again. init must come before joinChannel and the relay methods,
 * because they read snBean.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import android.content.Context;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.proom.bean.LinkSnBean;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Map;

/**
 * RTC 连麦代理类，基于Agora RtcEngine实现
 */

public class WorkerThreadAgora implements IWorkerThread {

    private static final int ADJUST_VOLUME = 100;

    private static final String TAG = "WorkerThreadAgora";

    /**
     * Link parameters from the latest init; they supply the app ID, audio profile and scenario,
     * join token and relay URL.
     */
    private LinkSnBean snBean;

    /**
     * The listener that engine callbacks read at call time. It is set by the constructor and each
     * initHandler, and exit clears it so late callbacks are dropped.
     */
    private HostInCallBackEvent mEngineEventHandler = null;

    /**
     * Keeps the constructor's listener for the object's lifetime, so an init after exit can
     * re-attach it through initHandler.
     */
    private final HostInCallBackEvent mEventListener;

    private final Context mContext;

    /**
     * Static, so it holds the handler built by the most recent initHandler call on any instance;
     * RtcEngine.create receives it.
     */
    private static IRtcEngineEventHandler mRtcHandler;

    /**
     * Stores the listener in both fields; the engine is not created until init.
     */
    public WorkerThreadAgora(HostInCallBackEvent eventHandler) {
        mContext = BaseApplication.getContext();

        mEngineEventHandler = eventHandler;
        mEventListener = eventHandler;
    }

    /**
     * Created by init and set to null by exit. Each engine call checks it first.
     */
    private RtcEngine mHostInEngine;
    /**
     * Numeric user id, set only by a successful parse in joinChannel and used in place of uid 0 in
     * volume reports; it stays 0 until then.
     */
    private int myUid = 0;

    /**
     * Builds a new engine handler bound to this instance. Each forwarding callback checks
     * mEngineEventHandler when it fires, so exit silences them.
     */
    private void initHandler(HostInCallBackEvent eventHandler) {
        mEngineEventHandler = eventHandler;
        mRtcHandler = new IRtcEngineEventHandler() {

            @Override
            public void onWarning(int warn) {

            }

            @Override
            public void onError(int err) {
                HLog.log(TAG, "WorkerThreadAgora--errCode-->" + err);
                // Error 18 goes to the listener as onLeaveChannel instead of onError. Every other
                // code goes to onError(1, code), e.g. engine error 110 becomes onError(1, 110).
                if (err != 18) {
                    if (mEngineEventHandler != null) {
                        mEngineEventHandler.onError(1, err);
                    }
                    return;
                }
                if (mEngineEventHandler != null) {
                    mEngineEventHandler.onLeaveChannel();
                }
            }

            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                HLog.log(TAG, "WorkerThreadAgora--onJoinChannelSuccess-->" + channel + "--" +
                        uid + "--" + elapsed);
                if (mEngineEventHandler != null) {
                    // The int uid becomes its decimal string, e.g. 1234 becomes "1234".
                    mEngineEventHandler.onJoinChannelSuccess(channel, uid + "", elapsed);
                }
            }

            @Override
            public void onRejoinChannelSuccess(String channel, int uid,
                                               int elapsed) {
                // Rejoins are only logged; the listener hears nothing.
                HLog.log(TAG, "WorkerThreadAgora--onRejoinChannelSuccess-->" + channel + "--" +
                        uid + "--" + elapsed);
            }

            @Override
            public void onLeaveChannel(RtcStats stats) {
                HLog.log(TAG, "WorkerThreadAgora--onLeaveChannel-->");
                if (mEngineEventHandler != null) {
                    mEngineEventHandler.onLeaveChannel();
                }
            }

            // Stats and audio quality reports are dropped, so listeners never get onRtcStats from
            // this class.
            @Override
            public void onRtcStats(RtcStats stats) {

            }

            @Override
            public void onAudioQuality(int uid, int quality,
                                       short delay, short lost) {
            }

            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                if (mEngineEventHandler != null) {
                    // uid is converted to a string; the tx and rx quality values pass through
                    // unchanged.
                    mEngineEventHandler.onNetworkQuality(String.valueOf(uid), txQuality, rxQuality);
                }
            }

            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] speakers,
                                                int totalVolume) {
                // Builds a new map for each report; with no speakers, an empty map is still
                // delivered. Entries with uid 0 are rewritten in the engine's own array before
                // keying. For example, with myUid 5521, (0,40) and (88,10) give {"5521"=40,
                // "88"=10}, and a repeated uid keeps its last volume.
                Map<String, Integer> mapAudioVolume = new Hashtable<String, Integer>();
                if (speakers != null && speakers.length > 0) {
                    for (int i = 0; i < speakers.length; i++) {
                        // 针对自己帧音量的uid为0的处理
                        if (speakers[i].uid == 0) {
                            speakers[i].uid = myUid;
                        }
                        mapAudioVolume.put(String.valueOf(speakers[i].uid),
                                        speakers[i].volume);
                    }
                }

                if (mEngineEventHandler != null) {
                    mEngineEventHandler.onAudioVolumeIndication(mapAudioVolume);
                }
            }

            @Override
            public void onUserJoined(final int uid, int elapsed) {
            }

            @Override
            public void onUserOffline(final int uid, final int reason) {
                // The uid is converted now, but delivery waits for the task posted to
                // ThreadHelper. The listener field is read when that task runs, so an exit in
                // between drops the event.
                final String strUid = String.valueOf(uid);
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mEngineEventHandler != null) {
                            mEngineEventHandler.onUserOffline(strUid, reason);
                        }

                    }
                });
            }

            // The video frame and state callbacks from here down are received but not forwarded.
            @Override
            public void onFirstLocalVideoFrame(int width, int height,
                                               int elapsed) {
            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width,
                                                  int height, int elapsed) {
            }

            @Override
            public void onFirstRemoteVideoFrame(int uid,
                                                int width, int height, int elapsed) {
            }

            @Override
            public void onVideoStopped() {

            }

            @Override
            public void onConnectionLost() {
                HLog.log(TAG, "WorkerThreadAgora--onConnectionLost-->");
                if (mEngineEventHandler != null) {
                    // The listener gets -1 as the code because this engine callback carries none.
                    mEngineEventHandler.onConnectionLost(-1);
                }
            }

            @Override
            public void onConnectionInterrupted() {

            }

            @Override
            public void onUserMuteAudio(final int uid, final boolean muted) {

            }

            @Override
            public void onUserEnableVideo(int uid, boolean enabled) {

            }

            @Override
            public void onAudioMixingFinished() {

            }

            @Override
            public void onLocalVideoStats(LocalVideoStats stats) {
            }

            @Override
            public void onRemoteVideoStats(RemoteVideoStats stats) {
            }

            @Override
            public void onCameraReady() {
            }

            @Override
            public void onRtmpStreamingStateChanged(String url, int state,
                                                    int errCode) {
                // Relay state changes pass through unchanged.
                if (mEngineEventHandler != null) {
                    mEngineEventHandler.onRtmpStreamingStateChanged(url, state, errCode);
                }
            }

            @Override
            public void onUserMuteVideo(int uid, boolean muted) {
            }

            @Override
            public void onStreamPublished(String url, int error) {
                // Publish results are only logged; the listener is not told.
                LivingLog.e(TAG, "onStreamPublished error: " + error + "---" + url);
            }
        };

    }

    @Override
    public void configChannelParams() {
        // Sets the default audio route to the speakerphone; does nothing before init or after
        // exit.
        if (mHostInEngine != null) {
            mHostInEngine.setDefaultAudioRoutetoSpeakerphone(true);
        }
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        // Reports false when no engine exists, whatever the route will be later.
        if (mHostInEngine != null) {
            return mHostInEngine.isSpeakerphoneEnabled();
        }
        return false;
    }

    /**
     * Not part of IWorkerThread, so callers need this concrete type; does nothing without an
     * engine.
     */
    public void setEnableSpeakerphone(boolean enabled) {
        if (mHostInEngine != null) {
            mHostInEngine.setEnableSpeakerphone(enabled);
        }
    }

    @Override
    public void addPublishStream() {
        // snBean.main is the relay address. An empty or null address is logged and not sent, and
        // the false passed to addPublishStreamUrl turns transcoding off.
        String rtmpAddr = snBean.main;
        if (mHostInEngine != null) {
            if (!TextUtils.isEmpty(rtmpAddr)) {
                LivingLog.d(TAG, "LiveCloudHostIn, addPublishStreamUrl: " + rtmpAddr);
                mHostInEngine.addPublishStreamUrl(rtmpAddr, false);
            } else {
                HLog.log(TAG, "WorkerThread addPublishStream rtmpAddr null!");
                LivingLog.e(TAG, "WorkerThread addPublishStream rtmpAddr null!");
            }
        }
    }

    @Override
    public void removePublishStream() {
        // Uses the same snBean.main as addPublishStream, so it removes the URL that was added,
        // provided snBean has not changed in between.
        String rtmpAddr = snBean.main;
        if (mHostInEngine != null) {
            if (!TextUtils.isEmpty(rtmpAddr)) {
                LivingLog.d(TAG, "LiveCloudHostIn, removePublishStreamUrl: " + rtmpAddr);
                mHostInEngine.removePublishStreamUrl(rtmpAddr);
            } else {
                HLog.log(TAG, "WorkerThread removePublishStream rtmpAddr null!");
                LivingLog.e(TAG, "WorkerThread removePublishStream rtmpAddr null!");
            }
        }
    }

    /**
     * Builds <root>/log_folder/hostinLog/<yyyy-MM-dd>/rtc.log, so each day gets its own folder.
     * Missing folders and the empty file are created, and a failure is only logged; the path is
     * returned either way.
     */
    private String getLogPath() {
        String log_dir_path = FileUtilsLite.getRootDirPath() +
                "/log_folder/hostinLog/" +
                new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        String log_path = log_dir_path + File.separator + "rtc.log";
        File dir = new File(log_dir_path);
        File file = new File(log_path);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                HLog.log(TAG, "getLogPath Failed: " + e.getMessage());
            }
        }
        return log_dir_path + File.separator + "rtc.log";
    }

    @Override
    public void init(LinkSnBean snBean) {
        this.snBean = snBean;
        // Creation and setup run only while no engine exists. A repeat init only replaces snBean,
        // which changes the token and relay URL, and keeps the first engine's settings.
        if (mHostInEngine == null) {
            //set callback
            initHandler(mEventListener);
            // create RtcEngine
            try {
                mHostInEngine = RtcEngine.create(mContext, snBean.rtcAppID, mRtcHandler);

            } catch (Exception e) {
                LivingLog.logThrowable(TAG, "Create HostInEngine Failed!", e);
                HLog.log(TAG, "Create HostInEngine Failed: " + e.getMessage());
            }
            // If create threw or returned null, setup stops here and every later engine call finds
            // no engine.
            if (mHostInEngine == null) {
                return;
            }

            // Audio profile, channel profile and client role are set here, before any joinChannel.
            mHostInEngine.setAudioProfile(snBean.audio_profile, snBean.audio_scenario);
            mHostInEngine.setChannelProfile(1);
            mHostInEngine.setClientRole(1);//RtcEngineConfig.ClientRole.CLIENT_ROLE_BROADCASTER

            // The engine log goes to the dated file only when the log-file preference is on;
            // otherwise the engine keeps its default location.
            if (PreferenceCacheManager.isLogFileEnabled()) {
                // 连麦rtc.log位置
                mHostInEngine.setLogFile(getLogPath());
            }
            mHostInEngine.setLogFilter(1);
        }
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        // Returns -1 without an engine; otherwise returns and logs the engine's result.
        int ret = -1;
        if (mHostInEngine != null) {
            ret = mHostInEngine.muteLocalAudioStream(mute);
            String msg = String.format("muteLocalAudioStream %b, ret: %d", mute, ret);
            LivingLog.e(TAG, msg);
            HLog.log(TAG, msg);
        }
        return ret;
    }

    @Override
    public final void joinChannel(String channel) {
        // The account id must parse as an int. A non-numeric, null or overflowing id (e.g. "abc"
        // or "3000000000") is logged, the join is skipped and myUid keeps its old value.
        String uid = UserUtils.getUid();
        String key = snBean.rtcToken;

        try {
            myUid = Integer.parseInt(uid);
        } catch (Exception e) {
            String msg = "WorkerThread joinChannel，parseInt uid error，channel = "
                    + channel + ",uid = " + uid;
            HLog.log(TAG, msg);
            LivingLog.e(TAG, msg);
            return;
        }

        // Joins with the snBean token, an empty info string and the numeric uid. The result is
        // only logged, not returned, and is -1 without an engine.
        int ret = mHostInEngine != null ? mHostInEngine.joinChannel(key, channel, "", myUid) : -1;

        String msg = "WorkerThread joinChannel，result: " + ret + "，channel = " + channel + ",uid = " + uid;
        HLog.log(TAG, msg);
        LivingLog.e(TAG, msg);

    }

    @Override
    public final int leaveChannel(String channel) {
        // Without an engine nothing is called and 0 is returned; the channel argument only appears
        // in the log.
        int ret = 0;

        if (mHostInEngine != null) {
            ret = mHostInEngine.leaveChannel();

            String msg = "WorkerThread leaveChannel，result: " +
                    ret + "channel = " + channel;
            HLog.log(TAG, msg);
            LivingLog.e(TAG, msg);
        }

        return ret;
    }

    @Override
    public final void exit(boolean kickout) {
        if (mHostInEngine != null) {
            // Relay removal must come before destroy and before the field is nulled, because
            // removePublishStream needs a live engine.
            removePublishStream();
            RtcEngine.destroy();
            mHostInEngine = null;
        }

        // Cleared even when no engine exists, so pending callbacks and posted offline tasks stop
        // reaching the listener; init restores it from mEventListener.
        mEngineEventHandler = null;
        LivingLog.e(TAG, "WorkerTheadAgora exit");
        HLog.log(TAG, "WorkerTheadAgora exit");
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable) {
        if (mHostInEngine != null) {
            if (enable) {
                // Enabled reports come every 200 ms with smoothing 3 and voice detection on; an
                // interval of 0 turns them off. Returns 0 whenever an engine exists, whatever the
                // engine returns, and -1 otherwise.
                mHostInEngine.enableAudioVolumeIndication(200,
                        3, true);
            } else {
                mHostInEngine.enableAudioVolumeIndication(0,0,true);
            }
            return 0;
        }
        return -1;
    }

}
