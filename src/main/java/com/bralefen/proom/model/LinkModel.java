/*
 * Runs this user's own co-host stream in a room and plays the other audience streams. A publish
 * goes through requestLinkSn, then startPublish once an sn arrives, then the SDK's
 * onJoinChannelSuccess callback, which moves the model to publishing and adds the publish stream.
 * Both exitPublish and onLeaveChannel end in releaseWorker, which returns the model to idle. The
 * state, the mute fields and the worker are shared between UI-thread calls, RxJava's single
 * scheduler thread and SDK callbacks. Timed work, such as the background pause, the publish check
 * and retry, and player volume polling, runs as handler messages that come back to handleMessage.
 */
package com.bralefen.proom.model;

import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.alivc.rtc.AliRtcAuthInfo;
import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.feed.RtcAuthInfo;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.view.buff.HandlerScheduler;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.bean.LinkSnBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.yuewan.live.LivePlayerManager;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.IWorkerThread;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThreadAgora;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThreadAli;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主连接相关业务逻辑，比如连接，断开，静音等
 */
public class LinkModel extends BaseModel implements WeakHandler.IHandler {
    public final static String logTag = "LinkStream_tag";
    private final static String playLogTag = "PlayStream_tag";

    private LinkStreamListener streamListener;

    /**
     * Handler message ids. removePendingMessages clears the pause, check and retry messages. The
     * volume message is cleared only by setVolumeIndicationEnabled and clearListener.
     */
    private static final int pauseStreamMsg = 3005;
    private static final int volumeMsg = 3006;
    private static final int publishCheckMsg = 3007;
    private static final int publishRetryMsg = 3008;

    /**
     * Period of the player volume polling loop. Each handled volumeMsg posts itself again this
     * many milliseconds later, so the volume listener gets about two updates per second.
     */
    public static final int volumeIntervalMs = 500;

    public interface LinkStreamListener {
        void onStreamStarted();

        void onSnReceived(String sn);

        void onPublishState(boolean started);

        void onSnFailed();

        void onVolumeIndicationChanged(boolean enabled);

        void onStopPublish();

        void onPrepareStop();

        void onReset();

        void onLeaveChannel2();

        boolean isInCall();

        String getChannel();

        String getChannelName();

        String getUserId();

        String getRoomIdString();

        void onPause();
    }

    public interface ILinkModelVolumeListener {
        void onAudioVolume(Map<String, Integer> volumeInfoMap);
    }

    /**
     * Always points at one of the four shared constants below. AtomicInteger does not override
     * equals, so every equals check in this class is an identity check against those constants.
     */
    private AtomicInteger state = STATE_IDLE;

    /**
     * Shared markers that are never incremented. getStreamState exposes their values, 1 to 4.
     */
    public static final AtomicInteger STATE_IDLE = new AtomicInteger(1);
    public static final AtomicInteger STATE_REQUESTING = new AtomicInteger(2);
    public static final AtomicInteger STATE_PUBLISHING = new AtomicInteger(3);
    public static final AtomicInteger STATE_EXITING = new AtomicInteger(4);

    /**
     * Set by setState only. updateStateByTimeout measures how long a requesting or exiting state
     * has lasted from this time.
     */
    private long stateChangeTime;
    /**
     * Set when joinChannel is called and after each push-failure toast. It limits those toasts to
     * one per minute.
     */
    private long lastStreamTime;
    /**
     * Created lazily by startPublish with callBackEvent as its callback. Most calls on it go
     * through Schedulers.single(), so they run one at a time in the order they were submitted.
     */
    private IWorkerThread workerThread;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * The sn response of the current publish. onJoinChannelSuccess reads it to report the sn, and
     * exitPublish clears it.
     */
    private LinkSnBean snBean;

    /**
     * Tracks whether the RTC SDK's volume callback is on. It is updated only after the SDK returns
     * 0.
     */
    private boolean rtcVolumeEnabled;
    /**
     * True while the player volume polling loop (volumeMsg) is running.
     */
    private boolean playerVolumeEnabled;

    public LivePlayerManager getPlayerManager() {
        return playerManager;
    }

    public void setPlayerManager(LivePlayerManager playerManager) {
        this.playerManager = playerManager;
    }

