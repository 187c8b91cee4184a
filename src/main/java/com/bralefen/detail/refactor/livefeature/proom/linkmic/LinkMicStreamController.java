/*
 * Drives publishing of a co-host microphone stream: it requests a stream number through a recorder
 * session, joins a channel on a worker thread and reports each step to a listener. The recorder
 * session posts what 11 or 12 to this object's handler, and handleMessage then calls startPublish,
 * which joins on an IO thread and calls onStartPublish on the main thread. exitPublish mutes,
 * leaves the channel and, once leaving succeeds, discards the worker thread and returns to READY.
 * The connection state is one of four shared AtomicInteger instances compared by identity, and the
 * two transitional ones fall back after 16 seconds. The handler also runs a 500 ms volume polling
 * loop and a one-hour pause timer for background use.
 */
package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnv;
import com.bralefen.lashou.view.buff.HandlerScheduler;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.network.HttpUtils;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.video_render.IVideoAudioVolumeListener;
import com.bralefen.yuewan.live.LivePlayerManager;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloudrefactor.hostin.main.IWorkerThread;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThreadNew;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkMicStreamController implements WeakHandler.IHandler {
    public static final String LOG_TAG = "LinkStream_tag";

    private static final String PLAY_LOG_TAG = "PlayStream_tag";
    private static final int PAUSE_STREAM_WHAT = 3005;
    private static final int VOLUME_WHAT = 3006;
    public static final int VOLUME_INTERVAL_MS = 500;
    private static final int INITIAL_VALUE = 1;
    /**
     * These constants are used as identity tokens, not counters; AtomicInteger does not override
     * equals, so state checks compare references and the wrapped numbers play no part.
     */
    public static final AtomicInteger STATE_READY = new AtomicInteger(INITIAL_VALUE);
    public static final AtomicInteger STATE_CONNECTING = new AtomicInteger(2);
    public static final AtomicInteger STATE_SUSPENDED = new AtomicInteger(3);
    public static final AtomicInteger STATE_PAUSING = new AtomicInteger(4);
    public static final int[] GRADIENT_COLORS = new int[]{0x2a0056, 0x2d084c, 0x211e26, 0x211e26};
    public static final float[] GRADIENT_POSITIONS = new float[]{0.0f, 0.25f, 0.7f, 1.0f};

    /**
     * Only ever holds one of the STATE_ constants; setState records the time of each change for
     * refreshState.
     */
    private AtomicInteger state = STATE_READY;
    private long stateChangeTime;
    private IVideoAudioVolumeListener volumeListener;

    private String streamId;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Guards startRecording so only one stream number request runs at a time; it is set back to
     * true when the handler receives what 11 or 12.
     */
    private boolean canPublish = true;
    /**
     * Requested mute value, kept even when there is no worker thread yet so startPublish can apply
     * it after init.
     */
    private boolean muted = false;
    /**
     * Last mute value actually applied to the worker thread, 1 for muted and 0 otherwise; setMuted
     * skips the engine call when it already matches.
     */
    private int muteState = 0;
    private CreateRecorderSession recorderSession;
    private LinkStreamListener listener;
    private IWorkerThread workerThread;
    private long joinTime;

    private LivePlayerManager playerManager = new LivePlayerManager();

    private boolean isActive = true;

    public void setListener(LinkStreamListener listener) {
        this.listener = listener;
    }

    public AtomicInteger getState() {
        return state;
    }

    private void setState(AtomicInteger state) {
        this.state = state;
        // Clearing muteState on READY means the next setMuted(true) always reaches the new worker
        // thread instead of being skipped as a repeat.
        stateChangeTime = System.currentTimeMillis();
        if (STATE_READY.equals(this.state)) {
            muteState = 0;
        }
    }

    // Transitional states fall back after 16 seconds
    public void refreshState() {
        long now = System.currentTimeMillis();
        long delta = now - stateChangeTime;
        // Assigns the field directly, so stateChangeTime and muteState are left as they were.
        // Example: CONNECTING set at t, isReady at t+16001 ms finds delta 16001 > 16000 and
        // returns true.
        if (STATE_CONNECTING.equals(state) && delta > 16000) {
            state = STATE_READY;
        } else if (STATE_PAUSING.equals(state) && delta > 16000) {
            // A PAUSING state whose channel leave never succeeded ends up here, which is what lets
            // moveToBackground start its pause timer.
            state = STATE_SUSPENDED;
        }
    }

    public boolean isReady() {
        refreshState();
        return STATE_READY.equals(state);
    }

    public boolean isSuspended() {
        refreshState();
        return STATE_SUSPENDED.equals(state);
    }


    public void startRecording(String name) {
        // A call made while a request is still pending does nothing.
        if (canPublish) {
            canPublish = false;
            if (recorderSession == null) {
                recorderSession = new CreateRecorderSession(handler);
            }
            // Without a listener there is no activity to start the session with, so the guard is
            // released; the session created above is kept for reuse.
            if (listener == null) {
                canPublish = true;
                return;
            }
            recorderSession.initSessionLink(listener.getActivity(), createLiveCloudConfig(), name);
            // Set after initSessionLink returns; the result arrives later as what 11 or 12 on the
            // handler.
            setState(STATE_CONNECTING);
        }
    }

    /**
     * Builds a fresh config on each call: the session id is an MD5 of the current millisecond time
     * concatenated with a random int, and ts is in whole seconds.
     */
    private LiveCloudConfig createLiveCloudConfig() {
        LiveCloudConfig config = new LiveCloudConfig();
        if (listener != null) {
            config.setCid("live_chengdu_v2");
        }
        if (UserUtils.isLoggedIn()) {
            // Signed-out users are identified by the guest uid instead.
            config.setUid(UserUtils.getUserId());
        } else {
            config.setUid(YoukeHelper.getGuestUid());
        }
        config.setVer(AppEnv.getVersionName());
        config.setBid("live_chengdu");
        config.setSid(MD5.encryptMD5(System.currentTimeMillis() + "" + new Random().nextInt()));
        config.setMid(Utils.getDeviceId());
        if (listener != null) {
            // The network type is only filled in when a listener can supply an activity.
            config.setNet(String.valueOf(HttpUtils.getNetworkType(listener.getActivity())));
        }
        config.setSn("");
        config.setSign(MD5.encryptMD5("channel_" + "_" + "live_chengdu_v2" + "userid" + "__" + UserUtils.getUserId() + "key_" + "SIGN_KEY_PLACEHOLDER"));
        config.setTs(String.valueOf(System.currentTimeMillis() / 1000));
        return config;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // sn request finished
            case 11:
                canPublish = true;
                // A finished request can still carry an empty number, which is handled the same
                // way as what 12.
                String sn = recorderSession.getSn();
                if (TextUtils.isEmpty(sn)) {
                    setState(STATE_READY);
                    if (listener != null) {
                        listener.onGetSnFailed();
                    }
                    HLog.log(LOG_TAG, "onGetSnFailed");
                    break;
                }
                streamId = sn;
                // needInitSdk true with no delay, so the worker thread is initialised and joins
                // the channel straight away.
                startPublish(streamId, true,0);
                break;
            // sn request failed
            case 12:
                canPublish = true;
                setState(STATE_READY);
                if (listener != null) {
                    listener.onGetSnFailed();
                }
                HLog.log(LOG_TAG, "onGetSnFailed");
                break;
            case PAUSE_STREAM_WHAT:
                // Only reported while a stream is active; stopPublish clears streamId.
                if (TextUtils.isEmpty(streamId)) {
                    break;
                }
                LivingLog.d(LOG_TAG, "PAUSE_STREAM_EVENT");
                HLog.log(LOG_TAG, "PAUSE_STREAM_EVENT");
                if (listener != null) {
                    listener.onPauseStream();
                }
                break;
            case VOLUME_WHAT:
                if (volumeListener != null) {
                    volumeListener.onAudioVolumeIndication(playerManager.getAudioVolumesInfo());
                }
                // Reschedules itself, so polling continues every 500 ms until setVolumeListener or
                // release removes pending VOLUME_WHAT messages.
                handler.sendEmptyMessageDelayed(VOLUME_WHAT, VOLUME_INTERVAL_MS);
                break;
            default:
                break;
        }
    }


    public void resumeFromBackground(boolean background) {
        // Cancels any pause timer that moveToBackground scheduled.
        handler.removeMessages(PAUSE_STREAM_WHAT);
        playerManager.setInBackground(false);
        if (listener != null && listener.isLinking()) {
            // needInitSdk false, so after one second the worker thread is initialised and mute
            // reapplied without joining again.
            startPublish(streamId, false,1000);
        } else if (listener != null) {
            listener.onResumeWithoutLink();
        }
    }

    // Schedules a pause-stream event if still in background after one hour
    public void moveToBackground() {
        playerManager.setInBackground(true);
        // refreshState runs first, so a leave stuck in PAUSING for over 16 seconds also counts
        // here.
        if (isSuspended()) {
            // Fires after 3600000 ms, one hour, unless resumeFromBackground removes it first.
            handler.sendEmptyMessageDelayed(PAUSE_STREAM_WHAT, 3600000);
        }
    }

    public void exitPublish() {
        // Set on the calling thread before the IO work, so isReady is false at once.
        setState(STATE_PAUSING);
        Observable.just(true).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean aBoolean) throws Exception {
                // Mutes before leaving so no more local audio goes out while the channel is being
                // left.
                pausePublish();
                stopPublish();
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(HandlerScheduler.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                LivingLog.log(LOG_TAG, "exitPublish error!", throwable);
            }
        });
    }

    private void stopPublish() {
        LivingLog.log(LOG_TAG, "stopPublish");
        if (listener != null) {
            listener.onStopPublish();
        }
        streamId = null;
        if (workerThread != null && listener != null) {
            // Only a result of 0 releases the worker thread and returns to READY; any other result
            // leaves the state at PAUSING.
            int result = workerThread.leaveChannel(listener.getChannelName());
            if (result == 0) {
                releaseWorkerThread();
            }
        }

        if (recorderSession != null) {
            recorderSession.stopUserStats();
        }
    }

    /**
     * delay is in milliseconds; the worker thread work runs on an IO thread and the listener is
     * called back on the main thread.
     */
    public void startPublish(String publishStreamID, boolean needInitSdk,int delay) {
        String debug = "proom startPublish: publishStreamID=" + publishStreamID
                + " needMute: " + muted;
        HLog.log(LOG_TAG, debug);
        LivingLog.e(LOG_TAG, debug);
        Observable.just(needInitSdk).delay(delay, TimeUnit.MILLISECONDS).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean aBoolean) throws Exception {
                if (workerThread == null) {
                    workerThread = new WorkerThreadNew();
                }
                // Runs on every call, including when the worker thread already existed.
                workerThread.init(null);
                if (muted) {
                    workerThread.muteLocalAudioStream(true);
                    muteState = 1;
                }
                // Returns true only when a join was issued, so onStartPublish receives failed =
                // false after a join and true otherwise, including the resume path where
                // needInitSdk is false.
                if (aBoolean && workerThread != null && listener != null) {
                    workerThread.joinChannel(listener.getChannelName());
                    joinTime = System.currentTimeMillis();
                    return true;
                }
                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(HandlerScheduler.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if (listener != null) {
                    listener.onStartPublish(!aBoolean);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                LivingLog.log(LOG_TAG, "initLinkSdk error!", throwable);
                HLog.log(LOG_TAG, "initLinkSdk error: " + throwable.getMessage());
            }
        });
    }

    private void pausePublish() {
        LivingLog.log(LOG_TAG, "pausePublish");
        if (listener != null) {
            listener.onPausePublish();
        }
        if (workerThread != null) {
            workerThread.muteLocalAudioStream(true);
        }
    }

    private void releaseWorkerThread() {
        // Runs before the null check, so the state returns to READY even when no worker thread is
        // left.
        setState(STATE_READY);
        if (workerThread != null) {
            workerThread.exit(true);
            workerThread = null;
            // The exit callback is posted through ThreadUtils rather than called inline, after the
            // field has been cleared.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onExitChannel();
                    }
                }
            });
        }
    }

    public void refreshPlayer() {
        playerManager.refreshUnPlayer();
    }

    /**
     * Parses the listener's uid with 0 as the fallback, keeps the low 32 bits and drops the sign.
     * Example: "4294967297" parses to 4294967297, casts to 1 and returns 1; "-5" returns 5; with
     * no listener it returns 0.
     */
    public int getNumericId() {
        String uid = "0";
        if (listener != null) {
            uid = listener.getUid();
        }
        return Math.abs((int) NumberUtils.parseLongOr(uid, 0));
    }

    public void setMuted(boolean muted) {
        Observable.just(muted).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean aBoolean) throws Exception {
                // Stored before the comparison so a later startPublish uses the newest value even
                // when the engine call is skipped.
                LinkMicStreamController.this.muted = aBoolean;
                int muteInt = aBoolean ? 1 : 0;
                if (muteInt == muteState) {
                    return aBoolean;
                }

                // Without a worker thread muteState is left unchanged, so the same request is
                // tried again on the next call.
                if (workerThread != null) {
                    workerThread.muteLocalAudioStream(aBoolean);
                    muteState = muteInt;
                }

                return aBoolean;
            }
        }).subscribeOn(Schedulers.io()).observeOn(HandlerScheduler.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Applies only to the local worker thread, if present; the remote side is handled by
     * setVolumeListener.
     */
    public void setAudioVolumeEnabled(boolean enabled) {
        Observable.just(enabled).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean aBoolean) throws Exception {
                if (workerThread != null) {
                    workerThread.enableAudioVolumeIndication(aBoolean);
                }
                return aBoolean;
            }
        }).subscribeOn(Schedulers.io()).observeOn(HandlerScheduler.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Removing pending messages before sending keeps a single polling loop running even if this is
     * called repeatedly with enabled true.
     */
    public void setVolumeListener(boolean enabled, IVideoAudioVolumeListener volumeListener) {
        this.volumeListener = volumeListener;
        playerManager.enableAudioVolumeIndication(enabled);
        handler.removeMessages(VOLUME_WHAT);
        if (enabled) {
            handler.sendEmptyMessage(VOLUME_WHAT);
        }
    }

    public WeakHandler getHandler() {
        return handler;
    }

    public void onStreamStateChanged(String streamID, boolean isPublish) {

    }

    public void onAudioFrame(byte[] buffer, int bufferSize, int sampleRate) {

    }

    public void onRemoteStreamEvent(String streamID) {

    }

    public void onLocalMuteEvent(boolean mute) {

    }

    /**
     * Clearing the listener turns later async callbacks into no-ops, since each one checks it for
     * null.
     */
    public void release() {
        handler.removeMessages(VOLUME_WHAT);
        playerManager.destroy();
        listener = null;
    }

    public interface LinkStreamListener {
        void onGetSnFailed();

        void onStopPublish();

        void onPausePublish();

        void onResumeWithoutLink();

        void onExitChannel();

        /**
         * Chooses between republishing and onResumeWithoutLink when returning from background.
         */
        boolean isLinking();

        String getLiveId();

        /**
         * Used as the channel name for both joinChannel and leaveChannel.
         */
        String getChannelName();

        String getRoomId();

        String getUid();

        Activity getActivity();

        void onLinkStreamId(String streamId);

        void onMuteChanged(boolean muted);

        void onAudioVolumeIndication(QHLiveCloudEngineEventHandler.AudioVolumeInfo[] volumeInfos, int totalVolume);

        void onPauseStream();

        /**
         * Receives true when startPublish finished without joining a channel.
         */
        void onStartPublish(boolean failed);
    }
}
