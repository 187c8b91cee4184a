/*
 * Wraps a native real-time audio and video engine for one host-in session. It creates and connects
 * a session, publishes local video and audio, attaches remote users to renderers, and passes
 * engine events and periodic statistics to a QHLiveCloudEngineEventHandler and to numbered stat
 * reports. Publishing, subscribing, frame feeding and leaving run on one dedicated handler thread
 * through WebRTC's ThreadUtils.invokeAtFrontUninterruptibly, which blocks the caller until the
 * task has run; EGL and renderer setup run on the UI thread. The int handles handle_call and
 * handle_pub, where 0 means none, link the calls: createSession comes first, native callbacks then
 * drive joinRoom, and leaveRoom tears the session down. userTable and subTable map user names to
 * engine ids and subscription handles, and are shared by the event callback, the public API and a
 * heartbeat thread.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.hostin.hostinsdk.GPVideoProfile;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCNotifyStat;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPAudioReceiveState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPAudioSendState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPRtcSimpleState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPRtcState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPVideoReceiveState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPVideoSendState;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.SDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoRenderer;

/**
 * Instances come only from createWebRtcManager, because the constructor is private.
 */
public class GPWebRtcManager {
    private static final String TAG = "LiveCloud_GPWebRtcMananger";

    static {
        SDKUtils.loadLibrary("GPWebrtc");
        SDKUtils.loadLibrary("transcore");
        SDKUtils.loadLibrary("transmic");
    }

    private static final String WEB_RTC_VERSION = "GPWEBRTC_1.0";

    /**
     * When true, canFeedFrame drops frames that arrive sooner than the video profile's frame delay
     * allows.
     */
    private static final boolean OPEN_FPS_LIMIT = true;

    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Together with userVideoCaptureFrom, this picks the encoder path in initEncoder and the
     * hardware flag in startPublish: user capture with source 2 means the hardware codec, and user
     * capture from any other source means the surface helper without hardware encoding.
     */
    private boolean userVideoCapture;
    private int userVideoCaptureFrom;

    private String channelName;
    private boolean isHost;
    private String myUid;
    private Context context;
    private int streamMode;
    private LiveCloudConfig config;
    private GPVideoProfile videoProfile;
    private QHHostinAudioFrameCallback audioFrameCallback;
    private EglBase eglBase;
    private SurfaceViewRenderer view;
    /**
     * Set when starting audio recording fails, so that startPublish tries again to attach the
     * audio frame callback when it creates the publication.
     */
    private boolean needTryOnAddPub;

    /**
     * Epoch milliseconds. startPublish reports endTime - startTime as the join time, then restarts
     * startTime, so leaveRoom reports the time spent in the channel.
     */
    private long startTime;
    private long endTime;

    private HashMap<String, Integer> userTable;    // name 对应 gid
    private HashMap<String, Integer> subTable;     // name 对应 subHandle
    /**
     * Keyed by subscription handle; holds renderers that delSub releases after it deletes their
     * subscription. GPWebRtcRendererView subscriptions are never put here.
     */
    private HashMap<Integer, GPReleaseAble> needReleaseView;

    /**
     * The last Surface given to the Surface addSub for each user, so a repeat call with the same
     * Surface does not create a second renderer; delSub drops the entry.
     */
    private HashMap<String, Surface> addSubTable;

    private GPWebrtcEventCallback callback;

    /**
     * Set by onChannelStart; guests publish with it as their source id.
     */
    private int gid;
    /**
     * 0 means no session; positive values come from core_create_session, and every native call
     * takes this handle.
     */
    private int handle_call;
    /**
     * 0 means no publication; positive values come from core_add_pub. The mute methods for local
     * media need it.
     */
    private int handle_pub;
    private QHLCNotifyStat notifyHostinStat;
    private HashMap<String, String> stateTabel;

    /**
     * -1 means no frame has been accepted yet, so canFeedFrame lets the next frame through without
     * pacing.
     */
    private long lastTime = -1;
    private long frameDelayRemainder = 0L;

    /**
     * Heartbeat timestamps in epoch milliseconds. 0 makes the matching report fire on the next
     * loop pass. stopHeartBeat does not reset them, so after a restart each report waits out what
     * is left of its interval.
     */
    private long lastHeartBeatTime = 0;
    private long lastHeartBeatTime2 = 0;
    private long lastHeartDotTime = 0;

    /**
     * Set when the heartbeat starts; the statistics compute their durations from it.
     */
    private long stateStartTime = 0;
    private long stateLastTime = 0;

    private Thread heartBeatThread;
    /**
     * Volatile so the heartbeat thread sees the false written by stopHeartBeat and leaves its
     * loop.
     */
    private volatile boolean heartBeating = false;
    private QHLiveCloudEngineEventHandler eventHandler;
    /**
     * Becomes true only after the publication has started and the join callbacks have run; until
     * then onTextureFrame discards textures.
     */
    private AtomicBoolean canTurnFrame;

    /**
     * State holders that the prepare* methods ask native code to fill in place. They are reused
     * for every poll, so a reader must refresh them right before reading.
     */
    private GPAudioSendState mAudioSendState;
    private GPVideoSendState mVideoSendState;
    private GPAudioReceiveState mAudioReceiveState;
    private GPVideoReceiveState mVideoReceiveState;
    private GPRtcState mRtcState;
    private GPRtcSimpleState mRtcSimpleState;