    private LivePlayerManager playerManager = new LivePlayerManager();
    private ILinkModelVolumeListener volumeListener;


    public void setListener(LinkStreamListener listener) {
        this.streamListener = listener;
    }

    public AtomicInteger getState() {
        return state;
    }

    /**
     * Callers pass only the shared constants. Returning to idle resets localMuteState to 0, so the
     * next setLocalMute(true) on a new worker sends the mute call again instead of being skipped
     * as unchanged.
     */
    private void setState(AtomicInteger state) {
        this.state = state;
        stateChangeTime = System.currentTimeMillis();

        if (STATE_IDLE.equals(this.state)) {
            localMuteState = 0;
        }
    }

    /**
     * Recovers from a state that has lasted more than 16 seconds. For example, a request started
     * at 0 s makes isIdle at 17 s return true again, and an exit still pending after 17 s counts
     * as publishing. The field is assigned directly here, so stateChangeTime and localMuteState
     * are left as they were.
     */
    public void updateStateByTimeout() {
        long delta = System.currentTimeMillis() - stateChangeTime;
        if (STATE_REQUESTING.equals(state) && delta > 16 * 1000) {
            state = STATE_IDLE;
        } else if (STATE_EXITING.equals(state) && delta > 16 * 1000) {
            state = STATE_PUBLISHING;
        }
    }

