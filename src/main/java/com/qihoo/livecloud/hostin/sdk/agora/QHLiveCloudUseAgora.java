/*
 * Wraps the Agora RtcEngine behind the QHLiveCloudHostInEngine interface: most methods parse
 * string uids to int and pass through, returning -1 without an engine and -101 for a non-numeric
 * uid. One IRtcEngineEventHandler, built in initHandler before the engine is created, converts
 * engine callbacks for the business handler and reports stat events and timed feedback from cached
 * send rates and quality. A successful join starts a one-minute task re-adding the main publish
 * URL and applies mix settings unless cloud control picks live-cloud merging; leaveChannel stops
 * that task. Lost connections yield repeated, capped callbacks; side info rides engine metadata.
 */
package com.qihoo.livecloud.hostin.sdk.agora;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.GPVideoProfile;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCNotifyStat;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.agora.extend.AudioVideoPreProcessing;
import com.qihoo.livecloud.hostin.sdk.agora.extend.StubStreamingClient;
import com.qihoo.livecloud.hostin.sdk.agora.mediaio.QHVCRemoteVideoHelper;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinLocalAudioCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudMediaSideCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.hostin.sdk.recorder.beauty.QHHostinSurfaceView;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.hostin.utils.SDKHostinCloudControl;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

import io.agora.rtc.IMetadataObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * One instance owns one RtcEngine created in its public constructor; the join flag, mix
 * configuration, cached stats and the two scheduled executors are shared between the engine's
 * callback thread, the executor threads and callers, and joinChannel and leaveChannel are the only
 * synchronized methods.
 */
public class QHLiveCloudUseAgora implements QHLiveCloudHostInEngine {
    /**
     * Agora 媒体通道的引擎，接口调用及回调都通过这个类
     */
    private RtcEngine mRtcEngine;
    /**
     * 有关媒体的回调以QHLiveCloudEngineEventHandler对象为准，该对象是Agora原生回调的集合
     */
    private QHLiveCloudEngineEventHandler mEngineEventHandler;
    /**
     * Agora原生回调
     */
    private static IRtcEngineEventHandler mRtcHandler;
    /**
     * Agora音视频外部预处理的实现类
     */
    private AudioVideoPreProcessing mPreProcessing;
    /**
     * 当前业务层所在房间号
     */
    private String mChannelName;
    /**
     * Role last passed to setClientRole, stored before the mapping of role 8 to 1 that
     * setClientRole applies for the engine.
     */
    private int mCurrRoleMode;
    /**
     * Local send and receive quality (this field and the next), updated by onNetworkQuality only
     * for the local user, meaning uid 0 or myUid; read by the stats conversion, the heartbeat and
     * the timed feedback.
     */
    private int mCurrTxQuality;
    private int mCurrRxQuality;
    /**
     * 当前是否使用外部视频渲染
     */
    private boolean mUseExternalRender = false;
    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 上一次一分钟心跳的时间
     */
    private long mLastHeartBeatTime = System.currentTimeMillis();

    /**
     * 缓存一分钟心跳远端流状态变化回调
     */
    private HashMap<Integer, Long> lastRemoteStatsMap = new HashMap<>();

    /**
     * Last stats forwarded to the handler by onRtcStats; onError hands it to onLeaveChannel for
     * error 18, so it is null if no stats have been forwarded yet.
     */
    private QHLiveCloudEngineEventHandler.RtcStats lastRtcStats;


    /**
     * 当前用户uid
     */
    private String myUid;
    /**
     * Send rates cached from onLocalVideoStats (video bitrate and frame rate) and onRtcStats
     * (audio bitrate), so the stats, heartbeat, feedback and leave reports can combine values the
     * engine delivers in separate callbacks.
     */
    private int mCurrSentFrameRate;
    private int mCurrSentAudioBitrate;
    private int mCurrSentBitrate;


    /**
     * Created and attached once, on the first setupLocalVideo with SDK beauty capture, then handed
     * to mBeautySurfaceView; detached in destroy.
     */
    private  QHLiveCloudVideoSourceForAgora liveCloudVideoSourceForAgora;
    private  QHHostinSurfaceView mBeautySurfaceView;

    /**
     * Snapshot taken from QHLiveCloudConfig in the constructor; its sid keys the stat reporter and
     * feedback and is closed in destroy.
     */
    private LiveCloudConfig liveCloudConfig;

    /**
     * True from onJoinChannelSuccess until onLeaveChannel or destroy; it makes joinChannel return
     * -2 and gates addMergeStreamToAgora and updateMixStreamConfig.
     */
    private AtomicBoolean mJoinChannelSuc = new AtomicBoolean(false);

    /**
     * Receiver for side info arriving as engine metadata; while it is null, received metadata is
     * dropped.
     */
    private  QHLiveCloudMediaSideCallback mediaSideCallback;

    // 上一次合图配置
    private QHMixStreamConfig mMixStreamConfig;
    /**
     * Last regions passed to updateMixStreamConfig; read by setLiveTranscodingToAgora and by every
     * combine-stream feedback.
     */
    private QHMixStreamRegion[] mMixStreamRegions;

    /**
     * Feedback sender built from sid and cid; set to null by destroy, and each use checks it
     * first.
     */
    QHLCHostInFeedback mFeedBack;

    /**
     * Stat reporter for numbered events; created in the constructor and never reassigned, so most
     * callers use it without a null check.
     */
    private QHLCNotifyStat notifyHostinStat;

    /**
     * Single-thread scheduler for the repeated onConnectionLost callbacks; non-null only while a
     * loss episode is active, which keeps autoCallbackOnConnectionLost from starting a second
     * task.
     */
    private ScheduledExecutorService mExecutorService = null;
    /**
     * Counts connection-lost callbacks in the current loss episode. It is reset on join, rejoin,
     * leaveChannel and destroy.
     */
    private AtomicInteger  mAutoOnConnectionLostTimes= new  AtomicInteger(0);
    /**
     * doOnConnectionLost posts only while the running count stays below this value, so at most 7
     * callbacks per episode reach the handler.
     */
    private final  int MAX_CALLBACK_CONNECTIONLOST_TIMES = 8;

    private AtomicBoolean mUseSetSurface = new AtomicBoolean(false);

    /**
     * Recomputed by each joinChannel with a non-empty channel: anchor when the channel equals the
     * stream SN, guest otherwise; sent with every status feedback.
     */
    private String mActualRoleMode = "anchor"; // 实际角色

    /**
     * Taken from cloud control in the constructor; any value below 1, including the default when
     * no control parses, becomes 10.
     */
    private int mFeedBackStatusInterval = 0; // 发送状态反馈时间间隔（秒）

    /**
     * True leaves merging to the live cloud and makes the Agora transcoding methods return early;
     * cloud control sets it to combinedTask == 1, so a parsed control with any other value turns
     * Agora merging on.
     */
    private boolean mUseLiveCloudCombineStream = true; // 默认不调用Agora合图