    private GPWebRtcManager() {
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created on the UI thread; initEncoder and the shared-context branch of
                // initRenderer read it later, also on the UI thread.
                eglBase = EglBase.create();
            }
        });

        mAudioSendState = new GPAudioSendState();
        mVideoSendState = new GPVideoSendState();
        mAudioReceiveState = new GPAudioReceiveState();
        mVideoReceiveState = new GPVideoReceiveState();
        mRtcState = new GPRtcState();
        mRtcSimpleState = new GPRtcSimpleState();

        audioFrameCallback = null;
        // Profile 30, not swapped, until setVideoProfile replaces it.
        videoProfile = GPVideoProfile.getVideoProfile(30, false);
        config = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        // notifyHostinStat is created only when a config is available.
        if (config != null) {
            notifyHostinStat = new QHLCNotifyStat(config.getSid());
            notifyHostinStat.setNativeVersion(getNativeVersion());
        }

        handle_call = 0;
        handle_pub = 0;
        gid = 0;

        userTable = new HashMap<>();
        subTable = new HashMap<>();
        needReleaseView = new HashMap<>();
        stateTabel = new HashMap<>();
        addSubTable = new HashMap<>();

        canTurnFrame = new AtomicBoolean(false);

        // Serial queue for the native calls. The second argument is the thread priority given to
        // HandlerThread.
        handlerThread = new HandlerThread("rtc_schedule_queue", 5);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // Handed to core_create_session; native code calls these methods to report session, stream
        // and channel events.
        callback = new GPWebrtcEventCallback() {
            @Override
            public void onConnect() {
                GPLog.GPLOG(getClass(), "onConnect");
                Logger.d(TAG, TAG + ", onConnect()...");
            }

            @Override
            public void onConnectFailed() {
                Logger.d(TAG, TAG + ", onConnectFailed()...");
            }

            @Override
            public void onStreamConnect() {
                GPLog.GPLOG(getClass(), "onStreamConnect");
                Logger.d(TAG, TAG + ", onStreamConnect()...");
                // A guest first applies with core_apply_guest and publishes only once
                // onChannelStart supplies its gid; a host publishes at once with source id 1.
                if (!isHost) {
                    beGuest();
                } else {
                    joinRoom();
                }
            }

            @Override
            public void onStreamConnectFail() {
                Logger.d(TAG, TAG + ", onStreamConnectFail()...");
                GPLog.GPLOG(getClass(), "onStreamConnectFail");
                // Error type 3601 with code 1 is the same report createSession sends when it
                // cannot get a session handle.
                onErrorCallback(3601, 1);
                onStreamConnectFailState(1);
            }

            @Override
            public void onDisconnected() {
                Logger.d(TAG, TAG + ", onDisconnected()...");
                onDisconnectedCallback();
            }

            @Override
            public void onReconnectingStart() {
                Logger.d(TAG, TAG + ", onReconnectingStart()...");
                onReconnectingStartCallback();
            }

            @Override
            public void onChannelStart(int gid) {
                GPLog.GPLOG(getClass(), "onChannelStart gid = " + gid);
                Logger.d(TAG, TAG + ", onChannelStart()...");
                // The gid must be stored before joinRoom, because startPublish reads it as the
                // guest's source id.
                GPWebRtcManager.this.gid = gid;
                joinRoom();
            }

            @Override
            public void onChannelStop(int gid) {
                GPLog.GPLOG(getClass(), "onChannelStop");
                Logger.d(TAG, TAG + ", onChannelStop()...");
                // Only users that arrived through onChannelAdd are reported offline, with reason
                // 0.
                if (userTable.containsValue(gid)) {
                    String targetKey = getUserNameByGid(gid);
                    if (eventHandler != null) {
                        eventHandler.onUserOffline(targetKey, 0);
                    }
                }
            }

            @Override
            public void onChannelStartFailed() {
                GPLog.GPLOG(getClass(), "onChannelStartFailed");
                Logger.d(TAG, TAG + ", onChannelStartFailed()...");
                // Code 4 marks a failed channel start, and code 2 marks rescheduling below, under
                // the same error type 3601.
                onErrorCallback(3601, 4);
                onStreamConnectFailState(4);
            }

            @Override
            public void onChannelAdd(String name, int gid) {
                GPLog.GPLOG(getClass(), "onChannelAdd gid = " + gid);
                Logger.d(TAG, TAG + ", onChannelAdd()... name: " + name + ", gid: " + gid);
                // The renderer paths look gids up here. A host that subscribes to a name before
                // this event has arrived for it gets no subscription.
                userTable.put(name, gid);
            }

            @Override
            public void onChannelDelete(int gid) {
                GPLog.GPLOG(getClass(), "onChannelDelete");
                Logger.d(TAG, TAG + ", onChannelDelete()... , gid: " + gid);
                // getUserNameByGid returns null for an unknown gid; the empty check keeps that
                // away from remove.
                String key = getUserNameByGid(gid);
                if (!TextUtils.isEmpty(key) && userTable.containsKey(key)) {
                    userTable.remove(key);
                }
            }

            @Override
            public void onChannelKick(int gid) {
                GPLog.GPLOG(getClass(), "onChannelKick");
                Logger.d(TAG, TAG + ", onChannelKick()... , gid: " + gid);
            }

            @Override
            public void onNeedRescheduling() {
                GPLog.GPLOG(getClass(), "onNeedRescheduling");
                Logger.d(TAG, TAG + ", onNeedRescheduling()... , gid: " + gid);
                onErrorCallback(3601, 2);
                onStreamConnectFailState(2);
            }
        };

    }

    /**
     * Reports connection loss with code 112, then stat 307 with the channel and the SN, or "-1"
     * when the SN is empty.
     */
    private void onDisconnectedCallback() {
        if (eventHandler != null) {
            eventHandler.onConnectionLost(112);
        }

        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        String sn = QHLiveCloudConfig.getInstance().getSN();
        if (TextUtils.isEmpty(sn)) {
            sn = "-1";
        }
        extraMap.put("streamId", sn);
        if (notifyHostinStat != null) {
            notifyHostinStat.notifyStat(307, 0, extraMap);
        }
    }

    /**
     * Same report shape as onDisconnectedCallback, using onConnectionInterrupted and stat 308.
     */
    private void onReconnectingStartCallback() {
        if (eventHandler != null) {
            eventHandler.onConnectionInterrupted();
        }

        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        String sn = QHLiveCloudConfig.getInstance().getSN();
        if (TextUtils.isEmpty(sn)) {
            sn = "-1";
        }
        extraMap.put("streamId", sn);
        if (notifyHostinStat != null) {
            notifyHostinStat.notifyStat(308, 0, extraMap);
        }
    }

    /**
     * Does nothing, not even logging, when no event handler is set.
     */
    private void onErrorCallback(int type, int retCode) {
        if (eventHandler != null) {
            eventHandler.onError(type, retCode);
            if (Logger.LOG_ENABLE) {
                Logger.e("LiveCloudHostIn", "LiveCloudHostIn,onError, " + " errorType: " + type + ", retCode: " + retCode + ",channel:" + channelName);
            }
        }
    }

    /**
     * Linear scan that returns the first name mapped to gid, or null when there is none. Guests
     * add placeholder entries with gid 0, so several names can match 0, and HashMap iteration
     * order then decides which one is returned.
     */
    private String getUserNameByGid(int gid) {
        for (String usrName : userTable.keySet()) {
            if (userTable.get(usrName) == gid) {
                return usrName;
            }
        }
        return null;
    }

    public static GPWebRtcManager createWebRtcManager() {
        return new GPWebRtcManager();
    }

    //设置context
    public void setContext(Context context) {
        // The audio manager is obtained on the UI thread with this manager passed in;
        // onAudioManagerChangeState forwards its states to the session.
        this.context = context;
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPWebrtcAudioManager.getAudioManager(GPWebRtcManager.this.context, GPWebRtcManager.this);
            }
        });
    }

    public void onAudioManagerChangeState(int state) {
        // Uses the current handle_call, which is still 0 before createSession.
        core_on_audio_manager_change_state(handle_call, state);
    }

    public void setEventHandler(QHLiveCloudEngineEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public int createSession(String channel, String uid, int clientRole) {
        GPLog.GPLOG(getClass(), "createSession start");
        // Any clientRole other than 0 makes this client a host: 1 gives isHost true, and 0 gives a
        // guest.
        this.isHost = clientRole != 0;
        this.channelName = channel;
        this.myUid = uid;
        int ret = createSession();
        GPLog.GPLOG(getClass(), "createSession end");
        return ret;
    }


    private int createSession() {
        // The maximum bitrate comes from the current video profile, so setVideoProfile must run
        // before this call to change it. "" + myUid turns a null uid into "null".
        handle_call = core_create_session(context, videoProfile.getEncoderBitrate(), config.getSid(), "" + myUid, isHost ? 1 : 0, callback);

        // A positive handle means a native session exists. Stat 301 reports success only when
        // core_session_connect returns 0, and later progress arrives through the callback. Every
        // path returns 0, so failures reach the caller only through onError.
        if (handle_call > 0) {
            int ret = core_session_connect(handle_call);
            onConnectState(ret == 0);
            GPLog.GPLOG(getClass(), "core_session_connect ret = " + ret);
        } else {
            onErrorCallback(3601, 1);
            onStreamConnectFailState(1);
            GPLog.GPLOG(getClass(), "core_session_connect error");
        }
        return 0;
    }

    private void onConnectState(boolean isSucc) {
        String rtmpAddr = QHLiveCloudConfig.getInstance().getMainAddr();
        String sn = QHLiveCloudConfig.getInstance().getSN();
        String ssp = QHLiveCloudConfig.getInstance().getIsp();
        String appId = QHLiveCloudConfig.getInstance().getAppid();

        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        extraMap.put("optionalInfo", "null");
        extraMap.put("uid", myUid);
        extraMap.put("result", isSucc ? 0 : -1);
        extraMap.put("rtmpAddress", rtmpAddr);
        extraMap.put("sn", sn);
        extraMap.put("rtcIsp", ssp);
        extraMap.put("appId", appId);
        extraMap.put("hostinSdkVersion", WEB_RTC_VERSION);
        notifyHostinStat.notifyStat(301, 0, extraMap);
    }

    private void onStreamConnectFailState(int errorType) {
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        extraMap.put("uid", myUid);
        extraMap.put("elapsed", -1);
        extraMap.put("rejoin", false);
        notifyHostinStat.notifyStat(302, errorType, extraMap);
    }

    public int joinRoom() {
        GPLog.GPLOG(getClass(), "joinRoom start");
        // Encoder setup is posted to the UI thread, and its callback then blocks that thread until
        // startPublish has run on the handler thread. Success or failure is reported through
        // onJoinChannelSuccess or onError 3601/3, not through the return value, which is always 0.
        initEncoder(new initEncoderCallback() {
            @Override
            public void callback() {
                ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
                    @Override
                    public void run() {
                        startPublish();
                    }
                });
            }
        });
        GPLog.GPLOG(getClass(), "joinRoom end");
        return 0;
    }

    protected int getGid() {
        return gid;
    }

    /**
     * Runs on the handler thread. If the publication starts, the UI-thread block reports endTime -
     * startTime as the join time: with startTime 1000 and endTime 1850 that is 850 ms. It then
     * restarts startTime, so leaveRoom measures the time since joining. If the start fails, the
     * publication is deleted and handle_pub goes back to 0, so leaveRoom and the mute methods
     * treat it as absent.
     */
    private void startPublish() {
        if (needTryOnAddPub) {
            tryToAddAudioFrameCallback();
        }

        // A guest's gid is 0 when no onChannelStart has arrived before this runs.
        int source_id = isHost ? 1 : gid;
        // Same hardware rule as initEncoder: with user capture only source 2 counts; otherwise the
        // enableHwEncodeH264 setting must be 1.
        boolean enableHwEncode = userVideoCapture ? (userVideoCaptureFrom == 2) : (GPWebrtcSettings.getInstance().getEnableHwEncodeH264() == 1);
        handle_pub = core_add_pub(handle_call, videoProfile.getWidth(), videoProfile.getHeight(), videoProfile.getFps(), videoProfile.getEncoderBitrate(),
                1, source_id, enableHwEncode ? 1 : 0, GPWebrtcSettings.getInstance().getEnableAec(), GPWebrtcSettings.getInstance().getAecLevel(),
                GPWebrtcSettings.getInstance().getEnableCapAgc(), GPWebrtcSettings.getInstance().getCapAgcLevelDb(), GPWebrtcSettings.getInstance().getCapAgcGainDb(), GPWebrtcSettings.getInstance().getEnableCapAgcLimiter(),
                GPWebrtcSettings.getInstance().getEnableRenderAgc(), GPWebrtcSettings.getInstance().getRenderAgcLevelDb(), GPWebrtcSettings.getInstance().getRenderAgcGainDb(), GPWebrtcSettings.getInstance().getEnableRenderAgcLimiter(),
                GPWebrtcSettings.getInstance().getEnableNs(), GPWebrtcSettings.getInstance().getNsLevel(), GPWebrtcSettings.getInstance().getEnableHighPass(), GPWebrtcSettings.getInstance().getEnableVad());
        if (handle_pub > 0) {
            int ret = core_pub_start(handle_call, handle_pub);
            endTime();
            if (ret == 0) {
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startHeartBeat();
                        int time = (int) (endTime - startTime);
                        eventHandler.onJoinChannelSuccess(channelName, myUid, time);
                        onJoinChannelSuccessState(time);

                        startTime();
                        // Opened only after the join callbacks, so onTextureFrame drops any
                        // texture that arrives earlier.
                        canTurnFrame.set(true);
                        GPLog.GPLOG(getClass(), "joinRoom ok");
                    }
                });
            } else {
                GPLog.GPLOG(getClass(), "joinRoom ret error");
                core_del_pub(handle_call, handle_pub);
                handle_pub = 0;
                onErrorCallback(3601, 3);
                onJoinChannelErrorState(3);
            }

        } else {
            GPLog.GPLOG(getClass(), "joinRoom handle_pub error");
            onErrorCallback(3601, 3);
            onJoinChannelErrorState(3);
        }
    }

    private void onJoinChannelErrorState(int errorType) {
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        extraMap.put("uid", myUid);
        extraMap.put("elapsed", -1);
        extraMap.put("rejoin", false);
        notifyHostinStat.notifyStat(302, errorType, extraMap);
    }

    private void onJoinChannelSuccessState(int time) {
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        extraMap.put("uid", myUid);
        extraMap.put("elapsed", time);
        extraMap.put("rejoin", false);
        notifyHostinStat.notifyStat(302, 0, extraMap);
    }

    /**
     * Sets the reference time that startPublish and leaveRoom subtract from endTime.
     */
    public void startTime() {
        this.startTime = System.currentTimeMillis();
    }

    public void endTime() {
        this.endTime = System.currentTimeMillis();
    }

    public int beGuest() {
        GPLog.GPLOG(getClass(), "beGuest start");
        // Blocks the caller until core_apply_guest has run on the handler thread. Its result is
        // only logged, and the method always returns 0; the gid arrives later through
        // onChannelStart.
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                int ret = core_apply_guest(handle_call);
                GPLog.GPLOG(getClass(), "beGuest end ret = " + ret);
            }
        });
        GPLog.GPLOG(getClass(), "beGuest wait ret");
        return 0;
    }

    public void leaveRoom() {
        GPLog.GPLOG(getClass(), "leaveRoom start");
        // The duration and both state snapshots are taken before the handler task, while
        // handle_call still names the live session.
        endTime();
        int time = (int) (endTime - startTime);
        prepareRtcState();
        prepareRtcSimpleState();

        // Runs on the handler thread, so it cannot overlap frame feeding or the subscription tasks
        // queued there. The guest quit and the publication stop and delete all come before
        // core_destroy_session.
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                // 安全起见，尽量调用 core_XXX 之前先判断 handle_call 是否合法
                if (handle_call > 0) {
                    if (!isHost) {
                        guestLeaveRoom();
                    }
                    if (handle_pub > 0) {
                        // 安全起见，业务侧保证调用是线程安全的
                        core_pub_stop(handle_call, handle_pub);
                        core_del_pub(handle_call, handle_pub);
                        handle_pub = 0;
                    }
                }
                core_destroy_session(handle_call);
                GPLog.GPLOG(getClass(), "leaveRoom core_destroy_session");
                onLeaveRoomState();
                // From here on onTextureFrame, onFrameData and the mute methods see 0 and skip
                // their native calls.
                handle_call = 0;
                GPLog.GPLOG(getClass(), "leaveRoom end");
                // Only clears the flag; the heartbeat thread leaves at its next loop check.
                stopHeartBeat();
                // The byte counts, average FPS and state come from the snapshots taken before the
                // session was destroyed.
                eventHandler.onLeaveChannel(new QHLiveCloudEngineEventHandler.RtcStats(time,
                        (int) mRtcState.getBytesSent(), (int) mRtcState.getBytesRecv(),
                        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                        (int) mRtcSimpleState.getAverageFPS(), mRtcSimpleState.getState()));
                onLeaveRoomState(time);
            }
        });

    }

    /**
     * The channelName parameter holds the remote user's name and hides the field: the field fills
     * "channel" and the parameter fills "uid". Width and height are the last values from
     * onFrameResolutionChanged, or 0 if none came before the first frame.
     */
    public void onFirstFrame(String channelName, int width, int height, String sn) {
        if (eventHandler != null) {
            eventHandler.onFirstRemoteVideoFrame(channelName, width, height, 0);
        }
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", this.channelName);
        extraMap.put("uid", channelName);
        extraMap.put("width", width);
        extraMap.put("height", height);
        extraMap.put("elapsed", -1);
        extraMap.put("streamId", sn);
        notifyHostinStat.notifyStat(311, 0, extraMap);
    }

    /**
     * Stat 305 carries the total duration and the byte counters; every rate and CPU field is sent
     * as -1.
     */
    private void onLeaveRoomState(int time) {
        prepareRtcState();
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        extraMap.put("streamId", myUid);
        extraMap.put("totalDuration", time);
        extraMap.put("txBytes", mRtcState.getBytesSent());
        extraMap.put("rxBytes", mRtcState.getBytesRecv());
        extraMap.put("txKBitRate", -1);
        extraMap.put("rxKBitRate", -1);
        extraMap.put("txAudioKBitRate", -1);
        extraMap.put("rxAudioKBitRate", -1);
        extraMap.put("txVideoKBitRate", -1);
        extraMap.put("rxVideoKBitRate", -1);
        extraMap.put("cpuTotalUsage", -1);
        extraMap.put("cpuAppUsage", -1);
        notifyHostinStat.notifyStat(305, 0, extraMap);
    }

    /**
     * Stat 304 puts this user's own uid under "sn".
     */
    private void onLeaveRoomState() {
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        extraMap.put("sn", myUid);
        notifyHostinStat.notifyStat(304, 0, extraMap);
    }

    /**
     * Called only from leaveRoom's handler task while handle_call is still positive.
     */
    private void guestLeaveRoom() {
        GPLog.GPLOG(getClass(), "guestLeaveRoom start");
        core_quit_guest(handle_call);
        GPLog.GPLOG(getClass(), "guestLeaveRoom end");
    }


    public int addSub(final String uid, final Surface view, final String sn) {
        GPLog.GPLOG(getClass(), "addSub start");
        // For a guest, an unknown uid is entered with gid 0, so that initRenderer will subscribe
        // it; a host relies on onChannelAdd to fill userTable.
        if (!isHost) {
            if (!userTable.containsKey(uid)) {
                userTable.put(uid, 0);
            }
        }

        boolean same = false;
        if (addSubTable.containsKey(uid)) {
            Surface surfaceView = addSubTable.get(uid);
            if (surfaceView != null && surfaceView.equals(view)) {
                same = true;
            }
        }
        // A new renderer and subscription are built only when no Surface is stored for uid or a
        // different one is. The subscription itself happens later on the UI thread and then the
        // handler thread, so 0 is returned before it exists.
        if (!same) {
            initRenderer(view, uid, sn);
            addSubTable.put(uid, view);
        }

        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        extraMap.put("uid", uid);
        extraMap.put("renderMode", 0);
        extraMap.put("streamId", sn);
        notifyHostinStat.notifyStat(310, 0, extraMap);

        return 0;
    }

    public int addSub(final String uid, final GPWebRtcRendererView view, final String sn) {
        GPLog.GPLOG(getClass(), "addSub start");
        if (!isHost) {
            if (!userTable.containsKey(uid)) {
                userTable.put(uid, 0);
            }
        }
        // isAva false gives this view its own EGL context instead of the shared eglBase. The
        // subscription happens inside the UI-thread callback, and only if uid is in userTable by
        // then.
        initRenderer(view, false, new initRendererCallback() {
            @Override
            public void callback() {
                if (userTable.containsKey(uid)) {
                    int gid = userTable.get(uid);
                    view.setRendererEvents(new RendererCommon.RendererEvents() {
                        private int videoWidth;
                        private int videoHeight;

                        @Override
                        public void onFirstFrameRendered() {
                            onFirstFrame(uid, videoWidth, videoHeight, sn);
                        }

                        @Override
                        public void onFrameResolutionChanged(int width, int height, int rotation) {
                            this.videoWidth = width;
                            this.videoHeight = height;
                        }
                    });
                    addSub(uid, gid, view);
                }
            }
        }, false);

        // Stat 310 goes out at once, whether or not the subscription later succeeds.
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        extraMap.put("uid", uid);
        extraMap.put("renderMode", 0);
        extraMap.put("streamId", sn);
        notifyHostinStat.notifyStat(310, 0, extraMap);

        return 0;
    }

    public void addSub(final String uid, final QHExternalRenderCallback callback) {
        GPLog.GPLOG(getClass(), "addSub start");
        if (!isHost) {
            if (!userTable.containsKey(uid)) {
                userTable.put(uid, 0);
            }
        }

        // Subscribes through an external render callback. Stat 310 then reports the uid itself as
        // the stream id.
        initRenderer(callback, uid);

        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        extraMap.put("uid", uid);
        extraMap.put("renderMode", 0);
        extraMap.put("streamId", uid);
        notifyHostinStat.notifyStat(310, 0, extraMap);
    }

    /**
     * Called from initRenderer tasks on the UI thread, which stays blocked until the handler
     * thread has run this. If the start fails, the subscription is deleted so none is left
     * half-started. On success, subTable is written under its lock because the heartbeat copies
     * it, and the view is kept for release by delSub. The return value is always 0.
     */
    private int addSub(final String name, final int gid, final GPWebrtcOutSideExRenderer view) {
        GPLog.GPLOG(getClass(), "core_add_sub GPWebrtcOutSideExRenderer start gid = " + gid);
        // 安全起见，业务侧保证调用是线程安全的
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                int subHandle = core_add_sub(handle_call, view, gid, GPWebrtcSettings.getInstance().getEnableHwDecodeH264());
                if (subHandle > 0) {
                    if (core_sub_start(handle_call, subHandle) != 0) {
                        core_del_sub(handle_call, subHandle);
                    } else {
                        synchronized (subTable) {
                            subTable.put(name, subHandle);
                        }
                        needReleaseView.put(subHandle, view);
                    }
                }
            }
        });

        GPLog.GPLOG(getClass(), "core_add_sub end");
        return 0;
    }

    /**
     * Same steps as the GPWebrtcOutSideExRenderer overload, for views wrapping a caller's Surface.
     */
    private int addSub(final String name, final int gid, final GPWebrtcExRendererView view) {
        GPLog.GPLOG(getClass(), "core_add_sub GPWebrtcExRendererView start gid = " + gid);
        // 安全起见，业务侧保证调用是线程安全的
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                int subHandle = core_add_sub(handle_call, view, gid, GPWebrtcSettings.getInstance().getEnableHwDecodeH264());
                if (subHandle > 0) {
                    if (core_sub_start(handle_call, subHandle) != 0) {
                        core_del_sub(handle_call, subHandle);
                    } else {
                        synchronized (subTable) {
                            subTable.put(name, subHandle);
                        }
                        needReleaseView.put(subHandle, view);
                    }
                }
            }
        });
        GPLog.GPLOG(getClass(), "core_add_sub end");

        return 0;
    }

    /**
     * Same steps as the overloads above, except that the view is not added to needReleaseView, so
     * delSub does not release it.
     */
    private int addSub(final String name, final int gid, final GPWebRtcRendererView view) {
        GPLog.GPLOG(getClass(), "core_add_sub GPWebRtcRendererView start gid = " + gid);
        // 安全起见，业务侧保证调用是线程安全的
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                int subHandle = core_add_sub(handle_call, view, gid, GPWebrtcSettings.getInstance().getEnableHwDecodeH264());
                if (subHandle > 0) {
                    if (core_sub_start(handle_call, subHandle) != 0) {
                        core_del_sub(handle_call, subHandle);
                    } else {
                        synchronized (subTable) {
                            subTable.put(name, subHandle);
                        }
                    }
                }
            }
        });

        GPLog.GPLOG(getClass(), "core_add_sub end");

        return 0;
    }

    /**
     * Runs on the caller's thread, not the handler thread. For an unknown name it only drops the
     * addSubTable entry and sends stat 312. For a known name the subscription is stopped, then
     * deleted, then removed from subTable, and only after that is its view released.
     */
    public int delSub(final String name) {
        GPLog.GPLOG(getClass(), "delSub start");
        if (addSubTable.containsKey(name)) {
            addSubTable.remove(name);
        }
        if (subTable.containsKey(name)) {
            int subHandle = subTable.get(name);
            core_sub_stop(handle_call, subHandle);
            core_del_sub(handle_call, subHandle);
            synchronized (subTable) {
                subTable.remove(name);
            }
            if (needReleaseView.containsKey(subHandle)) {
                GPReleaseAble view = needReleaseView.get(subHandle);
                view.release();
                needReleaseView.remove(subHandle);
            }
        }

        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("channel", channelName);
        extraMap.put("uid", name);
        extraMap.put("streamId", name);
        notifyHostinStat.notifyStat(312, 0, extraMap);
        GPLog.GPLOG(getClass(), "delSub end");
        return 0;
    }

    public void setStreamMode(int mode) {
        streamMode = mode;
    }

    public void setMixStreamInfo(QHLiveCloudHostInEngine.QHMixStreamConfig streamConfig) {

    }

    public void setUseHw(boolean useHw) {

    }

    public void updateMixStreamConfig(QHLiveCloudHostInEngine.QHMixStreamRegion[] region) {

    }

    /**
     * Affects later createSession bitrate, publication size and rate, frame pacing and onFrameData
     * scaling; a publication that already exists is not changed. Always returns 0.
     */
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        videoProfile = GPVideoProfile.getVideoProfile(profile, swapWidthAndHeight);
        if (Logger.LOG_ENABLE && videoProfile != null) {
            Logger.d("LiveCloudHostIn",
                    "LiveCloudHostIn, video width : " + videoProfile.getWidth()
                            + ", height: " + videoProfile.getHeight()
                            + ", fps: " + videoProfile.getFps() + ",bitrate : " + videoProfile.getEncoderBitrate());
        }
        return 0;
    }

    public int getOutputWidth() {
        return videoProfile.getWidth();
    }

    public int getOutputHeight() {
        return videoProfile.getHeight();
    }

    /**
     * Runs on the UI thread with the shared EGL context. The native result is only logged, and the
     * callback runs either way, so startPublish still tries to publish after a failed encoder
     * setup.
     */
    private void initEncoder(final initEncoderCallback _callback) {
        GPLog.GPLOG(getClass(), "initEncoder start");
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int ret;
                if (userVideoCapture) {
                    if (userVideoCaptureFrom == 2) {
                        // 用户自定义硬件编码
                        ret = core_pub_create_hwcodec(handle_call, eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(), "initEncoder core_pub_create_hwcodec ret = " + ret);
                    } else {
                        ret = core_pub_create_surface_helper(handle_call, eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(), "initEncoder core_pub_create_surface_helper ret = " + ret);
                    }
                } else {
                    if (GPWebrtcSettings.getInstance().getEnableHwEncodeH264() == 1) {
                        ret = core_pub_create_hwcodec(handle_call, eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(), "initEncoder core_pub_create_hwcodec ret = " + ret);
                    } else {
                        ret = core_pub_create_surface_helper(handle_call, eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(), "initEncoder core_pub_create_surface_helper ret = " + ret);
                    }
                }
                _callback.callback();
            }
        });
        GPLog.GPLOG(getClass(), "initEncoder end");
    }

    public void setUserVideoCapture(boolean userVideoCapture) {
        this.userVideoCapture = userVideoCapture;
    }

    public void setUserVideoCaptureFrom(int from) {
        this.userVideoCaptureFrom = from;
    }

    public EglBase getEGLContext() {
        return eglBase;
    }

    /**
     * Passing null stops audio recording. A start that fails, for example before a session exists,
     * is tried again by startPublish through needTryOnAddPub.
     */
    public void addAudioFrameCallback(QHHostinAudioFrameCallback callback) {
        this.audioFrameCallback = callback;
        tryToAddAudioFrameCallback();
    }

    private void tryToAddAudioFrameCallback() {
        // The retry flag is cleared first and set again only when starting fails; stopping never
        // schedules a retry.
        needTryOnAddPub = false;
        if (audioFrameCallback != null) {
            int ret = core_start_record_audio(handle_call, audioFrameCallback);
            if (ret != 0) {
                needTryOnAddPub = true;
            }
        } else {
            core_stop_record_audio(handle_call);
        }
    }

    /**
     * Each remote Surface gets its own EglBase, which the manager does not keep. The size seen in
     * onFrameResolutionChanged is held in the listener so that onFirstFrame can report it. The
     * subscription is made only when uid is already in userTable.
     */
    private void initRenderer(final Surface view, final String uid, final String sn) {
        GPLog.GPLOG(getClass(), "initRenderer start");
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EglBase eglBase = EglBase.create();
                GPWebrtcExRendererView localProxyVideoSink = new GPWebrtcExRendererView(view, eglBase.getEglBaseContext());
                localProxyVideoSink.setRendererEvents(new RendererCommon.RendererEvents() {
                    private int videoWidth;
                    private int videoHeight;

                    @Override
                    public void onFirstFrameRendered() {
                        onFirstFrame(uid, videoWidth, videoHeight, sn);
                    }

                    @Override
                    public void onFrameResolutionChanged(int width, int height, int rotation) {
                        this.videoWidth = width;
                        this.videoHeight = height;
                    }
                });
                if (userTable.containsKey(uid)) {
                    int gid = userTable.get(uid);
                    GPWebRtcManager.this.addSub(uid, gid, localProxyVideoSink);
                }
            }
        });
        GPLog.GPLOG(getClass(), "initRenderer end");
    }

    /**
     * Same flow as the Surface variant, with a renderer that hands frames to the external
     * callback; the first-frame stat carries an empty stream id.
     */
    private void initRenderer(final QHExternalRenderCallback callback, final String name) {
        GPLog.GPLOG(getClass(), "initRenderer start");
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPWebrtcOutSideExRenderer outSideExRenderer = new GPWebrtcOutSideExRenderer(name, callback);
                outSideExRenderer.setRendererEvents(new RendererCommon.RendererEvents() {
                    private int videoWidth;
                    private int videoHeight;

                    @Override
                    public void onFirstFrameRendered() {
                        onFirstFrame(name, videoWidth, videoHeight, "");
                    }

                    @Override
                    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                        this.videoWidth = videoWidth;
                        this.videoHeight = videoHeight;
                    }
                });
                if (userTable.containsKey(name)) {
                    int gid = userTable.get(name);
                    GPWebRtcManager.this.addSub(name, gid, outSideExRenderer);
                }
            }
        });
        GPLog.GPLOG(getClass(), "initRenderer end");
    }

    /**
     * With isAva true the view shares the manager's EGL context and is stored in view; otherwise
     * it gets its own EglBase. The callback runs before onCameraReady, both on the UI thread.
     */
    public void initRenderer(final SurfaceViewRenderer glSurfaceView, final boolean isAva, final initRendererCallback callback, final boolean isLocalView) {
        GPLog.GPLOG(getClass(), "initRenderer start");
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAva) {
                    glSurfaceView.init(eglBase.getEglBaseContext(), null, isLocalView);
                    view = glSurfaceView;
                } else {
                    EglBase eglBase2 = EglBase.create();
                    glSurfaceView.init(eglBase2.getEglBaseContext(), null, isLocalView);
                }
                callback.callback();
                eventHandler.onCameraReady();
            }
        });
        GPLog.GPLOG(getClass(), "initRenderer end");
    }

    protected interface initRendererCallback {
        void callback();
    }

    /**
     * Blocks the producer until the handler thread has run the task. The texture is dropped before
     * publishing has started, after leaveRoom has cleared handle_call, or when canFeedFrame paces
     * it out.
     */
    public void onTextureFrame(final int _textureId, final float[] _texmtx, final long _ts, final int type, final int format, final int width, final int height, final int size, final int orien, final int marien) {
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                if (!canTurnFrame.get()) {
                    return;
                }

                if (handle_call > 0) {
                    // 安全起见，尽量调用 core_XXX 之前先判断 handle_call 是否合法
                    if (canFeedFrame()) {
                        core_pub_on_texture(handle_call, _textureId, _texmtx, _ts, type, format, width, height, size, orien, marien);
                    }
                }
            }
        });
    }

    /**
     * Unlike onTextureFrame this path is not gated by canTurnFrame, only by handle_call and
     * pacing. Native code receives both the frame size and the profile size. Both paths share one
     * pacing state, so mixing them splits a single frame budget.
     */
    public void onFrameData(final byte[] _data, final long _ts, final int frame_width, final int frame_height) {
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                if (handle_call > 0) {
                    if (canFeedFrame()) {
                        core_pub_on_frame(handle_call, _data, frame_width, frame_height, videoProfile.getWidth(), videoProfile.getHeight());
                    }
                }
            }
        });
    }

    /**
     * Paces frames to getFrameDelay() and carries the surplus forward, so the average rate holds
     * even when frames arrive unevenly. With a delay of 33: the first frame passes. One 20 ms
     * later gives 20 < 33 and is dropped, without moving lastTime. One 40 ms after the first
     * passes and leaves a remainder of 7. The next, 26 ms later, gives 26 + 7 = 33 and passes with
     * a remainder of 0.
     */
    private boolean canFeedFrame() {
        long currentDelay = System.currentTimeMillis() - lastTime + frameDelayRemainder;
        if (OPEN_FPS_LIMIT && lastTime != -1 && currentDelay < videoProfile.getFrameDelay()) {
            return false;
        }
        if (lastTime != -1) {
            frameDelayRemainder = currentDelay - videoProfile.getFrameDelay();
        }
        lastTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Does nothing if already running. The loop wakes about every millisecond. Because the timers
     * start at 0, the first pass sends every report. Video and RTC stats then fire after at least
     * 3000 ms, and the stat dots after more than 60000 ms. onRtcStatsCallback runs before
     * selfHeartBeatDot in the same pass, so the dot reads freshly polled counters. An interrupt is
     * only printed and the loop carries on.
     */
    private void startHeartBeat() {
        if (!heartBeating) {
            stateStartTime = System.currentTimeMillis();
            heartBeating = true;
            heartBeatThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (heartBeating) {
                        try {
                            if (lastHeartBeatTime2 == 0 || (System.currentTimeMillis() - lastHeartBeatTime2 >= 3 * 1000)) {
                                //local and remote
                                onVideoStatsCallback();
                                lastHeartBeatTime2 = System.currentTimeMillis();
                            }
                            if (lastHeartBeatTime == 0 || (System.currentTimeMillis() - lastHeartBeatTime >= 3 * 1000)) {//rtcState + rtcSimpleState
                                onRtcStatsCallback();
                                lastHeartBeatTime = System.currentTimeMillis();
                            }
                            if (lastHeartDotTime == 0 || (System.currentTimeMillis() - lastHeartDotTime > 1 * 60 * 1000)) {
                                selfHeartBeatDot();
                                onRemoteHeartBeatState();
                                lastHeartDotTime = System.currentTimeMillis();
                            }
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            heartBeatThread.setName("GPWebrtcHeartbeat");
            heartBeatThread.start();
        }
    }

    /**
     * Does not interrupt or join the thread; a pass already running finishes first.
     */
    private void stopHeartBeat() {
        if (heartBeating) {
            heartBeating = false;
            heartBeatThread = null;
        }
    }

    private void onRtcStatsCallback() {
        // Whole seconds since the heartbeat started: 125400 ms gives 125.
        final int durationSeconds = (int) ((System.currentTimeMillis() - stateStartTime) / 1000);
        prepareSendState();
        prepareRtcState();
        prepareRtcSimpleState();
        QHLiveCloudEngineEventHandler.RtcStats rtcStats = new QHLiveCloudEngineEventHandler.RtcStats(durationSeconds, (int) mRtcState.getBytesSent(), (int) mRtcState.getBytesRecv(),
                -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, mVideoSendState.getEncodeFrameRate(), -1);//txFps来自于编码
        eventHandler.onRtcStats(rtcStats);
    }

    /**
     * Does not poll native state itself. It reads mRtcState and mVideoSendState as they were last
     * filled, which is earlier in the same heartbeat pass.
     */
    private void selfHeartBeatDot() {
        final long durationSeconds = (System.currentTimeMillis() - stateStartTime) / 1000;

        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("channel", channelName);
        tempMap.put("totalDuration", durationSeconds);
        tempMap.put("txBytes", mRtcState.getBytesSent());
        tempMap.put("rxBytes", mRtcState.getBytesRecv());
        tempMap.put("txKBitRate", -1);
        tempMap.put("rxKBitRate", -1);
        tempMap.put("txAudioKBitRate", -1);
        tempMap.put("rxAudioKBitRate", -1);
        tempMap.put("txVideoKBitRate", -1);
        tempMap.put("rxVideoKBitRate", -1);
        tempMap.put("cpuTotalUsage", -1);
        tempMap.put("cpuAppUsage", -1);
        tempMap.put("sentBitrate", mVideoSendState.getMediaBitrateBps());
        tempMap.put("sentFrameRate", mVideoSendState.getEncodeFrameRate());
        tempMap.put("txQuality", -1);
        tempMap.put("rxQuality", -1);
        tempMap.put("streamId", myUid);
        notifyHostinStat.notifyStat(303, 0, tempMap);
    }

    private void onVideoStatsCallback() {//local and remote
        // Send state is refreshed once for the local report. The single pair of receive-state
        // holders is then refilled for each subscription just before it is read. The loop walks a
        // copy of subTable, so addSub and delSub can change the real table meanwhile. Network
        // quality uses mRtcSimpleState as last filled by onRtcStatsCallback or leaveRoom.
        prepareSendState();
        //local
        QHLiveCloudEngineEventHandler.LocalVideoStats localVideoStats = new QHLiveCloudEngineEventHandler.LocalVideoStats(mVideoSendState.getMediaBitrateBps(), mVideoSendState.getEncodeFrameRate(), mAudioSendState.getFractionLost());
        eventHandler.onLocalVideoStats(localVideoStats);
        //remote
        HashMap<String, Integer> subs = copySubTable();
        for (String uid : subs.keySet()) {
            int subHandle = subs.get(uid);
            prepareRecvState(subHandle);
            QHLiveCloudEngineEventHandler.RemoteVideoStats videoStats = new QHLiveCloudEngineEventHandler.RemoteVideoStats(uid,
                    mAudioReceiveState.getDelayEstimateMs(), mVideoReceiveState.getWidth(), mVideoReceiveState.getHeight(),
                    mVideoReceiveState.getTotalBitrateBps(), mVideoReceiveState.getRenderFrameRate(), -1, -1);
            eventHandler.onRemoteVideoStats(videoStats);
        }
        //network
        eventHandler.onNetworkQuality(myUid, mRtcSimpleState.getState(), -1);
    }

    /**
     * Copied under the subTable lock, so the heartbeat can walk the copy while subs are added or
     * removed.
     */
    private HashMap<String, Integer> copySubTable() {
        synchronized (subTable) {
            return new HashMap<>(subTable);
        }
    }

    private void onRemoteHeartBeatState() {
        HashMap<String, Integer> subs = copySubTable();
        for (String uid : subs.keySet()) {
            // This local handler hides the Handler field; it holds a subscription handle from
            // subTable.
            int handler = subs.get(uid);
            prepareRecvState(handler);
            HashMap<String, Object> tempMap = new HashMap<>();
            tempMap.put("channel", channelName);
            tempMap.put("uid", uid);
            tempMap.put("delay", mAudioReceiveState.getDelayEstimateMs());
            tempMap.put("width", mVideoReceiveState.getWidth());
            tempMap.put("height", mVideoReceiveState.getHeight());
            tempMap.put("receivedBitrate", mVideoReceiveState.getTotalBitrateBps());
            tempMap.put("videoFPS", mVideoReceiveState.getRenderFrameRate());
            tempMap.put("rxStreamType", -1);
            tempMap.put("streamId", uid);
            tempMap.put("rxQuality", -1);
            notifyHostinStat.notifyStat(313, 0, tempMap);
        }
    }

    private String getKvList(HashMap<String, String> kvMap) {
        String value = "";
        if (kvMap != null && kvMap.size() > 0) {
            StringBuffer sb = new StringBuffer();
            Iterator iterator = kvMap.keySet().iterator();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next().toString();
                    Object obj = kvMap.get(key);
                    sb.append(key).append("=").append(URLEncoder.encode(obj.toString(), "utf-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            value = sb.toString();
        }
        return value;
    }

    /**
     * Clears only the Java-side tables and releases the audio manager on the UI thread. Native
     * subscriptions, the publication and the session are torn down only by delSub and leaveRoom.
     */
    public void release() {
        userTable.clear();
        subTable.clear();
        stateTabel.clear();
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPWebrtcAudioManager.getAudioManager().release();
            }
        });
    }

    public int muteLocalVideoStream(boolean muted) {
        // Returns 1 without a session or publication; otherwise it returns the native result. Stat
        // 309 is sent before the native call, whatever that call returns.
        if (handle_call > 0 && handle_pub > 0) {
            //通知开始
            HashMap<String, Object> extraMap = new HashMap<>();
            extraMap.put("channel", channelName);
            extraMap.put("uid", myUid);
            extraMap.put("muted", muted);
            extraMap.put("type", "video");
            notifyHostinStat.notifyStat(309, 0, extraMap);

            return core_turn_local_video(handle_call, handle_pub, muted ? 1 : 0);//0开，1关
        }
        return 1;
    }

    public int muteRemoteVideoStream(String channelId, boolean muted) {
        if (handle_call > 0) {
            // Matches channelId against the names given to addSub; "" + channelId turns null into
            // "null". Returns 1 when there is no session or no such subscription.
            String key = "" + channelId;
            if (subTable.containsKey(key)) {
                int subHandle = subTable.get(key);
                return core_turn_remote_video(handle_call, subHandle, muted ? 1 : 0);
            }
        }
        return 1;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        // Returns 0 when a session exists, whatever the individual native calls return, including
        // when subTable is empty.
        if (handle_call > 0) {
            for (String key : subTable.keySet()) {
                int subHandle = subTable.get(key);
                core_turn_remote_video(handle_call, subHandle, muted ? 1 : 0);
            }
            return 0;
        }
        return 1;
    }

    public int muteLocalAudioStream(boolean muted) {
        // Same rules as muteLocalVideoStream, with the stat reporting type "audio".
        if (handle_call > 0 && handle_pub > 0) {
            //通知开始
            HashMap<String, Object> extraMap = new HashMap<>();
            extraMap.put("channel", channelName);
            extraMap.put("uid", myUid);
            extraMap.put("muted", muted);
            extraMap.put("type", "audio");
            notifyHostinStat.notifyStat(309, 0, extraMap);

            return core_turn_local_audio(handle_call, handle_pub, muted ? 1 : 0);
        }
        return 1;
    }

    /**
     * Same lookup and return values as muteRemoteVideoStream, for audio.
     */
    public int muteRemoteAudioStream(String channelId, boolean muted) {
        if (handle_call > 0) {
            String key = "" + channelId;
            if (subTable.containsKey(key)) {
                int subHandle = subTable.get(key);
                return core_turn_remote_audio(handle_call, subHandle, muted ? 1 : 0);
            }
        }
        return 1;
    }

    /**
     * Same return rule as muteAllRemoteVideoStreams.
     */
    public int muteAllRemoteAudioStreams(boolean muted) {
        if (handle_call > 0) {
            for (String key : subTable.keySet()) {
                int subHandle = subTable.get(key);
                core_turn_remote_audio(handle_call, subHandle, muted ? 1 : 0);
            }
            return 0;
        }
        return 1;
    }

    private void prepareSendState() {
        // Native code writes the current session's send figures into the two shared holders in
        // place.
        core_get_send_state(handle_call, mAudioSendState, mVideoSendState);
    }

    private void prepareRecvState(int recvId) {
        // recvId is a subscription handle taken from subTable.
        core_get_recv_state(handle_call, recvId, mAudioReceiveState, mVideoReceiveState);
    }

    private void prepareRtcState() {
        core_get_rtc_state(handle_call, mRtcState);
    }

    private void prepareRtcSimpleState() {
        core_get_rtc_simple_state(handle_call, mRtcSimpleState);
    }

    private interface initEncoderCallback {
        void callback();
    }

    /**
     * Static, so it can be read before any session exists; the constructor records it in
     * notifyHostinStat.
     */
    public static String getNativeVersion() {
        return get_version();
    }

    /**
     * Returns a positive handle on success; createSession treats anything else as failure.
     */
    private native int core_create_session(Context context, int maxBitrate, String sid, String uid, int isHost, GPWebrtcEventCallback callback);

    private native int core_session_connect(int handle);

    private native int core_destroy_session(int handle);

    private native int core_apply_guest(int handle);

    private native void core_quit_guest(int handle);

    private native void core_on_audio_manager_change_state(int handle, int state);

    /**
     * The argument order must match the call in startPublish. flag is always passed as 1, and
     * maxGid receives the source id.
     */
    private native int core_add_pub(int handle, int width, int height, int fps, int maxBitrate, int flag, int maxGid,
                                    int enableHwEncodeH264, int enableAec, int aecLevel,
                                    int enableCapAgc, int capAgcLevelDb, int capAgcGainDb, int enableCapAgcLimiter,
                                    int enableRenderAgc, int renderAgcLevelDb, int renderAgcGainDb, int enableRenderAgcLimiter,
                                    int enableNs, int nsLevel, int enableHighPass, int enableVad);

    private native void core_del_pub(int handle, int pub_handle);

    private native int core_pub_start(int handle, int pub_handle);

    private native int core_pub_stop(int handle, int pub_handle);

    private native int core_pub_create_hwcodec(int handle, EglBase.Context glContext);

    private native int core_pub_create_surface_helper(int handle, EglBase.Context eglContext);

    private native int core_pub_on_texture(int handle,
                                           int texture, float[] texturematrix, long ts,
                                           int type, int format, int width, int height,
                                           int size, int orientation, int mirror_and_orientation);

    private native void core_pub_on_frame(int handle, byte[] data, int frame_width, int frame_height, int width, int height);

    /**
     * Two overloads: Java picks one by the static type of the view argument at each call site.
     */
    private native int core_add_sub(int handle, SurfaceViewRenderer view, int maxUid, int isEnableMediaCodec);

    private native int core_add_sub(int handle, VideoRenderer.Callbacks view, int maxUid, int isEnableMediaCodec);

    private native int core_start_record_audio(int handle, QHHostinAudioFrameCallback callback);

    private native int core_stop_record_audio(int handle);

    private native int core_sub_start(int handle, int sub_handle);

    private native int core_sub_stop(int handle, int sub_handle);

    private native int core_del_sub(int handle, int sub_handle);

    private native int core_turn_local_video(int handle, int pubHandle, int mute);

    private native int core_turn_remote_video(int handle, int sub_handle, int mute);

    private native int core_turn_local_audio(int handle, int sub_handle, int mute);

    private native int core_turn_remote_audio(int handle, int sub_handle, int mute);

    private native int core_get_send_state(int sessionHandle, GPAudioSendState audioSendState, GPVideoSendState videoSendState);

    private native int core_get_recv_state(int sessionHandle, int uid, GPAudioReceiveState audioReceiveState, GPVideoReceiveState videoReceiveState);

    private native int core_get_rtc_state(int sessionHandle, GPRtcState state);

    private native int core_get_rtc_simple_state(int sessionHandle, GPRtcSimpleState rtcSimpleState);

    private static native String get_version();

}