    /**
     * Applies the 16-second timeout before checking. isPublishing and isStreamNotInit run the same
     * check.
     */
    public boolean isIdle() {
        updateStateByTimeout();
        if (STATE_IDLE.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isPublishing() {
        updateStateByTimeout();
        if (STATE_PUBLISHING.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * No local stream: the model is idle. Anything else (requesting, publishing, exiting) counts
     * as a started stream.
     */
    public boolean isStreamNotInit() {
        return isIdle();
    }

    public boolean isStreamHasInit() {
        return !isStreamNotInit();
    }

    public int getStreamState() {
        return state.get();
    }

    public void onSnHint(String hint) {

    }

    /*申请连麦sn*/
    public void requestLinkSn(String roomId) {
        // Falls back to stream source 0 when there is no room data or feed.
        int streamSource = getRoomData() != null && getRoomData().feed != null ? getRoomData().feed.stream_source : 0;
        ProomNetUtils.requestLinkSn(roomId, streamSource, new ModelRequestListener<LinkSnBean>() {
            @Override
            public void onAsyncResponse(LinkSnBean response) {
                onAsyncSn(response);
            }

            @Override
            public void onResponse(LinkSnBean response) {
                onSnResult(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LinkSnBean response) {
                onSnFailure(error, errno, msg, response);
            }

            public void onAsyncSn(LinkSnBean response) {

            }

            // Publishing starts only when the response exists, has errno 0 and has a non-empty sn.
            // Every other case returns the model to idle and reports onSnFailed.
            public void onSnResult(LinkSnBean response) {
                snBean = response;

                if (snBean != null && snBean.errno == 0 && !TextUtils.isEmpty(snBean.sn)) {
                    startPublish(snBean);
                } else {
                    setState(STATE_IDLE);

                    if (streamListener != null) {
                        streamListener.onSnFailed();
                    }

                    HLog.log(logTag, "onGetSnFailed");
                }
            }

            // A network failure is handled like a rejected sn, so the caller sees one failure
            // path.
            public void onSnFailure(HttpError error, int errno, String msg, LinkSnBean response) {
                setState(STATE_IDLE);

                if (streamListener != null) {
                    streamListener.onSnFailed();
                }

                HLog.log(logTag, "onGetSnFailed");
            }
        });

        // Set after the request is sent. The 16-second timeout in updateStateByTimeout frees the
        // model if no answer ever returns it to idle.
        setState(STATE_REQUESTING);
    }

    @Override
    public void handleMessage(Message msg) {
        // The SDK calls in these branches run on the single scheduler thread, so they are ordered
        // with startPublish, setLocalMute and the SDK callbacks that use it.
        switch (msg.what) {
            case pauseStreamMsg:
                LivingLog.d(logTag, "PAUSE_STREAM_EVENT");
                HLog.log(logTag, "PAUSE_STREAM_EVENT");

                if (streamListener != null) {
                    streamListener.onPause();
                }
                break;

            // Polls the player's per-stream volumes and posts itself again. The loop continues
            // until volumeMsg is removed.
            case volumeMsg:
                final Map<String, Integer> audioVolume = playerManager.getAudioVolumesInfoMap();

                if (volumeListener != null) {
                    volumeListener.onAudioVolume(audioVolume);
                }

                handler.sendEmptyMessageDelayed(volumeMsg, volumeIntervalMs);
                break;

            // A periodic check that adds the publish stream again every 40 seconds.
            // onRtmpStreamingStateChanged pushes this check back by 40 seconds on every state
            // change, so it fires only after 40 seconds without one.
            case publishCheckMsg:
                Observable.just(true).map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull Boolean aBoolean) throws Exception {
                        LivingLog.e(logTag, "PUBLISH_STREAM_CHECK_EVENT");

                        if (workerThread != null) {
                            workerThread.addPublishStream();
                        }

                        return aBoolean;
                    }
                }).subscribeOn(Schedulers.single())
                        .observeOn(HandlerScheduler.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });

                handler.sendEmptyMessageDelayed(publishCheckMsg, 40 * 1000L);
                break;

            // A one-time retry that removes the publish stream and adds it again. Unlike the
            // check, it does not post itself again.
            case publishRetryMsg:
                Observable.just(true).map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull Boolean aBoolean) throws Exception {

                        LivingLog.e(logTag, "PUBLISH_STREAM_RETRY_EVENT");

                        if (workerThread != null) {
                            workerThread.removePublishStream();
                            workerThread.addPublishStream();
                        }

                        return aBoolean;
                    }
                }).subscribeOn(Schedulers.single())
                        .observeOn(HandlerScheduler.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
                break;
        }
    }

    /**
     * Cancels a pending background pause, so returning within the hour keeps the stream going.
     */
    public void onForeground() {
        handler.removeMessages(pauseStreamMsg);

        playerManager.setInBackground(false);
    }

    /**
     * While publishing, a pause is scheduled one hour ahead. For example, going to the background
     * at 10:00 calls onPause at 11:00 unless onForeground runs first.
     */
    public void onBackground() {
        playerManager.setInBackground(true);

        if (isPublishing()) {
            handler.sendEmptyMessageDelayed(pauseStreamMsg, 60 * 60 * 1000L);
        }
    }

    /**
     * Passed to whichever worker startPublish creates. Its methods run on the SDK's callback
     * thread, so UI work is posted with dispatchToUi.
     */
    private HostInCallBackEvent callBackEvent = new HostInCallBackEvent() {
        /**连麦相关回调：界面相关的操作切到主线程中去执行，
         * 状态值的流转放在回调线程中执行
         * */
        @Override
        public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
            // Joining the channel is the point where the model becomes publishing.
            setState(STATE_PUBLISHING);

            // Applies a mute that was asked for before a worker existed. In that case setLocalMute
            // only stored needMute, and localMuteState stayed unchanged.
            setLocalMute(needMute);

            LivingLog.e(logTag, "HostInCallBackEvent onJoinChannelSuccess");

            HLog.log(logTag, "HostInCallBackEvent onJoinChannelSuccess");

            // Reports the sn only if exitPublish has not already cleared it; otherwise the join is
            // reported as a failure.
            ThreadUtils.dispatchToUi(new Runnable() {
                @Override
                public void run() {
                    if (streamListener != null && snBean != null) {
                        streamListener.onSnReceived(snBean.sn);
                    } else {
                        HLog.log(logTag, "onJoinChannelSuccess snBean or mListener null");
                        if (streamListener != null) {
                            streamListener.onSnFailed();
                        }
                    }
                }
            });


            // Channel parameters are set before the publish stream is added, both on the single
            // thread.
            Observable.just(true).map(new Function<Boolean, Boolean>() {
                @Override
                public Boolean apply(@NonNull Boolean aBoolean) throws Exception {

                    if (workerThread != null) {
                        workerThread.configChannelParams();
                        workerThread.addPublishStream();
                    }

                    return false;
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(HandlerScheduler.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });
        }

        @Override
        public void onUserOffline(String uid, int reason) {
            String log = "HostInCallBackEvent onUserOffline uid=" + uid + " reason=" + reason;
            LivingLog.e(logTag, log);
            HLog.log(logTag, log);
        }

        @Override
        public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
            // duration is measured from the join or from the last toast, whichever came later.
            long now = System.currentTimeMillis();
            long duration = now - lastStreamTime;
            String log = "HostInCallBackEvent onRtmpStreamingStateChanged, url: " + url
                    + " state=" + state + " errCode=" + errCode;
            LivingLog.log(logTag, log);

            // For state 4, a toast is shown only if more than 60 seconds have passed. A failure 30
            // seconds after joining gets no toast but still gets the retry below.
            if (state == 4) {
                if (duration > 60 * 1000) {
                    if (streamListener != null) {
                        ToastUtils.showToastText(AppEnvLite.getAppContext(), AppEnvLite.getAppContext().getResources().getString(com.bralefen.R.string.link_stream_push_failed));
                    }

                    HLog.log(logTag, log);

                    lastStreamTime = now;
                }
            }

            // Any pending check or retry is dropped so that each state change starts fresh timers.
            if (handler != null) {
                handler.removeMessages(publishCheckMsg);
                handler.removeMessages(publishRetryMsg);
            }

            // State 4 schedules a retry after 5 seconds, and state 3 schedules one after 23
            // seconds. Other states only rearm the 40-second check.
            if (state == 4) {
                if (handler != null) {
                    long delayTime = 5 * 1000L;
                    handler.sendEmptyMessageDelayed(publishRetryMsg, delayTime);
                }

                EventAgentWrapper.onEvent(AppEnvLite.getAppContext(),
                        "pelmevio_liveroom_pull_stream_failed", "userid", UserUtilsLite.getUid(), "url", url);
            } else if (state == 3) {
                long delayTime = 23 * 1000L;
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(publishRetryMsg, delayTime);
                }
            }

            if (handler != null) {
                handler.sendEmptyMessageDelayed(publishCheckMsg, 40 * 1000L);
            }
        }

        @Override
        public void onLeaveChannel() {

            HLog.log(logTag, "HostInCallBackEvent onLeaveChannel listener");


            // Releases the worker on the single thread, after any worker calls already queued
            // there.
            Observable.just(true).map(new Function<Boolean, Boolean>() {
                @Override
                public Boolean apply(@NonNull Boolean aBoolean) throws Exception {
                    releaseWorker();
                    return false;
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(HandlerScheduler.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });
        }

        // RTC volumes are sent to the same listener as the player poll, but on the UI thread.
        @Override
        public void onAudioVolumeIndication(final Map<String, Integer> volumeInfoMap) {
            ThreadUtils.dispatchToUi(new Runnable() {
                @Override
                public void run() {
                    if (volumeListener != null) {
                        volumeListener.onAudioVolume(volumeInfoMap);
                    }
                }
            });
        }

        // An error does not end a stream that was publishing or exiting; it is treated as
        // publishing. An error in any other state resets the model to idle.
        @Override
        public void onError(int code, int errCode) {
            if (STATE_EXITING.equals(state) || STATE_PUBLISHING.equals(state)) {
                setState(STATE_PUBLISHING);
            } else {
                setState(STATE_IDLE);
            }

            String sermid = "HostInCallBackEvent onError ";
            HLog.log(logTag, sermid + code + " code=" + errCode + " mState=" + state);
        }

        @Override
        public void onConnectionLost(int errCode) {
            String log = "HostInCallBackEvent onConnectionLost " + errCode;
            HLog.log(logTag, log);
        }

        @Override
        public void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats rtcStats) {

        }

        @Override
        public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {

        }

        @Override
        public void onNetworkQuality(String uid, int txQuality, int rxQuality) {

        }
    };


    /**以上是Sdk回调sdk的内容**/


    /*退出连麦*/
    public void exitPublish() {
        // Exiting is set first, so isPublishing turns false at once. If the steps below throw, the
        // model stays exiting until the 16-second timeout turns it back into publishing.
        setState(STATE_EXITING);

        try {
            // The listener is told before the microphone is muted and the channel is left, so it
            // can react while the stream is still up.
            if (streamListener != null) {
                streamListener.onPrepareStop();
            }

            if (workerThread != null) {
                workerThread.muteLocalAudioStream(true);
            }
            LivingLog.log(logTag, "stopPublish");
            if (streamListener != null) {
                streamListener.onStopPublish();
            }
            getRoomData().onExitPublish();
            snBean = null;

            if (workerThread != null) {
                // Text sent in place of a channel name when no listener is attached.
                String channel = "mListener=null";
                if (streamListener != null) {
                    channel = streamListener.getChannelName();
                }
                // The worker is released right after leaving the channel, on the calling thread
                // rather than the single scheduler.
                workerThread.leaveChannel(channel);

                releaseWorker();
            }
        } catch (Exception e) {
            HLog.log(logTag, "exitPublish error: " + e.getMessage());
        }
    }

    /*连麦sn回来之后，开始加入rtc*/
    public void startPublish(LinkSnBean snBean) {
        // Copies the feed's audio settings into the sn bean before the worker's init reads it.
        if (getRoomData().feed != null) {
            snBean.audio_profile = getRoomData().feed.audio_profile;
            snBean.audio_scenario = getRoomData().feed.audio_scenario;
        }
        Observable.just(snBean).map(new Function<LinkSnBean, Boolean>() {
            @Override
            public Boolean apply(@NonNull LinkSnBean linkSnBean) throws Exception {

                String channel = streamListener.getChannelName();

                String log = "proom startPublish: " + linkSnBean.toString() + ", needMute: " + needMute;

                HLog.log(logTag, log);
                LivingLog.e(logTag, log);

                // Source 2 selects the worker built with Ali auth data from the feed's
                // stream_data. Any other value, including -1 when there is no feed, selects the
                // other worker, and the bean's Ali auth is cleared. An existing worker is reused
                // whatever its type.
                int source = getRoomData().feed != null ? getRoomData().feed.stream_source : -1;
                if (source != 2) {//不是阿里
                    if (workerThread == null) {
                        workerThread = new WorkerThreadAgora(callBackEvent);
                    }
                    linkSnBean.aliRtcAuthInfo = null;
                } else {
                    if (workerThread == null) {
                        workerThread = new WorkerThreadAli(callBackEvent);
                    }
                    linkSnBean.aliRtcAuthInfo = buildAliRtcAuthInfo(getRoomData().feed.stream_data);
                }

                workerThread.init(linkSnBean);

                // The channel is joined only while a listener is attached. lastStreamTime restarts
                // here for the one-minute toast limit.
                if (workerThread != null && streamListener != null) {
                    workerThread.joinChannel(channel);
                    lastStreamTime = System.currentTimeMillis();
                }
                return true;
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(HandlerScheduler.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (streamListener != null) {
                            // The map always returns true, so a completed start reports
                            // onPublishState(false).
                            streamListener.onPublishState(!aBoolean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Any exception in the block above, such as a missing listener when the
                    // channel name is read, ends up here on the main thread and is reported as
                    // onSnFailed.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LivingLog.log(logTag, "initLinkSdk error!", throwable);

                        HLog.log(logTag, "initLinkSdk error: " + throwable.getMessage());
                        if (streamListener != null) {
                            streamListener.onSnFailed();
                        }
                    }
                });
    }

    private void releaseWorker() {
        // Idle is set before the worker exits, so state checks made during the exit already see no
        // stream.
        setState(STATE_IDLE);

        if (workerThread != null) {
            workerThread.exit(true);
            if (getRoomData() != null && getRoomData().feed != null) {
                workerThread = null;
            }

            // onLeaveChannel2 runs on the UI thread after the worker has exited.
            ThreadUtils.dispatchToUi(new Runnable() {
                @Override
                public void run() {
                    if (streamListener != null) {
                        streamListener.onLeaveChannel2();
                    }
                }
            });

            // Drops the pause, check and retry timers so that none of them acts on a released
            // worker. Volume polling is left running.
            removePendingMessages();
        }
    }

    /*加载观众view*/
    public void addAudiencePlayer(int renderIndex, String extra, String sn, String userSign, String audienceUid,
                                  Rect rect, boolean audioOnly) {
        RenderItemInfo itemInfo = new RenderItemInfo();

        // The user's own stream is never added as an audience player.
        if (TextUtils.equals(audienceUid, UserUtilsLite.getUid())) {
            return;
        }

        if (streamListener != null) {
            itemInfo.channel = streamListener.getChannel();
        }
        itemInfo.usign = userSign;
        itemInfo.sn = sn;
        itemInfo.uid = audienceUid;
        itemInfo.roomID = getRoomId();

        // Below Lollipop hardware decoding is always off. From Lollipop on, the preference turns
        // it on and the force-soft-decode preference overrides that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (!itemInfo.isHardDecoding) {
                itemInfo.isHardDecoding = PreferenceManager.isPlayerHardDecode();
            }

            if (itemInfo.isHardDecoding && PreferenceManager.isForceSoftDecode()) {
                itemInfo.isHardDecoding = false;
            }
        } else {
            itemInfo.isHardDecoding = false;
        }

        itemInfo.disableVideo = true;
        // A player is added only when the user is not publishing through the RTC worker in a call.
        // While that call is active, this method adds nothing.
        if (!isPublishing() || streamListener == null || !streamListener.isInCall() || workerThread == null) {
            itemInfo.renderType = RenderItemInfo.RenderType.Player360;
            playerManager.addAudiencePlayerLive(BaseApplication.getContext(), itemInfo, renderIndex);

            // audioOnly is passed to setMute for the render index just added.
            playerManager.setMute(renderIndex, audioOnly);

        }


    }

    public void refreshPlayers() {
        playerManager.refreshUnPlayer();
    }

    //房间id字符串转成数字
    public int getRoomId() {
        // A missing listener parses as "0". The parsed long is cast to int before abs, so
        // "4294967297" becomes 1 and "-42" becomes 42.
        return Math.abs((int) NumberUtils.parseLongOr(streamListener != null ? streamListener.getRoomIdString() : "0", 0));
    }


    /**
     * Mute state last confirmed by the SDK. setLocalMute compares against it to skip calls that
     * change nothing.
     */
    private int localMuteState = 0;//本地静音的状态：静音：1  不静音：0
    /**
     * Mute state last asked for, even when no worker could apply it. onJoinChannelSuccess applies
     * it again.
     */
    private boolean needMute = false;

    /*本地静音*/
    public void setLocalMute(boolean mute) {
        // Runs on the single thread, so mute calls are ordered with the join and publish work.
        Observable.just(mute).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean aBoolean) throws Exception {
                boolean mute = aBoolean.booleanValue();

                needMute = mute;

                int muteState = mute ? 1 : 0;
                // Example: with localMuteState 0, calling setLocalMute(false) returns here at
                // once, while setLocalMute(true) reaches the SDK.
                if (muteState == localMuteState) {//状态不变
                    return mute;
                }
                // localMuteState changes only when the SDK returns 0. After a failure, or when
                // there is no worker, the same request is sent to the SDK again next time.
                if (workerThread != null) {
                    int flag = workerThread.muteLocalAudioStream(mute);
                    if (flag == 0) {
                        localMuteState = muteState;
                    }
                }

                return mute;
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(HandlerScheduler.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * enable为true时关闭播放器音量轮询并打开rtc音量回调，false时相反
     * */
    public void setVolumeIndicationEnabled(final boolean enable) {
        // The player poll and the RTC callback are switched in opposite directions, so the volume
        // listener gets data from one source at a time.
        if (enable) {
            if (playerVolumeEnabled) {
                handler.removeMessages(volumeMsg);
                playerManager.enableAudioVolumeIndication(false);
                LivingLog.e(logTag, "close player volume");
                HLog.log(logTag, "close player volume");
            }
            playerVolumeEnabled = false;
        } else {
            // Any pending volumeMsg is removed before the new one is sent, so only one polling
            // loop runs.
            if (!playerVolumeEnabled) {
                playerManager.enableAudioVolumeIndication(true);
                handler.removeMessages(volumeMsg);
                handler.sendEmptyMessage(volumeMsg);
                LivingLog.e(logTag, "open player volume");
                HLog.log(logTag, "open player volume");
            }
            playerVolumeEnabled = true;
        }

        // The RTC side is called only when its recorded state differs from the request.
        if (rtcVolumeEnabled == enable) {
            return;
        }

        // Returns -1 when there is no worker, so rtcVolumeEnabled is left unchanged and a later
        // call tries again.
        Observable.just(enable).map(new Function<Boolean, Integer>() {
            @Override
            public Integer apply(@NonNull Boolean aBoolean) throws Exception {
                if (workerThread != null) {
                    return workerThread.enableAudioVolumeIndication(aBoolean.booleanValue());
                }
                return -1;
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(HandlerScheduler.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The new state is recorded only after the SDK returns 0 on the main
                        // thread.
                        if (integer.intValue() == 0) {
                            rtcVolumeEnabled = enable;

                            if (enable) {
                                LivingLog.e(logTag, "open rtcSdk volume");
                                HLog.log(logTag, "open rtcSdk volume");
                            } else {
                                LivingLog.e(logTag, "close rtcSdk volume");
                                HLog.log(logTag, "close rtcSdk volume");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    public void setVolumeListener(ILinkModelVolumeListener listener) {
        this.volumeListener = listener;
    }


    public void onPhoneStateChanged(boolean isPhoning) {
        if (isPhoning) {
            if (STATE_PUBLISHING.equals(state)) {
                if (streamListener != null) {
                    boolean inCall = streamListener.isInCall();
                    if (inCall) {
                        if (workerThread != null) {
                            if (workerThread.isSpeakerphoneEnabled()) {
                                String log = "phoneState PHONING=" + isPhoning + "  SpeakerPhoneEnabled=false";
                                HLog.log(logTag, log);
                            }
                        }
                    }
                }
            }
        } else {
            if (STATE_PUBLISHING.equals(state)) {
                if (streamListener != null) {
                    boolean inCall = streamListener.isInCall();
                    if (inCall) {
                        if (workerThread != null) {
                            if (!workerThread.isSpeakerphoneEnabled()) {
                                String log = "phoneState PHONING=" + isPhoning + "  setEnableSpeakerphone=true";
                                HLog.log(logTag, log);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the feed's RTC auth fields into the SDK's auth object. The channel id comes from the
     * feed's relateid when a feed exists.
     */
    private AliRtcAuthInfo buildAliRtcAuthInfo(RtcAuthInfo rtcAuthInfo) {
        AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
        if (TextUtils.isEmpty(rtcAuthInfo.app_id)) {
            authInfo.setAppId("YOUR_ALI_RTC_APP_ID");
        } else {
            authInfo.setAppId(rtcAuthInfo.app_id);
        }

        authInfo.setNonce(rtcAuthInfo.nonce);
        // Converts the gslb list into the array the SDK setter takes.
        authInfo.setGslb(rtcAuthInfo.gslb.toArray(new String[rtcAuthInfo.gslb.size()]));
        authInfo.setTimestamp(rtcAuthInfo.timestamp);
        authInfo.setToken(rtcAuthInfo.token);
        if (getRoomData().feed != null) {
            String channelId = getRoomData().feed.relateid;
            authInfo.setChannelId(channelId);
        }
        authInfo.setUserId(rtcAuthInfo.uid);

        return authInfo;
    }

    /**
     * Clears every timer except volume polling, which has its own owners.
     */
    private void removePendingMessages() {
        if (handler != null) {
            handler.removeMessages(pauseStreamMsg);
            handler.removeMessages(publishCheckMsg);
            handler.removeMessages(publishRetryMsg);
        }
    }

    /**
     * Off the seats this user's own stream is not kept: a published one is stopped.
     */
    public void setOnMic(boolean onMic) {
        // Any state other than idle, including a request still in flight, leads to exitPublish
        // when the user leaves the mic.
        if (!onMic && isStreamHasInit()) {
            exitPublish();
        }
    }

    @Override
    public void clearListener() {
        super.clearListener();
        // exitPublish runs before the listeners are cleared because it reads the channel name from
        // streamListener.
        exitPublish();
        // Cleared after exitPublish, so that no pause, check or retry message is still pending
        // after the exit steps.
        removePendingMessages();
        if (handler != null) {
            handler.removeMessages(volumeMsg);
        }
        // The player manager is destroyed after the volume loop is stopped, because that loop
        // reads from it.
        playerManager.destroy();
        streamListener = null;
        volumeListener = null;
    }
}
