/*
 * Manages a host-in video link session for one channel. startLink asks CreateRecorderSession for a
 * session id through scheduleLink, and the reply comes back to handleMessage on the WeakHandler.
 * Then setupEngine starts the WorkerThread, configures the engine and joins the channel. Engine
 * events arrive in callBackEvent, which rejoins after errors, tracks the joined channel, and
 * rebuilds the link when the target channel changes. Switching channels is a chain of calls:
 * resetLink leaves the channel, onLeaveChannel sees isResetLink, tears down the worker thread, and
 * calls startLink again. The caller gets progress through LinkSdkCallback.
 */
package com.bralefen.linkmanager;

import android.graphics.SurfaceTexture;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnv;
import com.bralefen.live.layout.bean.FpsInfo;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;

import java.util.Map;
import java.util.Random;

public class LinkSdkManager implements WeakHandler.IHandler {

    private static final String TAG = LinkSdkManager.class.getSimpleName();

    private static final boolean DEBUG = false;
    /**
     * Caps the reconnect attempts shared by onError (for error 3601) and onConnectionLost; once
     * retryCount reaches this value, the next failure reports onLinkFailed.
     */
    private static final int MAX_RETRY_COUNT = 6;

    /**
     * Holds the identity used to build the LiveCloudConfig; the manager is only configured when
     * channelId, businessId and userSign are all non-empty.
     */
    public static class Builder {
        private String channelId = "live_bralefen_party";
        private String businessId = "bralefen";
        private String userId;
        private String userSign;
        private String signKey = "YOUR_SIGN_KEY";
        private boolean isAudioEnabled;
        private boolean isVideoDisabled = false;

        public Builder() throws Exception {
            throw new Exception("LinkSdkManager.Builder不能使用无参数的构造函数");
        }

        public Builder(String channelId, String businessId, String userId) {
            this.channelId = channelId;
            this.businessId = businessId;
            this.userId = userId;
        }

        public Builder setUserSign(String uSign) {
            this.userSign = uSign;
            return this;
        }

        /**
         * Derives userSign from the channelId and userId given to the constructor, so set those
         * first. For example, channel "c1", user "u9" and key "k" hash the string
         * "channel__c1userid__u9key_k". A later setUserSign call replaces the derived value.
         */
        public Builder setSignKey(String signKey) {
            this.signKey = signKey;
            this.userSign = MD5.encryptMD5("channel__" + channelId + "userid__" + userId + "key_" + signKey);
            return this;
        }

        public Builder setVideoDisabled(boolean disabled) {
            this.isVideoDisabled = disabled;
            return this;
        }

    }

    private CreateRecorderSession recorderSession;

    private LiveCloudConfig liveCloudConfig = null;

    private String targetChannelId = null;
    private String currentChannelId = null;
    /**
     * Session id read from recorderSession on message 11; it is also the channel to join when
     * targetChannelId is empty, and it is passed to leaveChannel.
     */
    private String recordSessionId = null;

    private boolean isAudioOnly = false;

    private WorkerThread workerThread;

    private Builder builder = null;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Stays false while a session request is in flight, so repeated startLink calls do not start a
     * second request; messages 11 and 12 set it back to true.
     */
    private boolean isReadyToSchedule = true;
    private boolean isConfigured = false;

    /**
     * Counts failures since the last successful join; onJoinChannelSuccess and setupEngine reset
     * it to 0.
     */
    private int retryCount = 0;

    private int clientRole = 1;
    private int videoWidth = 360;
    private int videoHeight = 640;

    private boolean isVideoDisabled = false;

    /**
     * When non-null, configEngine uses its width, height, fps and rate instead of the default
     * configuration.
     */
    private FpsInfo fpsInfo = null;

    /**
     * Set by resetLink so that the next onLeaveChannel restarts the link on targetChannelId
     * instead of reporting onLinkReset.
     */
    boolean isResetLink = false;

    boolean isStopped = false;

    /**
     * Generation counter raised by stopLink; each delayed rejoin captures it and runs only if it
     * is unchanged, so a stop cancels rejoins that were already posted.
     */
    private int stopCount = 0;