    /**
     * startFeedBackTime is reset on each join success and yields totalTime; lastFeedBackTime marks
     * the previous timed feedback and yields timeDuration.
     */
    private long startFeedBackTime = System.currentTimeMillis(); //开始时间
    private long lastFeedBackTime =  System.currentTimeMillis(); //上次反馈时间

    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true); //feedback是否结束，只有进入到channel之后才置为false

    /**
     * Receives the audio frame callback from setAudioFrameCallback; created together with
     * mPreProcessing in the constructor.
     */
    private StubStreamingClient mStreamingClient = null;

    /**
     * Runs addPublishStream every 60 s while in a channel; non-null from the first join success
     * until leaveChannel clears it.
     */
    private ScheduledExecutorService mAddPublishStreamExecutorService = null;

    // for 外部Surface渲染+美颜
    private boolean mEnableSDKBeautyCapture = false;

    /**
     * Only recorded by useHardwareEncoder and read through isSoftwareEncoder; it is not passed to
     * the engine in this class.
     */
    private boolean mRequestSoftwareEncoder = false;   // 是否请求软编，true:软编，false：硬编

    /**
     * FIFO of framed side-info packets: sendMediaSideInfo appends and the metadata observer
     * removes one packet per send slot.
     */
    private Vector vMediaSideInfo = new Vector();  //media side info 队列
    /**
     * Fixed 16-byte prefix written at the start of every packet by sendMediaSideInfo and skipped
     * by getContentFrom, which does not compare it.
     */
    private byte[] UUID2 = new byte[]{-6, 50, 84, 59, 53, 102, 71, -79, -72, 2, 39, -46, -113, 91, -116, -95};  // uuid 协议串


    /**
     * Prepares everything that needs no Context: the stat and feedback reporters keyed by the
     * current sid, and the feedback interval and merge mode from the cloud-control JSON. If that
     * JSON parses to null, the defaults stay: live-cloud merging and a 10 s interval.
     */
    private QHLiveCloudUseAgora(){
        liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        notifyHostinStat = new QHLCNotifyStat(liveCloudConfig.getSid());
        notifyHostinStat.setNativeVersion(RtcEngine.getSdkVersion());
        mLastHeartBeatTime = System.currentTimeMillis() - 60 * 1000; // 让首个统计回调即可触发心跳
        mFeedBack = new QHLCHostInFeedback(liveCloudConfig.getSid(), liveCloudConfig.getCid());
        SDKHostinCloudControl control = SDKHostinCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (control != null){
            mFeedBackStatusInterval = control.getStreamStatusInterval();
            mUseLiveCloudCombineStream = control.getCombinedTask() == 1;
        }
        if (mFeedBack != null){
            mFeedBack.setUseLiveCloudCombineStream(mUseLiveCloudCombineStream);
            mFeedBack.setNativeVersion(RtcEngine.getSdkVersion());
        }
        if (mFeedBackStatusInterval < 1){
            mFeedBackStatusInterval = 10;
        }
    }

    /**
     * Runs the private constructor first, then builds mRtcHandler before RtcEngine.create, which
     * takes it as its callback; side-info metadata is registered last because it needs the engine.
     */
    public QHLiveCloudUseAgora(Context context, String appId, boolean mUseExternalRender, QHLiveCloudEngineEventHandler eventHandler){
        this();
        initHandler(eventHandler);
        mContext = context;
        this.mUseExternalRender = mUseExternalRender;
        try {
            //参数1：上下文; 参数2：代表appID; 参数3：回调
            mRtcEngine = RtcEngine.create(mContext, appId, mRtcHandler);
        }catch (Exception e){
            // A creation failure is only printed; construction still finishes, leaving mRtcEngine
            // null so every guarded method returns its fallback value.
            e.printStackTrace();
        }

        Logger.i("LiveCloudHostIn", "LiveCloudHostIn, ian, do QHLiveCloudUseAgora()....");

        // 创建音视频外部预处理及推流客户端
        mPreProcessing = new AudioVideoPreProcessing();
        if (mPreProcessing != null){
            mStreamingClient = new StubStreamingClient();
            mPreProcessing.setStreamingClient(mStreamingClient);
        }else {
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn, ian, mPreProcessing is null....");
        }
        //开启与Web SDK的互通
        if (mRtcEngine != null) {
            mRtcEngine.enableWebSdkInteroperability(true);
        }

        openMediaSideInfo();
    }

    /**
     * Null if engine creation failed or after destroy.
     */
    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * 初始化Rtc Engine回调的handler{@link #mRtcHandler}
     * @param handler
     */
    private void initHandler(final QHLiveCloudEngineEventHandler handler){

        // The same handler is captured by the anonymous callback class and also kept in the field,
        // where doOnConnectionLost and the custom remote renderers use it.
        mEngineEventHandler = handler;

        //Agora原生回调，转发给业务层的handler
        mRtcHandler = new IRtcEngineEventHandler() {

            // Order matters: the join flag is set first because addMergeStreamToAgora returns -3
            // without it, any leftover loss task is cancelled (blocking until it stops), feedback
            // restarts, and the publish and mix setup run before the business handler hears of the
            // join on the UI thread.
            public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onJoinChannelSuccess, uid: " + uid + ", streamID: " + QHLiveCloudConfig.getInstance().getSN()+ ",channel:" + channel + ", elapsed: " + elapsed + " object: " + QHLiveCloudUseAgora.this);
                mJoinChannelSuc.set(true);
                cancelCallbackOnConnectionLost();
                // totalTime in later feedback counts from this moment, not from construction.
                startFeedBackTime = System.currentTimeMillis();
                mFeedBackOver.set(false);
                autoAddPublishStream();  // 开启自动添加推流地址任务，当前间隔为1分钟
                setLiveTranscodingToAgora();  //推流地址合图配置
                addMergeStreamToAgora(); // 合图推流地址
                if (mFeedBack != null){
                    // The first status feedback of the session carries no params; the
                    // combine-stream join event uses the current mix config and regions, which may
                    // still be null.
                    mFeedBack.notifyFeedback(null,mActualRoleMode,mChannelName, QHLiveCloudConfig.getInstance().getSN(),false,0,"-1");
                    mFeedBack.sendCombineStreamFeedback(mMixStreamConfig,mMixStreamRegions,true,false,0);  //进入房间事件
                }

                final String strUid = String.valueOf(uid);
                HashMap params = new HashMap();
                params.put("channel",channel);
                params.put("uid",strUid);
                params.put("elapsed",elapsed);
                params.put("rejoin",false);
                // Event 302 is shared by join, rejoin and the join errors in onError; the rejoin
                // flag and the error code tell them apart.
                notifyHostinStat.notifyStat(302,0,params);

                if (handler != null){
                    GPThreadTools.runOnUiThread(new Runnable() {
                        public void run() {
                            handler.onJoinChannelSuccess(channel, strUid, elapsed);
                        }
                    });
                }
            }

            // Rejoin only cancels the loss task and reports; it neither restarts feedback nor
            // touches publish URLs, since the publish task from the first join success is still
            // scheduled.
            public void onRejoinChannelSuccess(final String channel, final int uid, int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRejoinChannelSuccess, uid: " + uid + ", streamID: " + QHLiveCloudConfig.getInstance().getSN()+ ",channel:" + channel + ", elapsed: " + elapsed );
                cancelCallbackOnConnectionLost();
                final String strUid = String.valueOf(uid);
                HashMap params = new HashMap();
                params.put("channel",channel);
                params.put("uid",strUid);
                params.put("elapsed",elapsed);
                params.put("rejoin",true);
                notifyHostinStat.notifyStat(302,0,params);
                if(handler != null){
                    GPThreadTools.runOnUiThread(new Runnable() {
                        public void run() {
                            handler.onRejoinChannelSuccess(channel, strUid, elapsed);
                        }
                    });
                }
            }

            // Warnings are forwarded on the engine callback thread without a stat.
            public void onWarning(int warn) {
                if (handler != null){
                    handler.onWarning(warn);
                }
            }

            // Every error reaches handler.onError, with errType 3601 for codes 17, 101 and 102 and
            // 3602 for all others; what differs per code is the stat event sent first.
            public void onError(int err) {

                int errType = 3602;
                switch (err){
                    case 17:
                    case 101:
                    case 102:
                        errType = 3601;
                        HashMap params = new HashMap();
                        params.put("channel",mChannelName);
                        params.put("uid",myUid);
                        params.put("elapsed",-1);
                        params.put("rejoin",false);
                        notifyHostinStat.notifyStat(302,err,params);
                        break;
                    case 18:
                        // Error 18 also calls the handler's onLeaveChannel with the cached
                        // lastRtcStats, which may be null.
                        notifyHostinStat.notifyStat(306,err, new HashMap(){{put("channel",mChannelName);}});
                        if (handler != null){
                            handler.onLeaveChannel(lastRtcStats);
                        }
                        break;
                    default:
                        notifyHostinStat.notifyStat(306,err, new HashMap(){{put("channel",mChannelName);}});
                        break;
                }
                HostinLogger.e("LiveCloudHostIn","LiveCloudHostIn,onError, errType: " + errType + ", errCode: " + err + ",channel:" + mChannelName);

                if (handler != null){
                    handler.onError(errType, err);
                }
            }

            // Camera-ready and video-stopped go to the UI thread, and the handler null check runs
            // there.
            public void onCameraReady() {
                GPThreadTools.runOnUiThread(new Runnable() {
                    public void run() {
                        if (handler != null){
                            handler.onCameraReady();
                        }
                    }
                });

            }

            public void onVideoStopped() {
                GPThreadTools.runOnUiThread(new Runnable() {
                    public void run() {
                        if (handler != null){
                            handler.onVideoStopped();
                        }
                    }
                });

            }

            // Audio quality is logged and forwarded directly, with the uid as a string.
            public void onAudioQuality(int uid, int quality, short delay, short lost) {
                HostinLogger.i("LiveCloudHostIn","LiveCloudHostIn: onAudioQuality, uid:" + uid + ",quality:" + quality + ",delay:" + delay + ",lost:" + lost);
                if (handler != null){
                    handler.onAudioQuality(String.valueOf(uid),quality,delay,lost);
                }
            }

            // Clears the join flag and sends the leave feedback, which also ends timed feedback,
            // before anything else; stat 305 and the business callback both need non-null stats,
            // so a null stats object still ends the session but tells the handler nothing.
            public void onLeaveChannel(RtcStats stats) {
                if (stats != null) {
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onLeaveChannel, channel: " + mChannelName
                            + ", totalDuration: " + stats.totalDuration + ", txBytes:" + stats.txBytes + ",rxBytes:" + stats.rxBytes
                            + ",txKBitRate:" + stats.txKBitRate + ",rxKBitRate:" + stats.rxKBitRate + ",txAudioKBitRate:" + stats.txAudioKBitRate + ",rxAudioKBitRate:" + stats.rxAudioKBitRate
                            + ",txVideoKBitRate:" + stats.txVideoKBitRate + ",rxVideoKBitRate:" + stats.rxVideoKBitRate + ",txPacketLossRate:" + stats.txPacketLossRate + ",rxPacketLossRate:" + stats.rxPacketLossRate
                            + ",cpuTotalUsage:" + stats.cpuTotalUsage + ",cpuAppUsage:" + stats.cpuAppUsage + " object : " + QHLiveCloudUseAgora.this);
                }

                mJoinChannelSuc.set(false);
                //发送离开房间feedback
                feebackForLeaveChannel(stats);

                if (stats != null){
                    HashMap params = new HashMap();
                    params.put("channel",mChannelName);
                    params.put("totalDuration",stats.totalDuration);
                    params.put("txBytes",stats.txBytes);
                    params.put("rxBytes",stats.rxBytes);
                    params.put("txKBitRate",stats.txKBitRate);
                    params.put("rxKBitRate",stats.rxKBitRate);
                    params.put("txAudioKBitRate",stats.txAudioKBitRate);
                    params.put("rxAudioKBitRate",stats.rxAudioKBitRate);
                    params.put("txVideoKBitRate",stats.txVideoKBitRate);
                    params.put("rxVideoKBitRate",stats.rxVideoKBitRate);
                    params.put("cpuTotalUsage",stats.cpuTotalUsage);
                    params.put("cpuAppUsage",stats.cpuAppUsage);
                    notifyHostinStat.notifyStat(305,0,params);
                }
                if (handler != null && stats != null){

                    // The converted stats carry the last cached frame rate and send quality, not
                    // values from this callback.
                    handler.onLeaveChannel(new QHLiveCloudEngineEventHandler.RtcStats(stats.totalDuration, stats.txBytes, stats.rxBytes, stats.txKBitRate, stats.rxKBitRate, stats.txAudioKBitRate, stats.rxAudioKBitRate,
                                                stats.txVideoKBitRate, stats.rxVideoKBitRate, stats.txPacketLossRate, stats.rxPacketLossRate, stats.users, stats.cpuTotalUsage, stats.cpuAppUsage, mCurrSentFrameRate, mCurrTxQuality));
                }
            }

            // Each engine stats report drives three things: forwarding to the handler and caching
            // for error 18, the timed feedback check, and heartbeat stat 303 at most once a
            // minute.
            @Override
            public void onRtcStats(RtcStats stats) {
                if (stats == null){
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onRtcStatus error, stats is null!!");
                    return;
                }
                if (handler != null){
                    QHLiveCloudEngineEventHandler.RtcStats rtcStats = new QHLiveCloudEngineEventHandler.RtcStats(stats.totalDuration, stats.txBytes, stats.rxBytes, stats.txKBitRate, stats.rxKBitRate, stats.txAudioKBitRate, stats.rxAudioKBitRate,
                            stats.txVideoKBitRate, stats.rxVideoKBitRate, stats.txPacketLossRate, stats.rxPacketLossRate, stats.users, stats.cpuTotalUsage, stats.cpuAppUsage, mCurrSentFrameRate, mCurrTxQuality);

                    handler.onRtcStats(rtcStats);
                    lastRtcStats = rtcStats;

                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRtcStats, " + rtcStats.toString());
                }

                //缓存
                mCurrSentAudioBitrate = stats.txAudioKBitRate;

                //反馈
                feedbackForRtcStats();
                // 保留了1分钟心跳
                if (System.currentTimeMillis() - mLastHeartBeatTime > 60 * 1000){
                    // The window restarts when the heartbeat is sent, so with reports every 2 s a
                    // heartbeat goes out on the first report past each 60 s; since the constructor
                    // back-dates the last time by exactly 60 s, the first report sends one at
                    // once.
                    mLastHeartBeatTime = System.currentTimeMillis();
                    String sn = QHLiveCloudConfig.getInstance().getSN();
                    HashMap params = new HashMap();
                    params.put("channel",mChannelName);
                    params.put("totalDuration",stats.totalDuration);
                    params.put("txBytes",stats.txBytes);
                    params.put("rxBytes",stats.rxBytes);
                    params.put("txKBitRate",stats.txKBitRate);
                    params.put("rxKBitRate",stats.rxKBitRate);
                    params.put("txAudioKBitRate",stats.txAudioKBitRate);
                    params.put("rxAudioKBitRate",stats.rxAudioKBitRate);
                    params.put("txVideoKBitRate",stats.txVideoKBitRate);
                    params.put("rxVideoKBitRate",stats.rxVideoKBitRate);
                    params.put("txPacketLossRate",stats.txPacketLossRate);
                    params.put("rxPacketLossRate",stats.rxPacketLossRate);
                    params.put("cpuTotalUsage",stats.cpuTotalUsage);
                    params.put("cpuAppUsage",stats.cpuAppUsage);
                    params.put("sentBitrate",mCurrSentBitrate);
                    params.put("sentFrameRate",mCurrSentFrameRate);
                    params.put("txQuality",mCurrTxQuality);
                    params.put("rxQuality",mCurrRxQuality);
                    params.put("streamId", sn);
                    notifyHostinStat.notifyStat(303,0,params);
                }

            }

            // A speaker uid of 0 is replaced by myUid, the same treatment onNetworkQuality gives
            // uid 0; the converted array keeps the engine's order.
            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {

                StringBuffer volumeInfo = new StringBuffer();
                QHLiveCloudEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos = new QHLiveCloudEngineEventHandler.AudioVolumeInfo[speakers.length];
                for (int i = 0; i < speakers.length; i++ ){
                    String strUid = String.valueOf(speakers[i].uid);
                    if (speakers[i].uid == 0){
                        strUid = myUid;
                    }
                    audioVolumeInfos[i] = new QHLiveCloudEngineEventHandler.AudioVolumeInfo(strUid, speakers[i].volume);
                    volumeInfo.append(" " + strUid + ":");
                    volumeInfo.append(speakers[i].volume);
                }

                if (handler != null){
                    handler.onAudioVolumeIndication(audioVolumeInfos,totalVolume);
                }
            }

            // The local user is recognised by uid 0 or by matching myUid; only then are the cached
            // send and receive qualities updated, and the handler sees myUid instead of the raw
            // number.
            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality){

                String s = String.valueOf(uid);
                if (uid == 0 || !TextUtils.isEmpty(s) && s.equals(myUid)){
                    s = myUid;
                    mCurrTxQuality = txQuality;
                    mCurrRxQuality = rxQuality;
                }
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onNetworkQuality, uid:" +uid + ",txQuality:" + txQuality + ",rxQuality:" + rxQuality);
                if (handler != null){
                    handler.onNetworkQuality(s,txQuality,rxQuality);
                }
            }

            // Unlike onUserOffline, user-joined is delivered on the engine callback thread, and
            // nothing is logged when no handler is set.
            public void onUserJoined(final int uid, final int elapsed) {
                if (handler != null){
                    final String s = String.valueOf(uid);
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onUserJoined, channel: " + mChannelName + ",uid: " + uid + ",elapsed: " + elapsed);
                    handler.onUserJoined(s,elapsed);
                }
            }

            // Offline is logged on the callback thread and delivered on the UI thread.
            @Override
            public void onUserOffline(final int uid, final int reason) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onUserOffline, channel: " + mChannelName + ",uid: " + uid + ",reason: " + reason);
                final String s = String.valueOf(uid);
                GPThreadTools.runOnUiThread(new Runnable() {
                    public void run() {
                        if (handler != null) {
                            handler.onUserOffline(s, reason);
                        }
                    }
                });
            }

            // Mute and enable-video changes are logged and forwarded synchronously, with the uid
            // as a string.
            @Override
            public void onUserMuteAudio(int uid, boolean muted){
                HostinLogger.i("LiveCloudHostIn","LiveCloudHostIn: onUserMuteAudio,uid:" + uid + ",muted:" + muted);
                String s = String.valueOf(uid);
                if (handler != null){
                    handler.onUserMuteAudio(s,muted);
                }
            }
            @Override
            public void onUserMuteVideo(int uid, boolean muted) {
                HostinLogger.i("LiveCloudHostIn","LiveCloudHostIn: onUserMuteVideo,uid:" + uid + ",muted:" + muted);
                String s = String.valueOf(uid);
                if (handler != null){
                    handler.onUserMuteVideo(s,muted);
                }
            }

            public void onUserEnableVideo(int uid, boolean enabled) {
                HostinLogger.i("LiveCloudHostIn","LiveCloudHostIn: onUserEnableVideo,uid:" + uid + ",enabled:" + enabled);
                String s = String.valueOf(uid);
                if (handler != null){
                    handler.onUserEnableVideo(s,enabled);
                }
            }

            // Each remote uid gets its own one-minute stat 313: an unseen uid defaults to 61 s ago
            // so its first report is sent at once, and afterwards the map holds the last send time
            // per uid. streamId and rxQuality are sent as -1.
            public void onRemoteVideoStats(RemoteVideoStats stats) {
                if (stats == null){
                    return;
                }
                String uid = String.valueOf(stats.uid);

                if (handler != null){
                    QHLiveCloudEngineEventHandler.RemoteVideoStats remoteStats = new QHLiveCloudEngineEventHandler.RemoteVideoStats(uid, stats.delay, stats.width, stats.height, stats.receivedBitrate, stats.decoderOutputFrameRate, stats.rxStreamType, -1);
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRemoteVideoStats, channel: " + mChannelName + remoteStats.toString());
                    handler.onRemoteVideoStats(remoteStats);
                }
                // 保留1分钟心跳
                long lastTime = System.currentTimeMillis() - 61 * 1000;
                if (lastRemoteStatsMap.containsKey(stats.uid)){
                    lastTime = lastRemoteStatsMap.get(stats.uid);
                }
                if (System.currentTimeMillis() - lastTime > 60 * 1000){
                    lastRemoteStatsMap.put(stats.uid,System.currentTimeMillis());
                    HashMap params = new HashMap();
                    params.put("channel",mChannelName);
                    params.put("uid",uid);
                    params.put("delay",stats.delay);
                    params.put("width",stats.width);
                    params.put("height",stats.height);
                    params.put("receivedBitrate",stats.receivedBitrate);
                    params.put("videoFPS",stats.decoderOutputFrameRate);
                    params.put("rxStreamType",stats.rxStreamType);
                    params.put("streamId",-1);  // -1表示未知
                    params.put("rxQuality",-1);   // -1表示未知
                    notifyHostinStat.notifyStat(313,0,params);
                }
            }

            // Caches send bitrate and frame rate before forwarding; these cached values feed
            // onRtcStats, the heartbeat, timed feedback and onLeaveChannel. The third value given
            // to the handler is always 0.0.
            public void onLocalVideoStats(LocalVideoStats stats) {
                if (stats == null){
                    return;
                }
                mCurrSentBitrate = stats.sentBitrate;
                mCurrSentFrameRate = stats.sentFrameRate;

                if (handler != null) {
                    QHLiveCloudEngineEventHandler.LocalVideoStats localStats = new QHLiveCloudEngineEventHandler.LocalVideoStats(stats.sentBitrate, stats.sentFrameRate, 0.0f);
                    handler.onLocalVideoStats(localStats);
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onLocalVideoStats, channel: " + mChannelName + localStats.toString());
                }
            }

            // The first remote frame is reported as stat 311 at once and reaches the handler on
            // the UI thread.
            @Override
            public void onFirstRemoteVideoFrame(final int uid, final int width, final int height, final int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstRemoteVideoFrame, channel: " + mChannelName + ",uid:" +uid + ",width:" + width + ",height:" + height + ",elapsed:" + elapsed);
                final String strUid = String.valueOf(uid);

                HashMap params = new HashMap();
                params.put("channel",mChannelName);
                params.put("uid",strUid);
                params.put("width",width);
                params.put("height",height);
                params.put("elapsed",elapsed);
                params.put("streamId",-1); //streamId未知传-1
                notifyHostinStat.notifyStat(311,0,params);
                GPThreadTools.runOnUiThread(new Runnable() {
                    public void run() {
                        if (handler != null){
                            handler.onFirstRemoteVideoFrame(strUid,width,height,elapsed);
                        }
                    }
                });

            }

            // The first local frame goes only to the handler, on the UI thread.
            public void onFirstLocalVideoFrame(final int width, final int height, int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstLocalVideoFrame, width: " + width + ",height:" + height + ",elapsed: " + elapsed);
                GPThreadTools.runOnUiThread(new Runnable() {
                    public void run() {
                        if (handler != null){
                            handler.onFirstLocalVideoFrame(width,height,elapsed);
                        }
                    }
                });

            }

            // The first decoded remote frame goes only to the handler, on the UI thread, with no
            // stat.
            @Override
            public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed){
                HostinLogger.i("LiveCloudHostIn","LiveCloudHostIn: onFirstRemoteVideoDecoded, uid: " + uid + ",w:" + width + ",h:" + height + ",elapsed:" + elapsed);
                final String strUid = String.valueOf(uid);

                GPThreadTools.runOnUiThread(new Runnable() {
                    public void run() {
                        if (handler != null){
                            handler.onFirstRemoteVideoDecoded(strUid,width,height,elapsed);
                        }
                    }
                });
            }

            // Reports stat 307, counts this loss as the first handler callback of the episode,
            // then starts the repeat task; another engine loss before recovery adds to the same
            // count without starting a second task.
            public void onConnectionLost() {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onConnectionLost()... channel: " + mChannelName);

                HashMap params = new HashMap();
                params.put("channel",mChannelName);
                String sn = QHLiveCloudConfig.getInstance().getSN();
                // An empty or null SN is reported as -1.
                params.put("streamId",TextUtils.isEmpty(sn) ? "-1" : sn);

                notifyHostinStat.notifyStat(307,0,params);

                doOnConnectionLost(false);
                autoCallbackOnConnectionLost();
            }

            // Interruption gets its own stat 308 and a direct handler call, but none of the repeat
            // logic used for loss.
            @Override
            public void onConnectionInterrupted(){
                HostinLogger.i("LiveCloudHostIn","LiveCloudHostIn: onConnectionInterrupted(), channel: " + mChannelName);

                HashMap params = new HashMap();
                params.put("channel",mChannelName);
                String sn = QHLiveCloudConfig.getInstance().getSN();
                params.put("streamId",TextUtils.isEmpty(sn) ? "-1" : sn);

                notifyHostinStat.notifyStat(308,0,params);

                if (handler != null){
                    handler.onConnectionInterrupted();
                }
            }

            // The engine's error code becomes the stat's error argument, with url and state in the
            // params.
            @Override
            public void onRtmpStreamingStateChanged(String url, int state, int errCode) {

                HashMap params = new HashMap();
                params.put("channel",mChannelName);
                String sn = QHLiveCloudConfig.getInstance().getSN();
                params.put("streamId",TextUtils.isEmpty(sn) ? "-1" : sn);
                params.put("url",url);
                params.put("state",state);
                notifyHostinStat.notifyStat(315,errCode,params);
                HostinLogger.i("LiveCloudHostIn","LiveCloudHostIn: onRtmpStreamingStateChanged(), channel: " + mChannelName + ",url:" + url + "， state: " + state + ", errCode:" + errCode);

                if (handler != null){
                    handler.onRtmpStreamingStateChanged(url,state,errCode);
                }
            }

            // Forwarded on the engine callback thread.
            @Override
            public void onAudioMixingFinished() {
                if (handler != null){
                    handler.onAudioMixingFinished();
                }
            }

        };
    }

    /**
     * Hooks side info into the engine's metadata channel: outgoing packets come from
     * vMediaSideInfo, and incoming ones are unframed by getContentFrom before reaching
     * mediaSideCallback. Nothing is registered when the engine is null.
     */
    private void openMediaSideInfo() {

        if (mRtcEngine != null) {
            mRtcEngine.registerMediaMetadataObserver(new IMetadataObserver() {

                @Override
                public byte[] onReadyToSendMetadata(long timeStampMs) {

                    // Each send slot takes at most one queued packet; an empty queue or an empty
                    // head yields an empty array, and an empty head is removed rather than kept.
                    if (vMediaSideInfo != null && vMediaSideInfo.size() > 0) {
                        byte[] b = (byte[]) vMediaSideInfo.elementAt(0);
                        vMediaSideInfo.removeElementAt(0);

                        if (b != null && b.length > 0) {
                            return b;
                        }
                    }
                    return new byte[0];
                }

                @Override
                public void onMetadataReceived(byte[] buffer, int uid, long timeStampMs) {

                    if (mediaSideCallback != null) {

                        String strUid = String.valueOf(uid);

                        // Only the framing is stripped; the prefix and type byte are assumed, not
                        // checked.
                        byte[] conten = getContentFrom(buffer);

                        mediaSideCallback.onRecvMediaSideInfo(strUid, conten, timeStampMs);
                    }
                }

                @Override
                public int getMaxMetadataSize() {
                    // Size limit the engine is told for each metadata packet.
                    return 1024;
                }
            }, 0);
        }
    }

    /**
     * 去掉uuid、类型字节和长度字节，取出media side info内容
     */
    private byte[] getContentFrom(byte[] b){
        // Skips the 16-byte prefix and the type byte (xLen = 17), then the length bytes written by
        // sendMediaSideInfo: each 0xFF byte plus the first byte that is not 0xFF. For a 300-byte
        // payload the length bytes are 0xFF, 45, so dataOffset is 2 and content is 319 - 17 - 2 =
        // 300 bytes.
        int xLen = UUID2.length + 1;

        // Null input or anything shorter than prefix plus type byte yields an empty array.
        if (b == null || b.length < xLen) {
            return new byte[0];
        }

        int dataOffset = 0;
        for (int i = xLen; i < b.length; i++) {
            // For exactly 255 bytes the sender writes 0xFF then 0x00, so the loop stops on the
            // 0x00 with dataOffset 2. If every byte after the header is 0xFF, all are counted and
            // the content is empty.
            if (b[i] != (byte) 255) {
                dataOffset++;
                break;
            }
            dataOffset++;
        }
        byte[] content = new byte[b.length - xLen - dataOffset];
        System.arraycopy(b, xLen + dataOffset, content, 0, b.length - xLen - dataOffset);
        return content;
    }

    /**
     * @title: 定时反馈，按mFeedBackStatusInterval控制反馈频率
     **/
    private void feedbackForRtcStats(){
        // Runs on every onRtcStats but acts only when more than mFeedBackStatusInterval seconds
        // have passed since the last timed feedback. With the default 10 and reports every 2 s, a
        // report 10 000 ms after the last send is not enough; the one at 12 s is the first to
        // pass.
        long timeDuration = System.currentTimeMillis() - lastFeedBackTime;

        if (timeDuration > mFeedBackStatusInterval*1000){

            if (mFeedBack != null && !mFeedBackOver.get()){
                mFeedBack.sendCombineStreamFeedback(mMixStreamConfig,mMixStreamRegions,false,false,0);  //进入房间，中间事件
            }

            // The clock is reset even while mFeedBackOver is set, so the interval keeps running
            // outside a session.
            lastFeedBackTime = System.currentTimeMillis();
            long totalTime = System.currentTimeMillis() - startFeedBackTime;

            HashMap params = new HashMap();
            JSONObject obj = new JSONObject();
            try {
                // rtc_ctx describes the publish targets: mode 3 with the mix address and canvas
                // size when a mix address is configured, mode 1 otherwise; a JSON failure keeps
                // whatever keys were already put.
                obj.put("dst",QHLiveCloudConfig.getInstance().getMainAddr());
                String mix_dst = null;
                int out_width = 0;
                int out_height = 0;
                if(mMixStreamConfig != null) {
                    mix_dst = mMixStreamConfig.getMixStreamAddr();  //合图地址
                    out_width = mMixStreamConfig.getCanvasWidth();  //宽
                    out_height = mMixStreamConfig.getCanvasHeight();    //高
                }
                if (!TextUtils.isEmpty(mix_dst)){
                    obj.put("mode",3);
                    obj.put("mix_dst",mix_dst);
                    obj.put("out_width",out_width);
                    obj.put("out_height",out_height);
                }else {
                    obj.put("mode",1);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            String rtc_ctx = obj.toString();
            params.put("sendQuality",mCurrTxQuality);
            params.put("sendBitrate",mCurrSentBitrate);  //发送视频码率
            params.put("sendFps",mCurrSentFrameRate);  //发送视频帧率
            params.put("sendAudioBitRate",mCurrSentAudioBitrate);
            params.put("totalTime",totalTime);
            params.put("timeDuration",timeDuration);
            params.put("rtc_ctx",rtc_ctx);

            // Both the combine-stream and the status feedback go out only between join success and
            // the leave feedback.
            if (mFeedBack != null && !mFeedBackOver.get()){
                mFeedBack.notifyFeedback(params,mActualRoleMode,mChannelName,QHLiveCloudConfig.getInstance().getSN(),false,0,"-1"); //反馈
            }
        }
    }

    /**
     * Sends the leave status and combine-stream feedback, then sets mFeedBackOver so
     * feedbackForRtcStats sends nothing more; when stats is null, the two bitrate keys are left
     * out.
     */
    private void feebackForLeaveChannel(IRtcEngineEventHandler.RtcStats stats){

        HashMap params = new HashMap();

        long totalTime = System.currentTimeMillis() - startFeedBackTime;
        long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
        params.put("totalTime",totalTime);
        params.put("timeDuration",timeDuration);
        params.put("sendQuality",mCurrTxQuality);

        if (stats != null) {
            params.put("sendBitrate", stats.txKBitRate);
        }
        params.put("sendFps",mCurrSentFrameRate);
        if (stats != null) {
            params.put("sendAudioBitRate",stats.txAudioKBitRate);
        }

        if (mFeedBack != null){
            //退房间事件
            mFeedBack.notifyFeedback(params,mActualRoleMode,mChannelName,QHLiveCloudConfig.getInstance().getSN(),true,0,"-1");
            mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions,false,true,0);  //离开房间事件
            mFeedBackOver.set(true);
        }
    }

    /**
     * Stores the config and tries to add the mix publish URL; the layout itself is pushed only at
     * join success and by updateMixStreamConfig. Returns 0 whatever addMergeStreamToAgora
     * returned.
     */
    @Override
    public int setMixStreamInfo(QHMixStreamConfig mixStreamConfig){
        mMixStreamConfig = mixStreamConfig;
        addMergeStreamToAgora();
        return 0;
    }
    /**
     * @title: 定时添加推流地址任务开启，当前时间间隔为60s
     **/
    private void autoAddPublishStream(){

        // 定时添加推流地址
        if (mAddPublishStreamExecutorService == null){
            // Runs from onJoinChannelSuccess, so a later join success while the task exists keeps
            // the existing task.
            if (mAddPublishStreamExecutorService == null){
                // First run 1 s after the join, then every 60 s, re-adding the main address
                // without transcoding each time.
                mAddPublishStreamExecutorService = Executors.newScheduledThreadPool(1);
                //参数1：执行接口；参数2:执行的初始化时间；参数3:执行的任务间隔；参数4：执行间隔的单位时间
                mAddPublishStreamExecutorService.scheduleAtFixedRate(new Runnable() {
                    public void run() {
                        addPublishStream();
                    }
                },1,60,TimeUnit.SECONDS);
            }
        }
    }


    /**
     * shutdown stops further runs, and the effectively unbounded wait blocks leaveChannel until a
     * running addPublishStream returns; clearing the field lets the next join success start a new
     * task.
     */
    private void removeAutoAddPublishStreamTask(){
        if(mAddPublishStreamExecutorService != null){
            mAddPublishStreamExecutorService.shutdown();
            try {
                mAddPublishStreamExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e){
                e.printStackTrace();
            }
            mAddPublishStreamExecutorService = null;
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, removeAutoAddPublishStreamTask success!! ");
        }
    }

    /**
     * 添加主推流地址到媒体服务器（不转码）
     **/
    private void addPublishStream(){
        // Reads the main address afresh on each call, so a changed address is used at the next
        // tick; an empty address is skipped.
        String addUrl =  QHLiveCloudConfig.getInstance().getMainAddr();
        if (mRtcEngine != null && !TextUtils.isEmpty(addUrl)){
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, addPublishStreamUrl: " + addUrl + ", transcodingEnabled: false");
            mRtcEngine.addPublishStreamUrl(addUrl, false); //添加推送地址
        }

    }
    /**
     * 删除推流地址
     **/
    private void removePublishStream(){
        // Uses the current main address; nothing happens when it is empty or the engine is gone.
        String removeUrl = QHLiveCloudConfig.getInstance().getMainAddr();
        if (mRtcEngine != null && !TextUtils.isEmpty(removeUrl)){
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, removePublishStreamUrl: " + removeUrl);
            mRtcEngine.removePublishStreamUrl(removeUrl);
        }
    }

    /** Agora合图逻辑，默认直接调用直播云合图功能 **/
    private int addMergeStreamToAgora(){
        // Returns -1 when live-cloud merging is on, -2 without a mix config, -3 before join
        // success, then the engine result, or -1 if the engine or mix address is missing.
        if (mUseLiveCloudCombineStream){   // 默认：直接调用直播云合图功能
            return -1;
        }

        if (mMixStreamConfig == null){
            return -2;
        }

        if (!mJoinChannelSuc.get()){
            return -3;
        }

        String mixStreamAddr = mMixStreamConfig.getMixStreamAddr();

        int result = -1;
        if (mRtcEngine != null && !TextUtils.isEmpty(mixStreamAddr)){
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, addPublishStreamUrl: " + mixStreamAddr + ",transcodingEnabled: true");
            result = mRtcEngine.addPublishStreamUrl(mixStreamAddr, true);
        }
        HostinLogger.i("LiveCloudHostIn", "addPublishStreamUrl: " + mixStreamAddr + ", result : " + result);
        return result;
    }

    /**
     * 从媒体服务器删除合流推流地址
     **/
    private void removeMergeStreamForAgora(){
        // Same conditions as the add except the join check, so leaveChannel removes the mix URL
        // whether or not the join flag is still set.
        if (mUseLiveCloudCombineStream){
            return;
        }

        if (mMixStreamConfig == null){
            return;
        }

        String mixStreamAddr = mMixStreamConfig.getMixStreamAddr();
        if (mRtcEngine != null && !TextUtils.isEmpty(mixStreamAddr)){
            mRtcEngine.removePublishStreamUrl(mixStreamAddr);
        }
    }

    /**
     * 合图布局到媒体服务器, Agora合图逻辑，默认直接调用直播云合图功能
     **/
    private int setLiveTranscodingToAgora() {

        // Builds one LiveTranscoding from the stored config and regions and hands it to the
        // engine; without regions the canvas carries no users.
        if (mUseLiveCloudCombineStream){
            return -1;
        }

        if (mMixStreamConfig == null){
            return -1;
        }

        LiveTranscoding live = new LiveTranscoding();
        live.width = mMixStreamConfig.getCanvasWidth();    //视频宽度，像素
        live.height = mMixStreamConfig.getCanvasHeight();   //视频高度，像素
        live.videoBitrate = mMixStreamConfig.getVideoBitrate();     // 视频码率
        live.videoFramerate = mMixStreamConfig.getVideoFps();      //视频帧率
        // GOP in frames is the I-frame interval times fps; for example an interval of 2 at 15 fps
        // gives 30.
        live.videoGop = mMixStreamConfig.getIframeInterval() * mMixStreamConfig.getVideoFps();      //关键帧间隔，单位帧
        // Only 48000 and 32000 have their own mapping; any other rate, 0 included, becomes 44100.
        if(mMixStreamConfig.getAudioSampleRate() == 48000){
            live.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_48000;
        }else if(mMixStreamConfig.getAudioSampleRate() == 32000){
            live.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_32000;
        }else{
            live.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100;
        }
        live.audioBitrate = mMixStreamConfig.getAudioBitrate();
        live.audioChannels = mMixStreamConfig.getAudioNumsChannel();
        live.backgroundColor = getMergeStreamBackgroundColor(); //视频背景色

        if (mMixStreamRegions != null && mMixStreamRegions.length > 0) {
            for (QHMixStreamRegion region : mMixStreamRegions) {
                LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();

                // A non-numeric region userID becomes uid 0 through strUid2int.
                user.uid = strUid2int(region.userID);  //合图用户UserId
                user.x = region.x;  //视频源左上角相对于canvas的x坐标
                user.y = region.y;  //视频源左上角相对于canvas的y坐标
                user.width = region.width;  //视频源图片的宽度
                user.height = region.height;    //视频源图片的高度
                // Layers are shifted up by one, so region zOrder 0 is sent as 1.
                user.zOrder = region.zOrder + 1;  //视频源图片的层级
                user.alpha = (float)region.alpha;
                // 有效透明度[0,1] 0.0表示透明, 1.0表示不透明
                live.addUser(user);
            }
        }

        if (mRtcEngine != null){
            return mRtcEngine.setLiveTranscoding(live);
        }else {
            return -1;
        }
    }

    /**
     * 返回合图整体背景色
     **/
    private int getMergeStreamBackgroundColor(){
        // Parses the config's colour as hex after one leading #: "#FF8800" gives 0xFF8800 =
        // 16746496. A null or empty string, non-hex text or a value above 7FFFFFFF fails to parse
        // and gives 0.
        if (mMixStreamConfig == null){
            return 0;
        }
        String bkg = mMixStreamConfig.getBackgroundColor();
        if (!TextUtils.isEmpty(bkg) && bkg.startsWith("#")){
            bkg = bkg.substring(1,bkg.length()); // 去掉#号
        }
        int result = 0;
        try{
            result = Integer.parseInt(bkg, 16);
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores the channel and uid before parsing, so a non-numeric uid returns -101 with both
     * already updated. The -2 guard reads mJoinChannelSuc, which only onJoinChannelSuccess sets,
     * so it blocks a join only after the engine has confirmed the earlier one.
     */
    @Override
    public synchronized int joinChannel(String channelName, String optionalInfo, String optionalUid, int streamId) {

        // The token comes from the shared config, not from the caller.
        String token = QHLiveCloudConfig.getInstance().getToken();
        mChannelName = channelName;//房间号
        myUid = optionalUid;
        //Join a channel, where all users share the same room name.
        int uid = 0;
        try{
            uid = Integer.parseInt(optionalUid);
        }catch(Exception e){
            e.printStackTrace();
            HostinLogger.e("LiveCloudHostIn","LiveCloudHostIn, joinChannel failed, uid transform to int failed, use Agora!");
            return -101;
        }
        if (mJoinChannelSuc.get()){
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, call joinChannel, but mJoinChannelSuc is TRUE, return!!");
            return -2;
        }

        String rtmpAddress = QHLiveCloudConfig.getInstance().getMainAddr();  //推流地址
        int loginResult = -1;
        // The audio codec and video payload parameters are applied before every engine join, and
        // they bypass setParameters, so they are not logged.
        if (mRtcEngine != null) {
            //设置音频编码格式
            mRtcEngine.setParameters("{\"che.audio.specify.codec\":\"AACLC\"}");
            //设置视频最大负载
            mRtcEngine.setParameters("{\"che.video.maxVideoPayload\":1200}");
            //参数1：Token；参数2:直播间ID; 参数3:额外信息；参数4：本地用户uid
            loginResult = mRtcEngine.joinChannel(token, channelName, optionalInfo, uid);//返回值，0：成功，其他失败
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel(), uid: " + optionalUid + ", channelName: " + channelName + "， loginResult: " + loginResult + " object: " + QHLiveCloudUseAgora.this);
        final String sn = QHLiveCloudConfig.getInstance().getSN();
        String rtcIsp = QHLiveCloudConfig.getInstance().getIsp();
        String accessKey = QHLiveCloudConfig.getInstance().getAppid();
        HashMap params = new HashMap();
        params.put("channel",mChannelName);
        params.put("optionalInfo",optionalInfo);
        params.put("uid",optionalUid);
        params.put("result",loginResult);
        params.put("rtmpAddress",rtmpAddress);
        params.put("sn",sn);
        params.put("rtcIsp",rtcIsp);
        params.put("appId",accessKey);
        if (mRtcEngine != null) {
            params.put("hostinSdkVersion",RtcEngine.getSdkVersion());
        }
        // Stat 301 is sent for each attempt that passed the uid and duplicate checks, with the
        // join result in params rather than as the error code.
        notifyHostinStat.notifyStat(301,0,params);

        // An empty channel keeps the previous role; otherwise the role follows whether the channel
        // is this stream's own SN.
        if (!TextUtils.isEmpty(channelName)){
            if (channelName.equals(QHLiveCloudConfig.getInstance().getSN())){
                mActualRoleMode = "anchor";
            }else {
                mActualRoleMode = "guest";
            }
        }
        return loginResult;
    }

    /**
     * Delegates with an empty optionalInfo.
     */
    @Override
    public int joinChannel(String channelName, String optionalUid, int streamId) {
        // optionalInfo默认设置为空字符串
        return joinChannel(channelName,"", optionalUid, streamId);
    }

    /**
     * Asks the engine to leave first, then stops the publish task and any loss task (each waits
     * for a running tick) and removes the main and mix publish URLs; the join flag is cleared
     * later, by onLeaveChannel. Stat 304 carries the engine's leave result as its error code.
     */
    @Override
    public synchronized int leaveChannel() {
        int leaveChannel = -1;
        if (mRtcEngine != null) {
            leaveChannel = mRtcEngine.leaveChannel();
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do leaveChannel(), channel: " + mChannelName + " object : " + QHLiveCloudUseAgora.this);
        removeAutoAddPublishStreamTask();
        cancelCallbackOnConnectionLost();
        removePublishStream();
        removeMergeStreamForAgora();

        HashMap params = new HashMap();
        params.put("channel",mChannelName);
        notifyHostinStat.notifyStat(304,leaveChannel,params);
        return leaveChannel;
    }

    /**
     * Empty: wantEvent is ignored and connection callbacks still arrive through mRtcHandler.
     */
    @Override
    public void monitorConnectionEvent(boolean wantEvent) {
    }

    @Override
    public void monitorHeadsetEvent(boolean monitor) {
        if (mRtcEngine != null) {
            mRtcEngine.monitorHeadsetEvent(monitor);
        }
    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean monitor) {
        if(mRtcEngine != null) {
            mRtcEngine.monitorBluetoothHeadsetEvent(monitor);
        }
    }

    /**
     * The video toggles return the engine result, or -1 without an engine, and only add a log
     * line.
     */
    @Override
    public int enableVideo(){
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do enableVideo(), channel: " + mChannelName);
        if (mRtcEngine != null) {
            return mRtcEngine.enableVideo();
        }
        return -1;
    }
    @Override
    public int disableVideo() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do disableVideo(), channel: " + mChannelName);
        if (mRtcEngine != null) {
            return mRtcEngine.disableVideo();
        }
        return -1;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do enableLocalVideo(), enabled: " + enabled + " , channel: " + mChannelName);
        if (mRtcEngine != null){
            return mRtcEngine.enableLocalVideo(enabled);
        }
        return -1;
    }

    /**
     * Uid parsing comes first, so a non-numeric uid returns -101 whatever the view. With SDK
     * beauty capture the view must be a QHHostinSurfaceView, the engine's local canvas is not set
     * up and 0 is returned; otherwise the SurfaceView is bound to the engine through a
     * VideoCanvas.
     */
    @Override
    public int setupLocalVideo(View view, int renderMode, String optionalUid) {

        HostinLogger.i("LiveCloudHostIn","LiveCloudHostIn: setupLocalVideo, renderMode: " + renderMode + ", uid: " + optionalUid + ", EnableSDKBeautyCapture: " + mEnableSDKBeautyCapture);
        int uid = 0;
        try {
            uid = Integer.parseInt(optionalUid);
        } catch (Exception e) {
            return -101;
        }

        if (mEnableSDKBeautyCapture) {  //SDK美颜采集逻辑
            if (!(view instanceof QHHostinSurfaceView)) {
                throw new RuntimeException("setupLocalVideo must use QHHostinSurfaceView!");
            }
            // The video source is created and attached once per instance; later calls with a new
            // view reuse it and only rebind the view.
            if (liveCloudVideoSourceForAgora == null) {
                liveCloudVideoSourceForAgora = new QHLiveCloudVideoSourceForAgora(this);
                liveCloudVideoSourceForAgora.attach();

                liveCloudVideoSourceForAgora.setVideoTransMode(2);
            }
            mBeautySurfaceView = (QHHostinSurfaceView) view;
            if (mBeautySurfaceView != null) {
                mBeautySurfaceView.setLiveCloudVideoSourceForAgora(liveCloudVideoSourceForAgora);
            }

            return 0;
        }

        if (!(view instanceof SurfaceView)) {
            throw new RuntimeException("setupLocalVideo must use GLSurfaceView!");
        }

        SurfaceView surfaceV = (SurfaceView) view;
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.setupLocalVideo(new VideoCanvas(surfaceV, renderMode, uid));
        }
        return result;
    }

    /**
     * A SurfaceView goes through the engine's VideoCanvas and then requests stream type 0 for that
     * uid; a Surface gets a custom renderer fed I420 frames as byte arrays; any other type throws.
     * Stat 310 carries result as its error code.
     */
    @Override
    public int setupRemoteVideo(Object view, int renderMode, String optionalUid, String streamId) {

        HostinLogger.i("LiveCloudHostIn","LiveCloudHostIn,setupRemoteVideo, uid:" + optionalUid + ",renderMode: " + renderMode + ",streamId:" + streamId);
        int uid = 0;
        try {
            //将String类型转化为int
            uid = Integer.parseInt(optionalUid);
        }catch (Exception e){
            return -101;
        }

        int result = -1;
        if (view instanceof SurfaceView){
            SurfaceView surfaceV = (SurfaceView) view;
            if (mRtcEngine != null){
                result = mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceV, renderMode, uid));
            }
            setRemoteVideoStreamType(optionalUid, 0); //表示默认大流
        }else if (view instanceof Surface){

            //构建自定义的远端视频渲染器
            QHVCRemoteVideoHelper renderer = new QHVCRemoteVideoHelper(mContext,(Surface)view,optionalUid);

            renderer.init(null);
            renderer.setBufferType(MediaIO.BufferType.BYTE_ARRAY);  //BYTE_ARRAY
            renderer.setPixelFormat(MediaIO.PixelFormat.I420);
            // The renderer reports through the handler given at construction.
            renderer.setEngineEventHandler(mEngineEventHandler);
            //上树
            if (mRtcEngine != null){
                mRtcEngine.setRemoteVideoRenderer(uid, renderer);
            }
        }else {
            throw  new RuntimeException("setupRemoteVideo must use GLSurfaceView!");
        }
        HashMap params = new HashMap();
        params.put("channel",mChannelName);
        params.put("uid",optionalUid);
        params.put("renderMode",renderMode);
        params.put("streamId",streamId);
        notifyHostinStat.notifyStat(310,result,params);
        return result;
    }


    /**
     * Sends stat 312 and then clears the custom renderer for the uid by passing null.
     */
    @Override
    public int removeRemoteVideo(String streamId, String optionalUid) {

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: removeRemoteVideo, channel: " + mChannelName  + ", streamId: " + streamId + ", uid: " + optionalUid);
        int uid = 0;
        try {
            uid = Integer.parseInt(optionalUid);
        }catch (Exception e){
            return -101;
        }
        HashMap params = new HashMap();
        params.put("channel",mChannelName);
        params.put("uid",uid);
        params.put("streamId",streamId);
        notifyHostinStat.notifyStat(312,0,params);
        if (mRtcEngine != null){
            mRtcEngine.setRemoteVideoRenderer(uid,null); //下树
        }
        return 1;
    }

    @Override
    public int setLocalRenderMode(int mode) {
        if (mRtcEngine != null) {
            return mRtcEngine.setLocalRenderMode(mode);
        }
        return -1;
    }

    /**
     * Needs a numeric uid, else -101.
     */
    @Override
    public int setRemoteRenderMode(String uid, int mode) {
        int userId = 0;
        try {
            userId = Integer.parseInt(uid);
        }catch(Exception e){
            return -101;
        }
        if (mRtcEngine != null){
            return mRtcEngine.setRemoteRenderMode(userId, mode);
        }
        return -1;
    }

    /**
     * With SDK beauty capture, preview runs on the beauty surface view and succeeds only after
     * setupLocalVideo stored it; otherwise the engine's preview starts.
     */
    @Override
    public int startPreview() {

        int result = -1;
        if (mEnableSDKBeautyCapture){
            if (mBeautySurfaceView != null){
                mBeautySurfaceView.startPreview();
                result = 0;
            }
        }else {
            if (mRtcEngine != null) {
                result = mRtcEngine.startPreview();
            }
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: startPreview()... EnableSDKBeautyCapture:" + mEnableSDKBeautyCapture +  ", result: " + result);
        return result;
    }

    /**
     * Mirrors startPreview: beauty view when SDK capture is on, engine otherwise, and -1 if the
     * chosen target is missing.
     */
    @Override
    public int stopPreview() {
        int result = -1;
        if (mEnableSDKBeautyCapture){
            if (mBeautySurfaceView != null){
                mBeautySurfaceView.stopPreview();
                result = 0;
            }
        }else {
            if (mRtcEngine != null){
                result = mRtcEngine.stopPreview();
            }
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: stopPreview()...");
        return result;
    }

    @Override
    public int switchCamera(){
        int ret = mRtcEngine != null ? mRtcEngine.switchCamera() : -1;
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do switchCamera()...., result : " + ret);
        return ret;
    }
    /**
     * 设置视频分辨率和帧率，码率等
     *
     * @param profile： width，height，frameRate bitrate 设置好
     * @param swapWidthAndHeight Note: Android在竖屏情况下宽高需要根据业务进行调整。
     */
    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {

        // The start-bitrate parameter and quality tuning follow the profile call whatever it
        // returned.
        int result = -1;
        if (mRtcEngine != null){
            result = mRtcEngine.setVideoProfile(profile, swapWidthAndHeight);
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setVideoProfile, profile: " + profile + ", swapWidthAndHeight: " + swapWidthAndHeight);

        //订正起始码率：取编码码率的60%，但不低于300（编码码率本身低于300时取编码码率）
        GPVideoProfile videoProfile = GPVideoProfile.getVideoProfile(profile,swapWidthAndHeight);
        int specifyStartBitrate = videoProfile.getEncoderBitrate();
        // Worked values: encoder bitrate 1000 gives 600; 400 gives 240, so 300 is used; 200 gives
        // 120, and since 200 is itself under 300 the full 200 stays.
        int reducedBitrate = (int)(specifyStartBitrate * 0.6f);
        if (reducedBitrate < 300){
            if (300 <= specifyStartBitrate){
                specifyStartBitrate = 300;
            }
        }else {
            specifyStartBitrate = reducedBitrate;
        }

        // Goes through setParameters, so the JSON is logged, and ignored without an engine.
        setParameters(String.format("{\"che.video.startVideoBitRate\": %d}",specifyStartBitrate));
        //开启清晰度调优
        if (mRtcEngine != null){
            mRtcEngine.setVideoQualityParameters(true);
        }
        return result;
    }

    @Override
    public int setVideoProfileEx(int with, int height, int frameRate, int bitRate) {

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setVideoProfileEx, width: " + with + ", height: " + height + ", frameRate:" + frameRate + ",bitrate:" + bitRate);
        int result;
        if (mRtcEngine != null){
            result = mRtcEngine.setVideoProfile(with, height, frameRate, bitRate);
        }else{
            result = -1;
        }

        //订正起始码率，不低于300
        int specifyStartBitrate = bitRate;
        // Unlike setVideoProfile there is no 60% step: the requested bitrate is the start bitrate,
        // raised to 300 if lower, so 200 becomes 300.
        if (specifyStartBitrate < 300){
            specifyStartBitrate = 300;
        }
        setParameters(String.format("{\"che.video.startVideoBitRate\": %d}",specifyStartBitrate));

        //开启清晰度调优
        if (mRtcEngine != null){
            mRtcEngine.setVideoQualityParameters(true);
        }
        return result;
    }

    /**
     * Maps the wrapper's enums by numeric value: frame rates 1, 7, 10, 15, 24 and 30 map to the
     * matching engine rate and any other value falls back to 15 fps; orientation 1 and 2 map to
     * fixed landscape and portrait, anything else to adaptive.
     */
    @Override
    public int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE frameRate, int bitrate, QHLiveCloudConstant.ORIENTATION_MODE orientationMode) {

        VideoEncoderConfiguration.FRAME_RATE frameRateAgora =  VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        switch(frameRate.getValue()){
            case 1:
                frameRateAgora = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1;
                break;
            case 7:
                frameRateAgora = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7;
                break;
            case 10:
                frameRateAgora = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10;
                break;
            case 15:
                frameRateAgora = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
                break;
            case 24:
                frameRateAgora = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
                break;
            case 30:
                frameRateAgora = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
                break;
        }

        VideoEncoderConfiguration.ORIENTATION_MODE orientationModeAgora = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;

        switch(orientationMode.getValue()){
            case 0:
                orientationModeAgora = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
                break;
            case 1:
                orientationModeAgora = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
                break;
            case 2:
                orientationModeAgora = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
                break;
        }

        int result;
        if (mRtcEngine != null) {
            VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(width,height, frameRateAgora, bitrate, orientationModeAgora);
            result =  mRtcEngine.setVideoEncoderConfiguration(configuration);
        }else{
            result =  -1;
        }
        return result;

    }

    /**
     * Stat 309 is sent for local and per-uid remote mutes with the engine result as its error
     * code; the type field and uid tell them apart.
     */
    @Override
    public int muteLocalVideoStream(boolean muted) {
        int muteLocalVideoStream = mRtcEngine != null ? mRtcEngine.muteLocalVideoStream(muted) : -1;
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: muteLocalVideoStream, muted: " + muted + ",channel: " + mChannelName + ", uid: " + myUid);

        HashMap params = new HashMap();
        params.put("channel",mChannelName);
        params.put("uid",myUid);
        params.put("muted",muted);
        params.put("type","video");
        notifyHostinStat.notifyStat(309,muteLocalVideoStream,params);

        return muteLocalVideoStream;
    }

    /**
     * The all-remote mutes send no stat.
     */
    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return mRtcEngine != null ? mRtcEngine.muteAllRemoteVideoStreams(muted) : -1;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        int result = mRtcEngine != null ? mRtcEngine.setEnableSpeakerphone(enabled) : -1;
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setEnableSpeakerphone, enabled: " + enabled + ",result: " + result);
        return result;

    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return mRtcEngine != null && mRtcEngine.isSpeakerphoneEnabled();
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return mRtcEngine != null ? mRtcEngine.enableAudioVolumeIndication(interval, smooth, true) : -1;
    }

    @Override
    public int startAudioRecording(String filePath) {
        if (mRtcEngine != null){
            return mRtcEngine.startAudioRecording(filePath, 2);
        }
        return -1;
    }

    @Override
    public int stopAudioRecording() {
        return mRtcEngine != null ? mRtcEngine.stopAudioRecording() : -1;
    }
    @Override
    public int muteLocalAudioStream(boolean mute) {
        int muteLocalAudioStream = mRtcEngine != null ? mRtcEngine.muteLocalAudioStream(mute): -1;
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: muteLocalAudioStream, muted: " + mute);

        HashMap params = new HashMap();
        params.put("channel", mChannelName);
        params.put("uid", myUid);
        params.put("muted", mute);
        params.put("type", "audio");

        if(notifyHostinStat != null){
            notifyHostinStat.notifyStat(309, muteLocalAudioStream, params);
        }

        return muteLocalAudioStream;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        return mRtcEngine != null ? mRtcEngine.muteAllRemoteAudioStreams(muted) : -1;
    }

    /**
     * A non-numeric uid returns -101 before any stat; otherwise stat 309 carries the engine
     * result, or -1 without an engine.
     */
    @Override
    public int muteRemoteAudioStream(String uid, boolean muted) {
        int result = -1;
        int _uid = 0;

        try{
            _uid = Integer.parseInt(uid);
        }catch(Exception e){
            return -101;
        }

        if(mRtcEngine != null){
            result = mRtcEngine.muteRemoteAudioStream(_uid, muted);
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:muteRemoteAudioStream, uid: " + uid + ",muted: " + muted + ", result: " + result);
        HashMap params = new HashMap();
        params.put("channel", mChannelName);
        params.put("uid", uid);
        params.put("muted", muted);
        params.put("type", "audio");
        if(notifyHostinStat != null){

            notifyHostinStat.notifyStat(309, result, params);
        }

        return result;
    }

    @Override
    public int muteRemoteVideoStream(String uid, boolean muted) {

        int result = -1;
        int _uid = 0;

        try{
            _uid = Integer.parseInt(uid);
        }catch(Exception e){
            return -101;
        }

        if(mRtcEngine != null){
            result = mRtcEngine.muteRemoteVideoStream(_uid, muted);
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:muteRemoteVideoStream, uid: " + uid + ",muted: " + muted + ", result: " + result);

        HashMap params = new HashMap();
        params.put("channel", mChannelName);
        params.put("uid", uid);
        params.put("muted", muted);
        params.put("type", "video");

        if(notifyHostinStat != null){
            notifyHostinStat.notifyStat(309, result, params);
        }

        return result;
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {
        return mRtcEngine != null ? mRtcEngine.setEncryptionMode(encryptionMode) : -1;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return mRtcEngine != null ? mRtcEngine.setEncryptionSecret(secret) : -1;
    }

    @Override
    public int setChannelProfile(int profile) {
        return mRtcEngine != null ? mRtcEngine.setChannelProfile(profile) : -1;
    }

    /**
     * Role 8 is sent to the engine as 1 and other values pass unchanged; the unmapped role is
     * stored first, even when no engine exists.
     */
    @Override
    public int setClientRole(int role) {
        mCurrRoleMode = role;
        return mRtcEngine != null ? (role == 8 ? mRtcEngine.setClientRole(1) : mRtcEngine.setClientRole(role)) : -1;
    }

    /**
     * 返回引擎的native句柄
     **/
    @Override
    public long getNativeHandle() {
        return mRtcEngine != null ? mRtcEngine.getNativeHandle() : -1;
    }

    @Override
    public void setPreferHeadset(boolean enabled) {
        if (mRtcEngine != null){
            mRtcEngine.setPreferHeadset(enabled);
        }
    }

    /**
     * The type is passed through unchanged; setupRemoteVideo calls this with 0 for each
     * SurfaceView it binds.
     */
    @Override
    public int setRemoteVideoStreamType(String uid, int type) {
        int result = -1;
        int _uid = 0;
        try{
            _uid = Integer.parseInt(uid);
        }catch(Exception e){
            return -101;
        }

        if(mRtcEngine != null){
            result = mRtcEngine.setRemoteVideoStreamType(_uid, type);
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:setRemoteVideoStreamType, uid: " + uid + ", streamType: " + type + ", result: " + result);
        return result;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return mRtcEngine != null ? mRtcEngine.startAudioMixing(filePath, loopback, replace, cycle) : -1;
    }

    @Override
    public int stopAudioMixing() {
        return mRtcEngine != null ? mRtcEngine.stopAudioMixing() : -1;
    }

    @Override
    public int pauseAudioMixing() {
        return mRtcEngine != null ? mRtcEngine.pauseAudioMixing() : -1;
    }

    @Override
    public int resumeAudioMixing() {
        return mRtcEngine != null ? mRtcEngine.resumeAudioMixing() : -1;
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        return mRtcEngine != null ? mRtcEngine.adjustAudioMixingVolume(volume) : -1;
    }

    @Override
    public int adjustAudioMixingPlayoutVolume(int volume) {
        return mRtcEngine != null ? mRtcEngine.adjustAudioMixingPlayoutVolume(volume) : -1;
    }

    @Override
    public int adjustAudioMixingPublishVolume(int volume){
        return mRtcEngine != null ? mRtcEngine.adjustAudioMixingPublishVolume(volume) : -1;
    }

    @Override
    public int getAudioMixingPlayoutVolume(){
        return mRtcEngine != null ? mRtcEngine.getAudioMixingPlayoutVolume() : -1;
    }

    @Override
    public int getAudioMixingPublishVolume(){
        return mRtcEngine != null ? mRtcEngine.getAudioMixingPublishVolume() : -1;
    }

    /**
     * Without an engine this reports 0, where the other mixing getters report -1.
     */
    @Override
    public int getAudioMixingDuration() {
        return mRtcEngine != null ? mRtcEngine.getAudioMixingDuration() : 0;
    }


    @Override
    public int getAudioMixingCurrentPosition(){
        return mRtcEngine != null ? mRtcEngine.getAudioMixingCurrentPosition() : -1;
    }

    @Override
    public int setAudioMixingPosition(int pos){
        return mRtcEngine != null ? mRtcEngine.setAudioMixingPosition(pos) : -1;
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {

        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.enableDualStreamMode(enabled);
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:enableDualStreamMode, enabled: " + enabled);
        return result;
    }

    /**
     * Sends one engine parameter JSON; for example 320, 180, 15 and 140 become
     * {"che.video.lowBitRateStreamParameter":{"width":320,"height":180,"frameRate":15,"bitRate":140}}.
     */
    @Override
    public int setLowStreamConfig(int width, int height, int fps, int bitrate) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setLowStreamConfig width: "+ width +  ", height: " + height  + ", fps: " + fps + ", birtate: " + bitrate);
        int result = -1;
        if (mRtcEngine != null) {
            String json = String.format("{\"che.video.lowBitRateStreamParameter\":{\"width\":" + width + ",\"height\":"+ height + ",\"frameRate\":" + fps + ",\"bitRate\":" + bitrate+"}}");
            result = mRtcEngine.setParameters(json);
        }
        return result;
    }

    /**
     * Stores the regions and sends combine-stream feedback even before joining, where it returns
     * -1 and the stored regions wait for the layout pushed at join success. After joining,
     * live-cloud merging returns 0 without touching the engine; otherwise the whole transcoding is
     * rebuilt from config and regions.
     */
    @Override
    public int updateMixStreamConfig(final QHMixStreamRegion[] mixStreamRegions) {

        if (mixStreamRegions != null && mixStreamRegions.length > 0){
            StringBuffer buffer = new StringBuffer();
            int size = mixStreamRegions.length;
            for (int i =0; i < size; i++){
                buffer.append(" mixStreamRegions: " + mixStreamRegions[i].toString());
            }
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, updateMixStreamConfig, JoinChannelSuc: " + mJoinChannelSuc + buffer.toString());
        }
        mMixStreamRegions = mixStreamRegions;
        if (mFeedBack != null){
            mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions,false,false,0);
        }
        if (!mJoinChannelSuc.get()){
            return -1;
        }
        if (mUseLiveCloudCombineStream){
            return 0;
        }

        return mRtcEngine != null ? setLiveTranscodingToAgora() : -1;
    }

    /**
     * Registers the pre-processing hooks on every call, turns on mixed audio only for a non-null
     * callback, and hands the callback, null included, to the streaming client; always returns 0.
     */
    @Override
    public int setAudioFrameCallback(QHHostinAudioFrameCallback audioFrameCallback) {

        if (mPreProcessing != null){
            //注册音视频外部预处理
            mPreProcessing.registerPreProcessing();
        }
        if (audioFrameCallback != null && mPreProcessing != null){
            //开启混音数据
            mPreProcessing.openMixedAudio(true);
        }
        if (mStreamingClient != null){
            mStreamingClient.setudioFrameCallback(audioFrameCallback);
        }
        return 0;
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        int result = -1;
        if (mRtcEngine != null){
            result = mRtcEngine.setAudioProfile(profile,scenario);
        }
        return result;
    }

    /**
     * Read at each received metadata packet, so a new callback applies from the next packet.
     */
    @Override
    public int setMediaSideCallback(QHLiveCloudMediaSideCallback callback) {
        mediaSideCallback = callback;
        return 0;
    }

    /**
     * This and the next two external-callback setters return 0 without storing their callbacks.
     */
    @Override
    public int setLocalAudioFrameCallback(QHHostinLocalAudioCallback audioCallback) {
        return 0;
    }

    @Override
    public int setLocalVideoExternalRender(QHLocalVideoRenderCallback callback) {
        return 0;
    }

    @Override
    public int setRemoteVideoExternalRender(String uid, String streamId,QHExternalRenderCallback callback) {
        return 0;
    }

    /**
     * Hardware encoding falls back to software when the device does not support it; the choice is
     * only recorded for isSoftwareEncoder, and with no engine nothing is recorded and -1 is
     * returned.
     */
    @Override
    public int useHardwareEncoder(boolean hardwareEncoder) {

        boolean supportHwEncode = CodecConfig.getInstance().supportRtcHardwareEncode();

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do useHardwareEncoder, hdEncode: " + hardwareEncoder + ", supportHwEncode: " + supportHwEncode);

        // 机器不支持硬编时只能软编
        if (!supportHwEncode){
            hardwareEncoder = false;
        }

        if (mRtcEngine != null) {
            if (hardwareEncoder) {
                mRequestSoftwareEncoder = false;  // 硬编
            }else{
                mRequestSoftwareEncoder = true;
            }
            return 0;
        }

        return -1;
    }


    /**
     * Returns 0 without passing the key to the engine.
     */
    @Override
    public int renewChannelKey(String key) {
        return 0;
    }

    @Override
    public int setLogFile(String filePath) {
        return mRtcEngine != null ? mRtcEngine.setLogFile(filePath) : -1;
    }

    @Override
    public int setLogFilter(int filter) {
        return mRtcEngine != null ? mRtcEngine.setLogFilter(filter) : -1;
    }

    /**
     * Each parameter string is logged before being passed to the engine.
     */
    @Override
    public int setParameters(String parameters) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setParameters: var: " + parameters);
        return mRtcEngine != null ? mRtcEngine.setParameters(parameters) : -1;
    }


    /**
     * Returns an empty string, not null, without an engine.
     */
    @Override
    public String getParameter(String key, String args) {
        return (mRtcEngine != null ? mRtcEngine.getParameter(key,args) : "");
    }

    public int enableAudioQualityIndication(boolean enabled) {
        return mRtcEngine.enableAudioQualityIndication(enabled);
    }

    public int startEchoTest() {
        return mRtcEngine.startEchoTest();
    }

    public int stopEchoTest() {
        return mRtcEngine.stopEchoTest();
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        return mRtcEngine.createDataStream(reliable, ordered);
    }

    public int sendStreamMessage(int streamId, byte[] message) {
        return mRtcEngine.sendStreamMessage(streamId, message);
    }

    @Override
    public int enableSoundPositionIndication(boolean enabled) {
        if (mRtcEngine != null){
            mRtcEngine.enableSoundPositionIndication(enabled);
        }
        return 0;
    }

    public boolean enableHighPerfWifiMode(boolean enable) {
        return mRtcEngine.enableHighPerfWifiMode(enable);
    }

    public int enableLastmileTest() {
        return mRtcEngine.enableLastmileTest();
    }

    public int disableLastmileTest() {
        return mRtcEngine.disableLastmileTest();
    }

    public String getCallId() {
        return mRtcEngine.getCallId();
    }

    public int rate(String callId, int rating, String description) {
        return mRtcEngine.rate(callId, rating,description);
    }

    public int complain(String callId, String description) {
        return mRtcEngine.complain(callId,description);
    }

    /**
     * 打包media side info：uuid + 类型字节(0x0c) + 长度字节 + 内容，放入发送队列
     */
    @Override
    public int sendMediaSideInfo(byte[] mediaSideInfo) {
        if (mediaSideInfo == null || mediaSideInfo.length == 0) {
            return -10085;
        }
        // Frames the payload as prefix, type byte 12, length bytes and payload, then queues it for
        // the metadata observer. Length bytes are 0xFF for each full 255 still left, then the
        // remainder; an exact 255 ends in 0xFF, 0x00. Example: 300 bytes give length bytes 0xFF,
        // 45 and allLen 16 + 300 + 1 + 2 = 319.
        int userXlen = UUID2.length;
        int lenLen = 1;
        int len = mediaSideInfo.length;
        // lenLen = len / 255 + 1 once len reaches 255: 255 gives 2 (0xFF, 0x00), 510 gives 3
        // (0xFF, 0xFF, 0x00) and 100 gives 1.
        if (len / 255 > 0) {
            lenLen = (len / 255) + 1;
        }

        byte[] rettype = new byte[]{(byte) 12};
        int allLen = ((userXlen + mediaSideInfo.length) + rettype.length) + lenLen;
        // Whole packets over 4096 bytes are rejected; a 4079-byte payload needs 16 length bytes,
        // giving 4112 and -10086.
        if (allLen > 4096) {
            return -10086;
        }

        if (vMediaSideInfo != null) {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(allLen);
            byteBuffer.put(UUID2, 0, UUID2.length);
            byteBuffer.put(rettype, 0, rettype.length);
            // The loop writes exactly lenLen bytes, so the buffer is full at allLen when the
            // payload follows.
            while (len > 0) {
                if (len > 255) {
                    len -= 255;
                    byteBuffer.put((byte) -1);
                } else if (len == 255) {
                    byteBuffer.put((byte) len);
                    byteBuffer.put((byte) 0);
                    len = 0;
                } else if (len > 0) {
                    byteBuffer.put((byte) len);
                    len = 0;
                }
            }
            byteBuffer.put(mediaSideInfo, 0, mediaSideInfo.length);
            ((Buffer) byteBuffer).flip();
            byte[] itemBuf = new byte[allLen];
            if (byteBuffer.isReadOnly()) {
                return -10087;
            }
            byteBuffer.get(itemBuf);
            // The packet is only queued here; it leaves at the next onReadyToSendMetadata, one
            // packet per call.
            vMediaSideInfo.add(itemBuf);
            return 0;
        }
        return -10087;
    }

    /**
     * Reflects the last useHardwareEncoder call that had an engine; false before any such call.
     */
    public boolean isSoftwareEncoder(){
        return mRequestSoftwareEncoder;
    }

    /**
     * Releases in this order: pre-processing hooks, the video source and beauty view, the join
     * flag and loss task, the engine, the feedback sender, and finally the stats session keyed by
     * sid.
     */
    @Override
    public void destroy() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, destroy()...");
        if (mPreProcessing != null){
            mPreProcessing.deregisterPreProcessing();
            mPreProcessing = null;
        }
        if (liveCloudVideoSourceForAgora != null) {
            liveCloudVideoSourceForAgora.detach();
        }
        if (mBeautySurfaceView != null) {
            mBeautySurfaceView.destroy();
            mBeautySurfaceView = null;
        }
        mJoinChannelSuc.set(false);
        cancelCallbackOnConnectionLost();

        if (mRtcEngine != null) {
            // RtcEngine.destroy is static and releases the engine made by RtcEngine.create;
            // clearing the field makes the guarded methods fall back to -1.
            RtcEngine.destroy();
            mRtcEngine = null;
        }
        mFeedBack = null;
        if (liveCloudConfig != null){
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do Stats.sessionStop(). sid: " + liveCloudConfig.getSid());
            Stats.sessionStop(liveCloudConfig.getSid());
            Stats.sessionDestroy(liveCloudConfig.getSid());
        }
    }

    /**
     * Only logs; engine release happens in destroy.
     */
    @Override
    public void releaseEngine() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, releaseEngine()...");
    }


    /**
     * string uid to int uid
     */
    private int strUid2int(String strId)
    {
        // Non-numeric or null input is logged and gives 0.
        int intId = 0;
        try{
            intId = Integer.valueOf(strId);
        }catch(Exception e){
            Logger.e("LiveCloudHostIn",e.getMessage());
        }
        return intId;
    }

    /**
     * 断线后定时回调onConnectionLost
     **/
    private void autoCallbackOnConnectionLost(){
        // Only one repeat task runs per loss episode. Its first repeat is 5 s after the loss, then
        // every 20 s: callbacks at 0, 5, 25, 45, 65, 85 and 105 s make the 7 allowed. After that
        // the task keeps ticking without posting anything, until a join, a rejoin, leaveChannel
        // or destroy cancels it.
        if (mExecutorService == null){
            mExecutorService = Executors.newScheduledThreadPool(1);
            mExecutorService.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    doOnConnectionLost(true);
                }
            },5,20,TimeUnit.SECONDS);
        }
    }


    /**
     * 取消定时回调onConnectionLost的任务
     **/
    private void cancelCallbackOnConnectionLost(){
        // The count resets even when no task exists, so the next loss starts a fresh series of up
        // to 7 callbacks.
        mAutoOnConnectionLostTimes.set(0);
        if (mExecutorService != null ){
            mExecutorService.shutdown();
            try{
                // Blocks the calling thread, such as the engine callback thread in
                // onRejoinChannelSuccess, until any running doOnConnectionLost finishes.
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            }catch(Exception e){
                e.printStackTrace();
            }
            // Clearing the field lets the next loss start a new task.
            mExecutorService = null;
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, cancelCallbackOnConnectionLost success!! ");
        }
    }

    /**
     * 回调次数未达到阈值时，callback onConnectionLost给业务
     **/
    private void doOnConnectionLost(boolean autoTask){
        // The engine's own loss event and each timer tick increment the same counter; counts 1 to
        // 7 post to the UI thread and from 8 on nothing is posted.
        final int times = mAutoOnConnectionLostTimes.addAndGet(1);
        if (times < MAX_CALLBACK_CONNECTIONLOST_TIMES){
            GPThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: auto callback onConnectionLost()... channel: " + mChannelName + ", times: " + times);
                    if (mEngineEventHandler != null){
                        // Every callback in the series passes 112, whether it came from the engine
                        // event or a timer tick.
                        mEngineEventHandler.onConnectionLost(112);
                    }
                }
            });
        }
    }

}