    private HostInCallBackEvent callBackEvent = new HostInCallBackEvent() {

        @Override
        public void onError(final int err, final int errCode) {
            LogManager.getInstance().log("lianmai onError(err = " + err + ") code=" + errCode);
            // Retries error 3601 the same way onConnectionLost retries a lost connection: calls 0
            // to 2 rejoin at once, calls 3 to 5 rejoin after 5000 ms, and call 6 and later report
            // onLinkFailed. The counter goes up after every branch.
            if (err == 3601) {
                if (retryCount > 2 && retryCount < MAX_RETRY_COUNT) {
                    final int gen = stopCount;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isStopped && gen == stopCount) {
                                joinChannel();
                            }
                        }
                    }, 5000);
                }else if (retryCount < MAX_RETRY_COUNT) {
                    if (!isStopped) {
                        joinChannel();
                    }
                }else {
                    LogManager.getInstance().log("HardLiveSurfaceViewActivity lianmai error onFailure onError == " + err + " code=" + errCode);
                    if (callback != null) {
                        callback.onLinkFailed();
                    }
                }
                retryCount++;
            }
        }

        @Override
        public void onJoinChannelSuccess(final String roomId, final String userId, final int elapsed) {
            retryCount = 0;
            // Only a successful join records the target as current, so startLink can later tell
            // whether a different channel means a reset.
            currentChannelId = targetChannelId;
            if( workerThread != null ){
                // The surface is handed over before onJoinSuccess, so the callback already has it
                // when it is told about the join.
                SurfaceTexture st = workerThread.getSurfaceTexture(videoWidth, videoHeight);
                if (callback != null) {
                    callback.onSurfaceReady(st,videoWidth,videoHeight);
                }
            }
            if (callback != null) {
                callback.onJoinSuccess(roomId, userId, elapsed);
            }
        }

        @Override
        public void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats rtcStats) {

        }

        @Override
        public void onNetworkQuality(String userId, int txQuality,int rxQuality) {

        }

        @Override
        public void onRtmpStreamingStateChanged(String url, int state, int errCode) {

        }

        @Override
        public void onAudioVolumeIndication(Map<String, Integer> speakers) {
        }

        @Override
        public void onLeaveChannel() {
            LogManager.getInstance().log(TAG + ",onLeaveChannel isResetLink =" + isResetLink);
            // The teardown is posted to the handler so the worker thread is not stopped from
            // inside its own callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reset path: drops the old worker thread and listener, clears
                    // currentChannelId so that startLink takes the scheduling branch, then
                    // restarts on the pending target.
                    if (isResetLink) {
                        isResetLink = false;
                        workerThread.exit(false);
                        workerThread = null;
                        HostInCallback.getInstance().removeCallBack(callBackEvent);
                        currentChannelId = null;
                        startLink(targetChannelId);
                    }else {
                        if (workerThread != null) {
                            workerThread.exit(true);
                            workerThread = null;
                            HostInCallback.getInstance().removeCallBack(callBackEvent);
                        }
                        currentChannelId = null;
                        if (callback != null) {
                            callback.onLinkReset();
                        }
                    }
                }
            });
        }

        @Override
        public void onConnectionLost(final int errCode) {
            LogManager.getInstance().log("lianmai onConnectionLost(errCode = " + errCode + ") mLianmaiRetryCount = " + retryCount);
            // Example: retryCount 4 posts a rejoin after 5000 ms and becomes 5; if stopLink runs
            // before then, stopCount changes and the posted rejoin does nothing.
            if (retryCount > 2 && retryCount < MAX_RETRY_COUNT) {
                //连接服务器连接连续错误三次之后，做重试机制，每5000ms重试一次
                final int gen = stopCount;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStopped && gen == stopCount) {
                            joinChannel();
                        }
                    }
                }, 5000);
            }else if (retryCount < MAX_RETRY_COUNT) {
                if (!isStopped) {
                    joinChannel();
                }
            }else {
                LogManager.getInstance().log("HardLiveSurfaceViewActivity lianmai onConnectionLost onFailure onError == " + errCode);
                if (callback != null) {
                    callback.onLinkFailed();
                }
            }
            retryCount++;
        }

        @Override
        public void onUserOffline(final String uid, final int reason) {
            LogManager.getInstance().log(TAG + "onUserOffline(uid = " + uid + ",reason = " + reason + ")");
            // A reason of 0 is ignored; any other reason is passed to onUserLeft.
            if (reason == 0) {
                return;
            }
            if (callback != null) {
                callback.onUserLeft(uid);
            }
        }



        @Override
        public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
            if( callback != null ){
                callback.onRemoteFirstFrame(uid,width,height,elapsed);
            }
        }
    };

    /**
     * Leaves isConfigured false when the builder is null or incomplete, which makes every later
     * startLink a logged no-op.
     */
    public LinkSdkManager(Builder builder) {
        if (builder != null) {
            if (!TextUtils.isEmpty(builder.channelId) &&
                    !TextUtils.isEmpty(builder.businessId) &&
                    !TextUtils.isEmpty(builder.userSign)) {
                this.builder = builder;
                isAudioOnly = builder.isAudioEnabled;
                isVideoDisabled = builder.isVideoDisabled;
                isConfigured = true;
            } else {
                Log.e(TAG, "LinkSdkManager: channelId?" + TextUtils.isEmpty(builder.channelId)
                        + ",businessId?" + TextUtils.isEmpty(builder.businessId)
                        + ",uSign?" + TextUtils.isEmpty(builder.userSign));
            }
        } else {
            Log.e(TAG, "LinkSdkManager init: builder == null");
        }
    }

    public LinkSdkManager() throws Exception{
        throw new Exception("LinkSdkManager不能使用无参数的构造函数");
    }

    public interface LinkSdkCallback {

        void onLinkFailed();

        void onSurfaceReady(SurfaceTexture st, int w, int h);

        void onEngineReady(QHLiveCloudHostInEngine engine);

        void onSessionReady(String sessionId);

        void onRemoteFirstFrame(String uid, int width, int height, int elapsed);

        void onJoinSuccess(String roomId,String userId, int elapsed);

        void onLinkReset();

        void onUserLeft(String uid);

    }

    private LinkSdkCallback callback = null;

    /**
     * Schedules a new link when there is no target, no current channel, or the target equals the
     * current channel. A different channel while connected calls resetLink instead, and
     * onLeaveChannel then calls back here. If a reset is already pending, the call only clears
     * isResetLink.
     */
    public void startLink(String cid) {
        if (!isConfigured) {
            Log.e(TAG, "startLink: 初始化参数不全，请检查参数");
            return;
        }
        targetChannelId = cid;
        if (TextUtils.isEmpty(targetChannelId) || TextUtils.isEmpty(currentChannelId) || TextUtils.equals(currentChannelId,cid)) {
            scheduleLink(cid);
            isStopped = false;
        }else if (!isResetLink){
            resetLink();
        }else {
            isResetLink = false;
        }
    }

    /**
     * Marks the manager stopped and bumps stopCount before leaving, so retries already posted are
     * dropped. Listeners get a null surface with size 0 to release their view.
     */
    public void stopLink() {
        isStopped = true;
        stopCount++;
        isResetLink = false;
        // The callback gets the null surface even when no worker thread exists.
        if (callback != null) {
            callback.onSurfaceReady(null, 0, 0);
        }
        if (workerThread != null) {
            LogManager.getInstance().log(TAG + ",stopLianmai() 释放资源");
            QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
            if (engine != null){
                engine.muteLocalAudioStream(true);
                engine.stopPreview();
            }
            workerThread.leaveChannel(recordSessionId);
        }
    }

    /**
     * isResetLink is only set when a worker thread exists to leave the channel; otherwise no
     * onLeaveChannel follows and nothing restarts the link.
     */
    public void resetLink() {
        if (callback != null) {
            callback.onSurfaceReady(null, 0, 0);
        }
        if (workerThread != null) {
            LogManager.getInstance().log(TAG + ",reSetLink() 释放资源");
            QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
            if (engine != null){
                engine.muteLocalAudioStream(true);
                engine.stopPreview();
            }
            workerThread.leaveChannel(recordSessionId);
            isResetLink = true;
        }
    }

    /**
     * The session result comes back to handleMessage, because the CreateRecorderSession is created
     * with this manager's handler.
     */
    private void scheduleLink(String cid) {
        LogManager.getInstance().log(TAG + " 调度连麦sn ssn=" + cid);
        if (isReadyToSchedule) {
            isReadyToSchedule = false;
            if (recorderSession == null) {
                recorderSession = new CreateRecorderSession(handler);
            }
            // The builder's userSign is passed in the signKey parameter and becomes the config's
            // sign.
            liveCloudConfig = buildConfig(builder.channelId, builder.businessId, builder.userId, builder.userSign);
            recorderSession.initSessionLink(null, liveCloudConfig, cid);
        }
    }

    protected void resumeLink(String sessionId, boolean isLianmai) {
        setupEngine(isLianmai);
    }

    /**
     * Order matters: the worker thread must be running before the engine is configured or fetched.
     * The event listener is added before joinChannel so that no join result is missed.
     */
    private void setupEngine(boolean isLianmai) {
        ensureWorkerThread();
        configEngine(1);
        QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
        HostInCallback.getInstance().addCallBack(callBackEvent);
        engine.muteLocalAudioStream(false);
        if (callback != null) {
            callback.onEngineReady(engine);
        }
        // Without a link only the local surface is set up; no channel is joined.
        if (isLianmai) {
            retryCount = 0;
            joinChannel();
        } else {
            if (workerThread != null) {
                SurfaceTexture st = workerThread.getSurfaceTexture(videoWidth, videoHeight);
                if (callback != null) {
                    callback.onSurfaceReady(st,videoWidth,videoHeight);
                }
            }

        }
    }

    /**
     * Joins the target channel; if no target is set, it falls back to the session id.
     */
    private void joinChannel() {
        if(!TextUtils.isEmpty(targetChannelId)){
            workerThread.joinChannel(targetChannelId, UserUtils.getUserId(), clientRole);
        }else{
            workerThread.joinChannel(recordSessionId, UserUtils.getUserId(), clientRole);
        }
    }

    /**
     * waitForReady blocks the calling thread until the worker thread reports that it is ready.
     */
    private void ensureWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread(HostInConstant.VideoCapture.RECORD_GPU, false);
        }
        if (!workerThread.isReady()) {
            workerThread.start();
            workerThread.waitForReady();
        }
    }

    private void configEngine(int videoMode) {
        if( fpsInfo != null ){
            LivingLog.e(TAG,"doConfigEngine "+fpsInfo);
            workerThread.configEngineEx(videoMode,fpsInfo.getWidth(),fpsInfo.getHeight(),fpsInfo.getFps(),fpsInfo.getRate());
        }else{
            // Default configuration; video is enabled unless the builder disabled it.
            workerThread.configEngine(videoMode, 38, !isVideoDisabled);
        }
    }

    /**
     * An empty userId becomes uid "0". The sid is the MD5 of the current milliseconds joined with
     * a random int, so each call gives a new value, and ts is in whole seconds.
     */
    private LiveCloudConfig buildConfig(String channelId, String businessId, String userId, String signKey) {
        LiveCloudConfig cfg = new LiveCloudConfig();
        cfg.setCid(channelId);
        if (!TextUtils.isEmpty(userId)) {
            cfg.setUid(userId);
        } else {
            cfg.setUid("0");
        }
        cfg.setVer(AppEnv.getVersionName());
        cfg.setBid(businessId);
        cfg.setSid(MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf((new Random()).nextInt())));
        cfg.setMid(Utils.getDeviceId());
        cfg.setSn("");
        cfg.setSign(signKey);
        cfg.setTs(String.valueOf(System.currentTimeMillis() / 1000));

        return cfg;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // session fetched
            case 11:
                isReadyToSchedule = true;
                // An empty session id is treated like a failed fetch: the caller gets
                // onSessionReady(null) and no engine is set up.
                recordSessionId = recorderSession.getSn();
                if (TextUtils.isEmpty(recordSessionId)) {
                    if (callback != null) {
                        callback.onSessionReady(null);
                    }
                    return;
                }
                // The engine is joined before onSessionReady fires, so the callback sees
                // onEngineReady first.
                resumeLink(recordSessionId, true);
                if (callback != null) {
                    callback.onSessionReady(recordSessionId);
                }
                break;
            // session fetch failed
            case 12:
                isReadyToSchedule = true;
                if (callback != null) {
                    callback.onSessionReady(null);
                }
                break;
        }
    }

    public void setCallback(LinkSdkCallback callback) {
        this.callback = callback;
    }

}
