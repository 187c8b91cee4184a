/*
 * Wraps a native live-streaming publisher (Publish) in a single shared object that captures camera
 * and microphone input, encodes it and pushes it to a server. A typical call order is
 * staticCreate, init, setConfig, createSession (which moves the state to PLAY_LIVE_INIT),
 * setInput, prepare for server scheduling, and then start, which starts capture and connects.
 * Native events come back through recorderState, and event 7 moves playState to
 * PLAY_STREAM_CONNECT. Every frame path checks playState and drops frames until the stream is
 * connected. A one-second Timer samples transport counters to derive upload speed, frame rate and
 * loss rate. stop tears down capture and frees the native session on background threads.
 */
package com.qihoo.livecloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.cloudcontrol.CloudControlPublisher;
import com.qihoo.livecloud.recorder.Publish;
import com.qihoo.livecloud.recorder.callback.RecordEncodeDataCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderOutputImageCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderStateCallBack;
import com.qihoo.livecloud.recorder.info.Constant;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.input.InputCallBack;
import com.qihoo.livecloud.recorder.input.WaterMarker;
import com.qihoo.livecloud.recorder.input.audio.AudioInput;
import com.qihoo.livecloud.recorder.input.camera.CameraInput;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CpuUtils;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 组件对外接口
 */
public class LiveCloudRecorder implements RecorderCallBack {

    private static final String TAG = "LiveCloudRecorder";
    /**
     * Returned by getVersion and sent to the statistics session as "sdk_ver" by createSession.
     */
    private static final String VERSION = "2.5.7.20121601";

    //休眠状态，初始化之前为uninit状态，unInit()调用后如果需要重新工作，就需要init()一下
    public static final int PLAY_LIVE_UNINIT = 0;
    //上传链接初始化成功，但未启动推流
    public static final int PLAY_LIVE_INIT = 1;
    //推流启动，但是虚拟链接未成功
    public static final int PLAY_LIVE_START = 2;
    //推流启动成功，同时上传链接已经成功
    public static final int PLAY_STREAM_CONNECT = 3;
    //暂停推送内容
    public static final int PLAY_LIVE_PAUSE = 4;
    //停止推流
    public static final int PLAY_LIVE_STOP = 5;

    // 单例实例
    private static LiveCloudRecorder mCloudRecorder = null;

    // 录像
    private Publish mPublish = null;
    // 视频录制
    private CameraInput mVideoInput = null;
    /**
     * Created lazily by initVideoInputCallBack and re-registered on every re-init of the camera
     * capture; stop sets it to null, so the next setInput builds a fresh listener.
     */
    private InputCallBack mVideoInputCallBack = null;
    // 音频录制
    private AudioInput mAudioInput = null;
    private InputCallBack mAudioInputCallBack = null;

    /**
     * Stays null until scheduling reports event 4 for proto 2 or 3; it then holds "h265" when the
     * server asked for it, and "h264" for any other value.
     */
    private String mScheduleCallbackEncodeType = null;
    /**
     * Holds one of the PLAY_* constants; videoInput, audioInput and both capture listeners encode
     * only while it equals PLAY_STREAM_CONNECT.
     */
    private int playState = PLAY_LIVE_UNINIT;

    /**
     * Passed to Schedule.scheduleDoscheduling; prepare overwrites it with its default address
     * unless test_setSchedulingUrl set mSetScheduleUrl first.
     */
    private String mUrl = "http://g2.live.example/";// 调度url, 不能为null
    /**
     * Protocol type sent with the scheduling request; only test_setProto changes it.
     */
    private int mProto = 1;// 协议类型
    private String mStreamType = "all";// 音视频流全采集
    private LiveCloudConfig mLiveCloudConfig = null;

    private View displayView = null;
    private PublishSettings mPublishSettings = null;

    /**
     * Set only by test_setSchedulingUrl, so that prepare keeps the URL given there.
     */
    private boolean mSetScheduleUrl = false;


    /**
     * Fixed at construction. When true, prepare skips scheduling, connect respawns with mInfo/mLen
     * instead of connecting, and stop leaves the scheduling state in place.
     */
    private boolean mResumePush = false;

    /**
     * Receives forwarded native events, scheduling results and doErrorCallback reports; when it is
     * null, all of these are dropped.
     */
    private RecorderCallBack callBack;
    /**
     * Used only when no Publish session exists and isUsePublish is false; it then receives the raw
     * input buffers instead of encoding them.
     */
    private RecordEncodeDataCallBack encodeDataCallBack; // 编码数据回调;
    private RecorderOutputImageCallBack recorderOutputImageCallBack; // 软编码时YUV数据回调
    private RecorderStateCallBack recorderStateCallBack; // 录像状态回调(拒绝录制录音)

    /**
     * Sent as the user-data argument of the scheduling request in prepare.
     */
    private String userData = null;
    private int interval = 3000;

    /**
     * Static, so each staticCreate call overwrites it for the shared instance; false routes input
     * without a session to encodeDataCallBack.
     */
    private static boolean isUsePublish = true;// 是否使用外部采集

    /**
     * A single worker thread, so snapshot callbacks run one at a time in submission order; release
     * shuts it down and sets it to null.
     */
    ExecutorService savePicThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Wall-clock time of the last accepted getSoftEncodeOutputImage request, used to throttle
     * requests to one every 800 ms.
     */
    public long savePicTimeStamp;
    /**
     * Latest camera frame copied by the video capture listener while connected; stays null until
     * the first such frame arrives.
     */
    public byte[] tempOutputImage;
    public int tempOutputImageWidth;
    public int tempOutputImageHeight;

    /**
     * Resume token stored by setRespawn; connect reports event -201 when mInfo is null or mLen is
     * 0 in resume mode.
     */
    private String mInfo = null;
    private int mLen = 0;

    /**
     * Reused snapshot that speedTimer fills on every sampling tick; it stays null until the first
     * sample.
     */
    private MediaTransportInfo mMediaTransportInfo = null;
    /**
     * Sampling period in seconds, at least 1. It both selects which one-second ticks sample and
     * divides the counter deltas.
     */
    private int speedTime = 1;
    private int speed = 0;
    /**
     * lastSendByte, lastSendFps, lastQueuedBytes and lastDroppedBytes hold the cumulative counters
     * from the previous sample, so each sample works with deltas.
     */
    private long lastSendByte = 0;
    private long lastSendFps = 0;
    private int fpsSpeed = 0;//fps
    private long lastQueuedBytes = 0;
    private long lastDroppedBytes = 0;
    private int packetLossRate = 0;
    /**
     * Number of one-second timer ticks since the timer started; it drives the sampling period and
     * the logging every tenth tick.
     */
    private long count = 0;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * Optional listener that gets raw camera frames; the video capture listener calls it only
     * while connected.
     */
    CloudPreviewCallback mCloudPreviewCallback = null;

    private boolean autoAdjustState = false;
    private MediaSettings mMediaSettings;
    private Context mContext;  //内部录音时需要用到

    /**
     * Direct buffer handed to the native side by startRecordAAC and passed to listeners in
     * onEncodedMessage; it is 4096 bytes (AAC_BUFFER_SIZE).
     */
    private ByteBuffer mAACByteBuffer = null;
    private int AAC_BUFFER_SIZE = 1024 * 4;


    /**
     * Private; instances exist only through staticCreate, which keeps a single shared one.
     */
    private LiveCloudRecorder(boolean mResumePush) {
        super();
        this.mResumePush = mResumePush;
        RecorderLogger.i(TAG, "mResumePush=" + mResumePush);
    }

    /**
     * Called on the capture callback with the raw frame and its size, only while playState is
     * PLAY_STREAM_CONNECT.
     */
    public interface CloudPreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * 创建LiveCloudRecorder对象
     *
     * @param mResumePush 是否为重启推流
     */
    public static LiveCloudRecorder staticCreate(boolean mResumePush) {
        // Uses external capture (true), so the cloud-control configuration is pushed to Publish.
        return staticCreate(mResumePush, true);
    }

    /**
     * 创建LiveCloudRecorder对象
     *
     * @param mResumePush 是否为重启推流
     * @param isUsePublish 是否使用外部采集，如果使用外部采集传入true，如果使用so内的采集传入false
     *
     */
    public static LiveCloudRecorder staticCreate(boolean mResumePush,
                                                 boolean isUsePublish) {
        // Only the first call constructs the instance, so its mResumePush wins; later calls return
        // that same instance but still reopen the native libraries and overwrite the static
        // isUsePublish.
        if (mCloudRecorder == null) {
            mCloudRecorder = new LiveCloudRecorder(mResumePush);
        }

        Stats.coreOpenLuaLib("");
        Stats.coreOpenUdxLib("");
        if (isUsePublish) {
            // Cloud-control settings are applied only on the external-capture path.
            setCloudControl();
        }
        LiveCloudRecorder.isUsePublish = isUsePublish;
        Version.check("2.0.7.0");
        //初始化手机cpu信息
        CpuUtils.initCpuInfo();

        return mCloudRecorder;
    }
    /**
     * Delegates to staticCreate(mResumePush) and returns the shared instance.
     */
    public static LiveCloudRecorder staticCreate(Context context,
                                                 boolean mResumePush) {

        mCloudRecorder = staticCreate(mResumePush);

        return mCloudRecorder;
    }
    /**
     * 初始化库
     *
     */
    public static int init() {
        // Initializes the native publishing library and returns its status; unInit is the matching
        // teardown.
        RecorderLogger.i(TAG, "init()");
        return Publish.initPublish();
    }

    /**
     * Parses the JSON held by CloudControlManager; when parsing yields null, nothing is pushed to
     * Publish.
     */
    public static void setCloudControl() {
        RecorderLogger.i(TAG,"setCloudControl()");
        CloudControlPublisher publisher = CloudControlPublisher.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (publisher != null) {
            RecorderLogger.i(TAG, "RecorderSettings： " + publisher.toString());
            Publish.setCloudontrol(publisher);
        }
    }

    /**
     * 设置一个有生命周期的APP contexts
     *
     * @param context
     */
    public static void setAppContextToPublish(Context context) {
        RecorderLogger.i(TAG, "setAppContextToPublish");
        Publish.setAppContextToPublish(context);
    }

    /**
     * 反初始化
     *
     */
    public static int unInit() {
        RecorderLogger.i(TAG, "unInit");
        return Publish.unInitPublish();
    }

    /**
     * 创建推流会话
     *
     * @param Settings 推流需要的参数
     */
    public int createSession(PublishSettings Settings) throws NullPointerException {
        // Without scheduling, so the statistics session is started inside createSession.
        return createSession(Settings, false);
    }

    public int createSession(PublishSettings Settings, boolean useSchedule)
            throws NullPointerException {
        RecorderLogger.i(TAG, "createSession,isUseSchedule:" + useSchedule);
        return createSession(Settings, useSchedule, true);
    }

    /**
     * @param Settings        推流需要的参数
     * @param isUseSchedule   是否使用调度
     * @param isUsePulishSo   是否使用so内的采集
     */
    public int createSession(PublishSettings Settings, boolean isUseSchedule,
                             boolean isUsePulishSo) throws NullPointerException {
        // setConfig must have been called first, and null Settings or a null config throws
        // NullPointerException. When isUsePulishSo is false, no Publish is created, 0 is returned
        // and playState is unchanged.
        RecorderLogger.i(TAG, "createSession,isUseSchedule:" + isUseSchedule);
        int ret = 0;
        if (Settings == null) {
            RecorderLogger.e(TAG, "Publishsetting is null");
            throw new NullPointerException("Publishsetting is null");
        }
        if (mLiveCloudConfig == null) {
            RecorderLogger.e(TAG, "LiveCloudConfig is null");
            throw new NullPointerException("LiveCloudConfig is null");
        }

        // Extra fields attached to the statistics session; "so_ver" is added only when the native
        // engine is in use.
        Map<String, String> exData = new HashMap<String, String>();
        exData.put("module", "recorder");
        exData.put("sdk_ver", LiveCloudRecorder.getVersion());
        if (isUsePulishSo) {
            exData.put("so_ver", Publish.getNativeVersion());
        }
        // With scheduling, the statistics session is not started here.
        if (!isUseSchedule) {
            Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(),
                    mLiveCloudConfig.getCid(), mLiveCloudConfig.getNet(),
                    mLiveCloudConfig.getSn(), exData);
        }
        RecorderLogger.i(TAG, "cid=" + mLiveCloudConfig.getCid());

        if (isUsePulishSo) {
            // An existing Publish is reused; stop sets mPublish to null, so a session created
            // after stop gets a new Publish.
            if (mPublish == null) {
                mPublish = new Publish();
            }
            mPublishSettings = Settings;
            ret = mPublish.createPublishSesion(mPublishSettings);
            // Only a positive native result registers this object for native callbacks and moves
            // to PLAY_LIVE_INIT, the state start() requires. Zero or negative results are returned
            // with the state unchanged.
            if (ret > 0) {
                mPublish.setPublishCallBack(this);
                playState = PLAY_LIVE_INIT;
                RecorderLogger.d(TAG, "***playState：" + playState);
            }
        }

        return ret;
    }

    /**
     * 获取so引擎版本号
     *
     */
    public static String getNativeVersion() {
        return Publish.getNativeVersion();
    }

    /**
     * 调度准备
     *
     *  connect->start->pause[resume]->stop
     */
    public int prepare() {
        // Requests h264, "sd" rate and all streams.
        return prepare("h264", "sd", "all");
    }

    /**
     * 调度准备
     *
     * connect->start->pause[resume]->stop
     *
     * @param encodeType default h264
     * @param rateType   default SD
     * @param streamType default ALL
     */
    public int prepare(String encodeType, String rateType, String streamType) {
        // Scheduling is asynchronous and the method always returns -1; the server address arrives
        // later through callBack.scheduleCallback. A missing config or missing settings from
        // createSession throws NullPointerException.
        RecorderLogger.i(TAG, "prepare()---encodeType:" + encodeType + "---rateType:" + rateType + "---streamType:" + streamType);
        if (mResumePush) {
            RecorderLogger.e(TAG, "Resume push, no need prepare.");
            return -1;
        }

        if (mLiveCloudConfig == null) {
            RecorderLogger.e(TAG, "LiveCloudConfig is null");
            throw new NullPointerException("LiveCloudConfig is null");
        }

        if (mPublishSettings == null) {
            RecorderLogger.e(TAG, "Publishsetting is null");
            throw new NullPointerException("Publishsetting is null");
        }
        // 只录制到文件时，不需要调度
        if (1 == mPublishSettings.getOnlyToFile()) {
            RecorderLogger.i(TAG, "MP4 Recorder, no need prepare.");
            return -1;
        }

        // The default scheduling address replaces mUrl unless test_setSchedulingUrl was called or
        // the channel id contains "bralefen".
        if (!mSetScheduleUrl && !getConfig().getCid().contains("bralefen")) {
            // 非测试调度url时，使用默认调度地址
            mUrl = "http://g.live.example/";
        }
        RecorderLogger.i(TAG, "Schedule url is " + mUrl);
        // The anonymous ScheduleCallBack runs when scheduling reports back and turns its events
        // into scheduleCallback calls on callBack.
        Schedule.scheduleDoscheduling(getConfig().getSid(), mUrl, 0, "0", userData, 1, mProto,
                null, null, mLiveCloudConfig.getSign(), encodeType, rateType, streamType, new ScheduleCallBack() {

                    @Override
                    public void scheduleState(int event, int errCode, String sid,
                                              ServerAddrs serverAddrs) {
                        RecorderLogger.i(TAG, "scheduleState enent=" + event + " sid=" + sid + "----errCode:"+errCode);
                        if (serverAddrs != null && Logger.LOG_ENABLE) {
                            Logger.e(TAG, serverAddrs.toString());
                        }
                        // 4: 调度返回地址
                        if (event == 4) {
                            // Results are forwarded only for proto 2 or 3 with non-null addresses
                            // and a registered callBack; any other event-4 result is ignored and
                            // the encode type keeps its previous value.
                            if (callBack != null && serverAddrs != null
                                    && (serverAddrs.getProto() == 2 || serverAddrs.getProto() == 3)) {
                                // Example: an encode type of "h265" is stored as is, while "h264",
                                // null or any other value is stored as "h264".
                                if ("h265".equals(serverAddrs.getEncodeType())) {//调度返回值
                                    mScheduleCallbackEncodeType = serverAddrs.getEncodeType();
                                } else {
                                    mScheduleCallbackEncodeType = "h264";
                                }
                                // 返回调度地址
                                callBack.scheduleCallback(mPublish.getSessionID(),
                                        serverAddrs.getProto(), serverAddrs.getSn(),
                                        serverAddrs.getAppKey(), serverAddrs.getMainAddr());
                            }
                        } else if (event == Schedule.EVENT_FAILED) {
                            // 调度失败
                            if (callBack != null) {
                                // On failure the listener gets proto 0 and null sn, appKey and
                                // address, which is how it tells failure from success.
                                callBack.scheduleCallback(mPublish.getSessionID(),
                                        0, null, null, null);
                            }
                        }
                    }
                });

        // The real outcome is delivered only through the callback above.
        return -1;
    }

    /**
     * 获取调度返回值编码类型
     */
    public String getScheduleCallbackEncodeType(){
        return mScheduleCallbackEncodeType;
    }

    /**
     * Any non-zero result is reported as event 1000 through doErrorCallback, with session id 0
     * when there is no Publish. That includes -1 when Settings or the session is missing.
     */
    public void setMediaSetting(MediaSettings Settings) {
        int ret = -1;
        if (Settings != null) {
            if (mPublish != null) {
                RecorderLogger.i(TAG, "setMediaSetting() MediaSettings=" + Settings.toString());
                ret = Publish.setMediaSetting(mPublish.getSessionID(), Settings);
            }
        }
        if (ret != 0) {
            RecorderLogger.e(TAG, "setMediaSetting() ret=" + ret);
            if (null != mPublish) {
                doErrorCallback(mPublish.getSessionID(), 1000, ret, null);
            } else {
                doErrorCallback(0, 1000, ret, null);
            }
        }
    }

    /**
     * 如果是使用推流SO引擎采集，使用这个方法传入Camera对象和各个参数
     *
     * @param context
     * @param InputVideoType
     * @param camera
     * @param Settings
     */
    public void setInput(Context context, int InputVideoType, Camera camera,
                         MediaSettings Settings) {
        // A null Settings throws NullPointerException. Type 2 (screen recording) creates only
        // audio capture; type 0 (camera) creates camera capture and, when needed, audio capture.
        // Any other type stores the context and does nothing else.
        if (Settings == null) {
            RecorderLogger.e(TAG, "setInput() MediaSettings is null");
            throw new NullPointerException("MediaSettings is null");
        }
        RecorderLogger.i(TAG, "setInput inputVideoType=" + InputVideoType);
        mContext = context;
        // 2: 录屏, 0: 相机
        if (InputVideoType == 2) {
            // Assigned before isNeedAudioEncode, which reads mMediaSettings.
            mMediaSettings = Settings;
            setMediaSetting(mMediaSettings);
            if (isNeedAudioEncode()) {
                if (mAudioInput == null) {
                    mAudioInput = new AudioInput();
                }
                initAudioInputCallBack();
                mAudioInput.init(context, Settings);
            }
        } else if (InputVideoType == 0) {

            if (mVideoInput == null) {
                mVideoInput = new CameraInput();
            }
            // The preview is started before the settings are handed to the capture object.
            if (camera != null) {
                camera.startPreview();
            }
            setMediaSetting(Settings);
            // 设置设备类型
            Settings.setCamera(camera);
            // 视频和音频是分开采集的
            initVideoInputCallBack();
            // Stored before the isNeedAudioEncode check below and before the resume methods, which
            // re-init capture from it.
            mMediaSettings = Settings;
            mVideoInput.init(context, Settings);
            if (isNeedAudioEncode()) {
                if (mAudioInput == null) {
                    mAudioInput = new AudioInput();
                }
                initAudioInputCallBack();
                mAudioInput.init(context, Settings);
            }
        }
    }

    /**
     * Works like setInput with camera capture chosen by videoOn, but it does not start the camera
     * preview. Audio capture is built only when audioOn is true and the formats need encoding.
     */
    public void setInputAndRecord(Context context, boolean videoOn,
                                  boolean audioOn, Camera camera, MediaSettings Settings) {

        if (Settings == null) {
            RecorderLogger.e(TAG, "MediaSettings is null");
            throw new NullPointerException("MediaSettings is null");
        }
        mContext = context;
        mMediaSettings = Settings;
        setMediaSetting(Settings);

        if (videoOn) {

            if (mVideoInput == null) {
                mVideoInput = new CameraInput();
            }

            // 设置设备类型
            Settings.setCamera(camera);
            // 视频和音频是分开采集的
            initVideoInputCallBack();
            mVideoInput.init(context, Settings);
        }

        if (audioOn && isNeedAudioEncode()) {
            if (mAudioInput == null) {
                mAudioInput = new AudioInput();
            }
            initAudioInputCallBack();
            mAudioInput.init(context, Settings);
        }

    }

    /**
     * mMediaSettings must already be set. Example: input format 4096 with output format 0 gives
     * true; any other pair gives false, and then no AudioInput is created.
     */
    private boolean isNeedAudioEncode() {

        boolean result = false;
        // 输入为原始音频(4096)且输出为AAC(0)时需要编码
        if (mMediaSettings.getInputAudioFormat() == 4096
                && mMediaSettings.getOutputAudioFormat() == 0) {
            result = true;
        }

        RecorderLogger.i(TAG, "---isNeedAudioEncode():" + result);
        return result;
    }

    // 相机预览
    @Deprecated
    private boolean doPreview(Camera camera) {
        // Attaches the camera preview to displayView when it is a SurfaceView or TextureView. It
        // returns false when no view is set, the view is of another type, or attaching throws.
        boolean ret = false;

        //无Display View
        if (displayView == null) {
            return false;
        }
        //SurfaceView播放
        if (displayView instanceof SurfaceView) {
            try {
                camera.setPreviewDisplay(((SurfaceView) displayView).getHolder());
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            }
        }
        //TextureView播放
        else if (displayView instanceof TextureView) {
            try {
                camera.setPreviewTexture(((TextureView) displayView).getSurfaceTexture());
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Acts only in PLAY_LIVE_INIT, so a repeated call does nothing. Capture starts before connect,
     * but frames are still dropped until recorderState sees event 7.
     */
    public void start() {
        RecorderLogger.i(TAG, "start");
        if (playState == PLAY_LIVE_INIT) {
            if (null != mLiveCloudConfig) {
                Stats.pubOpen(mLiveCloudConfig.getSid());
            }
            initTimer();
            if (mVideoInput != null) {
                mVideoInput.start();
            }
            if (mAudioInput != null) {
                mAudioInput.start();
            }
            // Set before connect(), so an error reported during connect arrives in the START
            // state.
            playState = PLAY_LIVE_START;
            connect();
            RecorderLogger.d(TAG, "***playState：" + playState);
        }
    }

    public synchronized void stop(final int reason) {
        stop(reason, false);
    }

    /**
     * The state check makes the teardown run once; unInitTimer still runs on every call. Video
     * capture is released on the calling thread, while the native session and audio capture are
     * released on two separate background threads.
     */
    public synchronized void stop(final int reason,final boolean isSwithToHostin) {

        RecorderLogger.i(TAG, "--eof--stop---reason:" + reason+"-----isSwithToHostin:"+isSwithToHostin);

        if (playState != PLAY_LIVE_STOP) {
            playState = PLAY_LIVE_STOP;
            if (mVideoInput != null) {
                mVideoInput.stop();
                mVideoInput.unInit();
                mVideoInput = null;
            }
            if (mVideoInputCallBack != null) {
                mVideoInputCallBack = null;
            }

            // mPublish is cleared right away, so input methods drop frames at once while the
            // background thread frees the old session.
            final Publish publish = mPublish;
            mPublish = null;
            new Thread() {
                public void run() {
                    if (publish != null) {
                        publish.freePublishSesion(reason, isSwithToHostin);
                    }
                    // mLiveCloudConfig is read when the thread runs, not when stop was called.
                    if (null != mLiveCloudConfig) {
                        Stats.pubDestroy(mLiveCloudConfig.getSid());

                        // Scheduling state is destroyed only for a normal push; a resumed push
                        // leaves it.
                        if (!mResumePush) {
                            Schedule.scheduleDestroy(mLiveCloudConfig.getSid());
                        }
                        String sid = mLiveCloudConfig.getSid();
                        if (!TextUtils.isEmpty(sid)) {
                            Stats.sessionStop(sid);
                            Stats.sessionDestroy(sid);
                        }
                    }
                }
            }.start();
            // Audio capture is released off the calling thread; mAudioInput is cleared from this
            // thread as well.
            new Thread() {
                public void run() {
                    if (mAudioInput != null) {
                        mAudioInput.stop();
                        mAudioInput.unInit();
                        mAudioInput = null;
                    }
                    if (mAudioInputCallBack != null) {
                        mAudioInputCallBack = null;
                    }
                }
            }.start();

        }

        unInitTimer();

    }

    /**
     * 设置回调
     *
     * @param callBack
     */
    public void setCallBack(RecorderCallBack callBack) {
        RecorderLogger.i(TAG, "setCallBack");
        this.callBack = callBack;
    }

    /**
     * 设置软编码YUV数据回调
     *
     * @param recorderOutputImageCallBack
     */
    public void setRecorderOutputImageCallBack(
            RecorderOutputImageCallBack recorderOutputImageCallBack) {
        RecorderLogger.i(TAG, "setRecorderOutputImageCallBack");
        this.recorderOutputImageCallBack = recorderOutputImageCallBack;
    }

    public RecorderOutputImageCallBack getRecorderOutputImageCallBack() {
        return recorderOutputImageCallBack;
    }

    /**
     * Throttled to one request per 800 ms. Example: with requests at 1000 ms, 1500 ms and 1801 ms,
     * the second is ignored and the third is accepted. The newest NV21 snapshot and its size are
     * delivered on the single-thread executor.
     */
    public void getSoftEncodeOutputImage() {
        RecorderLogger.i(TAG, "---getSoftEncodeOutputImage()---");
        if (System.currentTimeMillis() - savePicTimeStamp <= 800) {
            return;
        }
        savePicTimeStamp = System.currentTimeMillis();
        savePicThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                recorderOutputImageCallBack.onOutputImage(tempOutputImage, ImageFormat.NV21,
                        tempOutputImageWidth, tempOutputImageHeight);
            }
        });
    }

    /**
     * 设置录像状态回调(用于提示用户是否使用了录音权限)
     *
     * @param recorderStateCallBack
     */
    public void setRecorderStateCallBack(
            RecorderStateCallBack recorderStateCallBack) {
        this.recorderStateCallBack = recorderStateCallBack;
    }


    /**
     * Resets the state, drops the view, shuts down the snapshot executor and clears the shared
     * instance, so the next staticCreate constructs a new object. Capture, the session and the
     * timer are released only by stop.
     */
    public void release() {
        RecorderLogger.i(TAG, "release");
        //释放手机cpu信息
        CpuUtils.uninitCpuInfo();

        playState = PLAY_LIVE_UNINIT;

        if (null != displayView) {
            displayView = null;
        }
        if (null != savePicThreadPool) {
            savePicThreadPool.shutdownNow();
            savePicThreadPool = null;
        }
        tempOutputImage = null;
        mCloudRecorder = null;
    }

    /**
     * Passes a null frame type.
     */
    public void videoInput(byte[] buffer, int len, long timestamp) {
        videoInput(buffer, len, timestamp, null);
    }

    /**
     * @param buffer
     * @param len
     * @param timestamp
     * @param frameType 关键帧标记
     */
    public void videoInput(byte[] buffer, int len, long timestamp, Constant.VideoFrameType frameType) {
        // With a session, a frame is encoded as media type 1 (video; audio uses 0) only while
        // connected and is dropped otherwise. Without a session and with external capture off, the
        // raw frame goes to encodeDataCallBack.
        if (mPublish != null) {
            if (playState == PLAY_STREAM_CONNECT) {
                mPublish.encode(buffer, len, 1, timestamp);
            } else {
                if (Logger.LOG_ENABLE) {
                    RecorderLogger.d(TAG, "videoInput drop");
                }
            }
        } else if (!isUsePublish && encodeDataCallBack != null) {
            encodeDataCallBack.onEncodeData(buffer, len, timestamp, Constant.DataType.VIDEO, frameType);
        }
    }

    /**
     * 视频数据输入
     *
     * @param buffer    数据
     * @param len       数据大小
     * @param timestamp 时间戳
     * @param extraData 附加化数据
     * @param frameType 关键帧标记
     */
    public void videoInput(byte[] buffer, int len, long timestamp, String extraData,Constant.VideoFrameType frameType) {
        // A null or empty extraData falls back to a plain encode; otherwise the string is attached
        // to the frame.
        if (mPublish != null) {
            if (playState == PLAY_STREAM_CONNECT) {
                if (TextUtils.isEmpty(extraData)) {
                    Logger.d(TAG,"videoInput length=" + len+",encodeWithExtenddata=="+extraData);
                    mPublish.encode(buffer, len, 1, timestamp);
                } else {
                    Logger.d(TAG,"videoInput length=" + len+",encodeWithExtenddata=="+extraData);
                    mPublish.encodeWithExtenddata(buffer,len,extraData, 1,timestamp);
                }
            } else {
                if (Logger.LOG_ENABLE){
                    RecorderLogger.d(TAG, "videoInput drop");
                }
            }
        } else if (!isUsePublish && encodeDataCallBack != null) {
            encodeDataCallBack.onEncodeData(buffer, len, timestamp, Constant.DataType.VIDEO, frameType);
        }
    }

    /**
     * 视频数据输入
     *
     * @param buffer    数据
     * @param len       数据大小
     * @param timestamp 时间戳
     * @param extraData 附加化数据
     * @param extraDataLen 附加化数据大小
     * @param frameType 关键帧标记
     */
    public void videoInput(byte[] buffer, int len, long timestamp, byte[] extraData, int extraDataLen,Constant.VideoFrameType frameType) {
        // A null extraData or a non-positive extraDataLen falls back to a plain encode.
        if (mPublish != null) {
            if (playState == PLAY_STREAM_CONNECT) {
                if (extraData == null || extraDataLen <= 0) {
                    Logger.d(TAG, "videoInput length=" + len + ",extraDataLen==" + extraDataLen);
                    mPublish.encode(buffer, len, 1, timestamp);
                } else {
                    Logger.d(TAG, "videoInput length=" + len + ",extraDataLen==" + extraDataLen + ",extraData length:" + extraData.length);
                    mPublish.encodeWithExtenddata2(buffer, len, extraData, extraDataLen, 1, timestamp);
                }

            } else {
                if (Logger.LOG_ENABLE){
                    RecorderLogger.d(TAG, "videoInput drop");
                }
            }
        } else if (!isUsePublish && encodeDataCallBack != null) {
            encodeDataCallBack.onEncodeData(buffer, len, timestamp, Constant.DataType.VIDEO, frameType);
        }
    }

    /**
     * @param buffer
     * @param len
     * @param sps sps avccextradata, 请在编码前首先更新__updateAvccExtraData
     * @param spsLen
     * @param pps pps avccextradata, 请在编码前首先更新__updateAvccExtraData
     * @param ppsLen
     * @param timestamp
     */
    public void sendH265VideoData(byte[] buffer, int len, byte[] sps, int spsLen , byte[] pps , int ppsLen , long timestamp) {
        // Unlike videoInput, this does not check playState and sends whenever a session exists.
        if (mPublish != null) {
            mPublish.encode2(buffer, len, sps,spsLen, pps, ppsLen, 1, timestamp);
        }
    }

    public void updateAvccExtraData(byte[] datas,int inLen) {
        if (mPublish != null) {
            RecorderLogger.d(TAG,"LiveCloudRecorder  updateAvccExtraData:inLen"+inLen);
            mPublish.updateAvccExtraData(datas,inLen);
        }
    }

    /**
     * There is no encodeDataCallBack fallback here: without a session, audio is discarded.
     */
    public void audioInput(byte[] buffer, int len, long timestamp) {
        if (mPublish != null) {
            if (playState == PLAY_STREAM_CONNECT) {
                mPublish.encode(buffer, len, 0, timestamp);
            } else {
                RecorderLogger.d(TAG, "audioInput drop");
            }
        }
    }

    /**
     * Builds one listener, then attaches it to the current mVideoInput on every call; it does
     * nothing when mVideoInput is null.
     */
    private void initVideoInputCallBack() {
        RecorderLogger.i(TAG,"initVideoInputCallBack");
        if (mVideoInput != null) {
            if (mVideoInputCallBack == null) {
                mVideoInputCallBack = new InputCallBack() {

                    @Override
                    public void onInput(byte[] buffer, int width, int height) {
                        // The preview listener gets frames even without a session, but only while
                        // connected.
                        if (playState == PLAY_STREAM_CONNECT
                                && mCloudPreviewCallback != null) {
                            mCloudPreviewCallback.onPreviewFrame(buffer, width, height);
                        }
                        if (mPublish != null) {
                            if (playState == PLAY_STREAM_CONNECT) {
                                // A full copy of the frame, so the snapshot keeps its pixels when
                                // the capture buffer is written again later.
                                tempOutputImage = Arrays.copyOfRange(buffer, 0, buffer.length);
                                tempOutputImageWidth = width;
                                tempOutputImageHeight = height;
                                // The encoded length is the YUV 4:2:0 size width*height*3/2; for
                                // example, 640x480 gives 460800 bytes. The timestamp is wall-clock
                                // time.
                                mPublish.encode(buffer, width * height * 3 / 2,
                                        1,
                                        System.currentTimeMillis());
                            } else {
                                if (Logger.LOG_ENABLE) {
                                    RecorderLogger.d(TAG, "drop width=" + width + " height=" + height + " type=1");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int type, int flag) {
                    }
                };
            }
            mVideoInput.setInputCallBack(mVideoInputCallBack);
        }
    }

    /**
     * Same pattern as the video listener: created once and attached to whatever mAudioInput
     * currently is.
     */
    private void initAudioInputCallBack() {
        RecorderLogger.i(TAG, "initAudioInputCallBack，isUsePublish："+isUsePublish+",mPublish:"+mPublish);
        if (mAudioInput != null) {
            if (mAudioInputCallBack == null) {
                mAudioInputCallBack = new InputCallBack() {

                    @Override
                    public void onInput(byte[] buffer, int len, int extra) {
                        if (mPublish != null) {
                            if (playState == PLAY_STREAM_CONNECT) {
                                mPublish.encode(buffer, len, 0,
                                        System.currentTimeMillis());
                            } else {
                                if (Logger.LOG_ENABLE) {
                                    RecorderLogger.d(TAG, "drop audioLength=" + len
                                            + " type=0");
                                }
                            }
                        } else if (!isUsePublish && encodeDataCallBack != null) {
                            // Without a session and with external capture off, raw audio goes to
                            // encodeDataCallBack with a wall-clock timestamp.
                            encodeDataCallBack.onEncodeData(buffer, len, System.currentTimeMillis(), Constant.DataType.AUDOI,null);
                        }
                    }

                    @Override
                    public void onError(int type, int flag) {
                        // 蓝牙耳机重新连接
                        if (type == 3) {
                            // 暂停视频和音频
                            pauseRecorder();
                            // 恢复音频
                            resumeAudioRecorder();
                            if (Logger.LOG_ENABLE) {
                                RecorderLogger
                                        .d(TAG,
                                                "errorCode == AudioInput.ERROR_AUDIO_BLUETOOTH_HEADSET_RECONNECTED");
                            }
                        } else {
                            // Any other capture error is reported as event -200, with the error
                            // type as param1.
                            RecorderLogger
                                    .d(TAG, "ERROR_CODE.TERROR_INPUT_AUDIO");
                            if (mPublish != null) {
                                doErrorCallback(mPublish.getSessionID(), -200,
                                        type, null);
                            } else {
                                doErrorCallback(0, -200,
                                        type, null);
                            }
                        }
                    }

                };
            }
            mAudioInput.setInputCallBack(mAudioInputCallBack);
        }
    }

    /**
     * Resume mode needs setRespawn first, otherwise event -201 is reported. A normal connect
     * reports any non-zero result as event 6.
     */
    private void connect() {
        if (mResumePush) {
            RecorderLogger.i(TAG, "respawn");
            if (mInfo == null || mLen == 0) {
                doErrorCallback(mPublish.getSessionID(),
                        -201, -1, null);
            } else {
                mPublish.respawn(mInfo, mLen);
            }
        } else {
            RecorderLogger.i(TAG, "connect");
            int ret = -1;
            if (null != mPublish) {
                ret = mPublish.connect();
            }
            if (ret != 0) {
                if (null != mPublish) {
                    doErrorCallback(mPublish.getSessionID(), 6, ret, null);
                } else {
                    doErrorCallback(0, 6, ret, null);
                }
            }
        }
    }

    /**
     * 是否关闭音频 静音
     *
     * @param enable
     */
    public void setMute(boolean enable) {
        // Does nothing when no audio capture exists.
        RecorderLogger.i(TAG, "setMute=" + enable);
        if (mAudioInput != null) {
            mAudioInput.setMute(enable);
        }
    }

    /**
     * Returns false when no audio capture exists.
     */
    public boolean isMute() {
        boolean ret = false;
        if (mAudioInput != null) {
            ret = mAudioInput.isMute();
        }
        return ret;
    }

    /**
     * 获取采集状态信息
     *
     * @param mediaTransportInfo
     * @return
     */
    private int getMediaTansportInfo(MediaTransportInfo mediaTransportInfo) {
        // Returns -1 without a session; speedTimer ignores the result, so the snapshot keeps its
        // previous values.
        int ret = -1;
        if (mPublish != null) {
            ret = mPublish.getMediaTransportInfo(mediaTransportInfo);
        }
        return ret;
    }

    /**
     * 获取推流速度
     *
     * @param mTime 计算时间间隔 单位 s
     * @return 推流速度 单位 KB/s
     */
    public int getUploadSpeed(int mTime) {
        // Does not measure anything; it sets the sampling period (values of 0 or less become 1)
        // and returns the speed from the last sample. The new period applies from the following
        // ticks.
        if (mTime <= 0) {
            speedTime = 1;
        } else {
            speedTime = mTime;
        }
        return speed;
    }

    /**
     * 获取推流帧率
     */
    public int getFpsSpeed() {
        return fpsSpeed;
    }

    /**
     * 获取推流丢包率
     */
    public int getPacketLossRate() {
        return packetLossRate;
    }

    /**
     * 获取音视频传输信息
     *
     * @return MediaTransportInfo
     */
    public MediaTransportInfo getMediaTransportInfo() {
        return mMediaTransportInfo;
    }

    /**
     * Runs on the Timer thread and turns counter deltas into per-second rates. Example: with
     * speedTime 2, a previous count of 100000 and 300000 bytes sent now, (200000/2)/1024 gives
     * speed 97 KB/s.
     */
    private void speedTimer() {

        if (mMediaTransportInfo == null) {
            mMediaTransportInfo = new MediaTransportInfo();
        }

        getMediaTansportInfo(mMediaTransportInfo);
        // A sent counter that goes down makes the previous value 0, so the delta becomes the whole
        // current count instead of a negative number.
        if (mMediaTransportInfo.getBytes_sent() < lastSendByte) {
            lastSendByte = 0;
        }

        long mTemp = mMediaTransportInfo.getBytes_sent() - lastSendByte;
        mTemp = mTemp / speedTime;
        lastSendByte = mMediaTransportInfo.getBytes_sent();

        // A positive rate under 1024 B/s reports 1, so a trickle never shows as 0 KB/s.
        if (mTemp <= 0) {
            speed = 0;
        } else if (mTemp < 1024) {
            speed = 1;
        } else {
            speed = (int) (mTemp / 1024);
        }

        //帧率
        long videoTemp = mMediaTransportInfo.getVideo_Iframes_sent() + mMediaTransportInfo.getVideo_Bframes_sent()
                + mMediaTransportInfo.getVideo_Pframes_sent() - lastSendFps;
        // Example: 50 new I, B and P frames over a 2-second period give fpsSpeed 25.
        fpsSpeed = (int) (videoTemp / speedTime);
        lastSendFps = mMediaTransportInfo.getVideo_Iframes_sent() + mMediaTransportInfo.getVideo_Bframes_sent()
                + mMediaTransportInfo.getVideo_Pframes_sent();


        //丢包率
        long queuedBytes = mMediaTransportInfo.getBytes_queued() - lastQueuedBytes;
        long droppedBytes = mMediaTransportInfo.getBytes_dropped() - lastDroppedBytes;
        // Example: 200000 newly queued bytes and 5000 newly dropped bytes give 2 percent, capped
        // at 100. With no new queued bytes, the previous rate is kept.
        if (queuedBytes > 0) {
            packetLossRate = (int) (droppedBytes * 100 / queuedBytes);
            packetLossRate = packetLossRate <= 100 ? packetLossRate : 100;
        }
        lastQueuedBytes = mMediaTransportInfo.getBytes_queued();
        lastDroppedBytes = mMediaTransportInfo.getBytes_dropped();

        // Samples happen only when count is a multiple of speedTime, so logging needs count to be
        // a multiple of both speedTime and 10.
        if (count % 10 == 0) {
            RecorderLogger.i(TAG, "LiveCloud:MediaTransportInfo: " + mMediaTransportInfo.toString());
            RecorderLogger.i(TAG, "LiveCloud:MediaTransportInfo:speed:" + speed
                    + "KB/S--fpsSpeed:" + fpsSpeed
                    + "---视频丢帧：" + (mMediaTransportInfo.getVideo_Iframes_dropped() + mMediaTransportInfo.getVideo_Bframes_dropped()
                    +mMediaTransportInfo.getVideo_Pframes_dropped())
                    + "---视频堆积：" + mMediaTransportInfo.getQueue_length() + ",丢包率：" + packetLossRate);
        }
    }

    /**
     * The task runs at once and then every 1000 ms. It samples on ticks where count divides evenly
     * by speedTime; for example, speedTime 3 samples on ticks 3, 6, 9 and so on.
     */
    private void initTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    count++;
                    if ((count % speedTime) == 0) {
                        speedTimer();
                    }
                }
            };
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
            count = 0;
        }
    }

    /**
     * Both fields are set to null because a cancelled java.util.Timer cannot schedule again;
     * initTimer then creates a new Timer.
     */
    private void unInitTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Forwards to callBack.recorderState, so errors and native events reach the same listener; the
     * call is dropped when no callback is set.
     */
    public void doErrorCallback(int sessionId, int pubEvent, int param1, String param2) {
        if (callBack != null) {
            RecorderLogger.e(TAG, "LiveCloud:doErrorCallback():sessionId" + sessionId + "--pubEvent:" + pubEvent
                    + "---param:" + param1 + "---ctx:" + param2);
            callBack.recorderState(sessionId, pubEvent, param1, param2);
        }
    }

    public void setEncodeDataCallBack(RecordEncodeDataCallBack encodeDataCallBack) {
        this.encodeDataCallBack = encodeDataCallBack;
    }

    /**
     * 设置云预览回调, 仅做预览使用
     *
     * @param callback
     */
    public void setCloudPreviewCallback(CloudPreviewCallback callback) {
        mCloudPreviewCallback = callback;
    }

    /**
     * The config is stored before it is checked. A config with an empty channel id throws
     * IllegalArgumentException but stays stored, and null is accepted.
     */
    public void setConfig(LiveCloudConfig mLiveCloudConfig) {
        this.mLiveCloudConfig = mLiveCloudConfig;
        //noinspection ConstantConditions
        if (null != mLiveCloudConfig && TextUtils.isEmpty(mLiveCloudConfig.getCid())) {
            throw new IllegalArgumentException("need channel id");
        }
        RecorderLogger.i(TAG, "setConfig() ---LiveCloudConfig:" + mLiveCloudConfig);
    }

    public LiveCloudConfig getConfig() {
        return mLiveCloudConfig;
    }

    /**
     * Native event sink. The state updates sit inside the callBack check, so without setCallBack
     * the state never reaches PLAY_STREAM_CONNECT and every frame is dropped.
     */
    @Override
    public void recorderState(int sessionId, int pubEvent, int param1,
                              String param2) {
        if (callBack != null) {
            RecorderLogger.i(TAG, "recorderState pubEvent=" + pubEvent);
            callBack.recorderState(sessionId, pubEvent, param1, param2);
            // 7: 已连接, 101: 录音权限被拒绝
            if (pubEvent == 7) {
                playState = PLAY_STREAM_CONNECT;
                RecorderLogger.d(TAG, "***playState：" + playState);
            } else if (pubEvent == 101) {
                // Event 101 also goes to recorderStateCallBack, if one is set.
                if (recorderStateCallBack != null) {
                    recorderStateCallBack.recorderState(sessionId, pubEvent,
                            param1);
                }
            }
        }
    }

    @Deprecated
    @Override
    public void snCallback(int sn, String mainAddr) {
        // Forwarded only when a callback is set.
        if (callBack != null) {
            callBack.snCallback(sn, mainAddr);
        }
    }

    // for test
    public void test_setSchedulingUrl(String url) {
        // Also sets mSetScheduleUrl, so prepare sends this URL instead of its default.
        RecorderLogger.i(TAG, "Set Schedule url=" + url);
        mUrl = url;
        mSetScheduleUrl = true;
    }

    public void test_setProto(int proto) {
        mProto = proto;
    }

    /**
     * ---添加水印API---
     *
     * @param enable 是否启用水印功能, true - 启用, false - 不启用
     * @return true - 成功, false - 失败
     */
    public boolean setWaterMarkState(boolean enable) {
        // Returns false without a session, and true once the state has been handed to Publish.
        if (null != mPublish) {
            mPublish.setWaterMarkState(enable);
            return true;
        }
        return false;
    }

    /**
     * ---添加水印API---
     *
     * @param bmp   水印图片, 需要包含透明通道, 图片长宽需要是2的倍数
     * @param posX  X坐标
     * @param posY  Y坐标
     * @param angle 旋转角度(度)
     * @return true - 成功, false - 失败
     */
    public boolean addWaterMark(Bitmap bmp, int posX, int posY, int angle) {
        // A non-zero angle rotates the image about its centre and recycles the caller's bitmap.
        // Without a session, nothing is done and false is returned. The bitmap is also recycled
        // after a successful conversion, so the caller must not reuse it.
        if (null != mPublish) {
            Bitmap returnBitmap = bmp;
            if (0 != angle) {
                // 旋转图片 动作
                Matrix matrix = new Matrix();
                matrix.setRotate(angle, (float) returnBitmap.getWidth() / 2, (float) returnBitmap.getHeight() / 2);
                Bitmap rotatedBitmap = Bitmap.createBitmap(returnBitmap, 0, 0, returnBitmap.getWidth(), returnBitmap.getHeight(), matrix, true);
                returnBitmap.recycle();
                returnBitmap = rotatedBitmap;
            }

            if (!returnBitmap.hasAlpha()) {
                // 不支持 Bitmap 不包含透明通道的情况
                return false;
            }

            int w = returnBitmap.getWidth();
            int h = returnBitmap.getHeight();

            // Example: a 101x50 bitmap is rejected because 101 & 1 is 1, while 100x50 passes.
            if ((w & 0x01) != 0 || (h & 0x01) != 0) {
                // 不支持 Bitmap 宽度或高度为奇数的情况
                return false;
            }

            // Example: for 100x50 there are 5000 ARGB pixels, so the NV21 plane takes 7500 bytes
            // and the alpha plane 5000 bytes.
            int[] argb = new int[w * h];
            returnBitmap.getPixels(argb, 0, w, 0, 0, w, h);

            byte[] NV21 = new byte[w * h * 3 / 2];
            byte[] ALPHA = new byte[w * h];
            WaterMarker.transformARGB2NV21(NV21, ALPHA, argb, w, h);

            returnBitmap.recycle();

            mPublish.addWaterMark(NV21, ALPHA, posX, posY, w, h);

            return true;
        }
        return false;
    }


    /**
     * ---添加水印API---
     *
     * 从水印队列中移除所有的水印, 添加新的水印, 将会重新添加
     *
     * @return true - 成功, false - 失败
     */
    public boolean removeAllWaterMark() {
        // Returns false when there is no session.
        if (null != mPublish) {
            mPublish.removeAllWaterMark();
            return true;
        }
        return false;
    }

    /**
     * ---宽带自动感应API---
     *
     * @param state
     */
    public void setAutoAdjustState(int state) {
        // Any positive state enables the adjustment. Without a session nothing is stored, so
        // getAutoAdjustState keeps its old value.
        RecorderLogger.i(TAG, "setAutoAdjustState=" + state);
        if (mPublish != null) {
            autoAdjustState = (state > 0) ? true : false;
            mPublish.setAutoAdjust(autoAdjustState);
        }
    }

    /**
     * 获取动态码率调整状态
     */
    public boolean getAutoAdjustState() {
        return autoAdjustState;
    }

    /**
     * ---宽带自动感应API---
     */
    public int getAdjustBitrate() {
        // Returns 0 when there is no session.
        int retBit = 0;
        if (mPublish != null) {
            retBit = mPublish.getAdjustBitrate();
        }
        RecorderLogger.i(TAG, "getAdjustBitrate=" + retBit);
        return retBit;
    }

    /**
     * ---热备切换API---
     *
     * @param sn   序列号,不使用传空
     * @param ip   服务器IP
     * @param port 服务器端口
     */
    public void forceReconnect(String sn, String ip, short port) {
        // Ignored when there is no session.
        if (mPublish != null) {
            RecorderLogger
                    .i(TAG, "forceReconnect sid=" + sn + " ip=" + ip + ", port=" + port);
            mPublish.forceReconnect(sn, ip, port);
        }
    }

    /**
     * 设置断点续传
     *
     * @param info 续传特征码
     * @param len  特征码长度
     */
    public void setRespawn(String info, int len) {
        // In resume mode this must come before start, because connect reads mInfo and mLen.
        RecorderLogger.i(TAG, "setRespawn len=" + len);
        mInfo = info;
        mLen = len;
    }

    /**
     * 设置调度参数
     *
     * @param userData
     */
    public void setScheduleUserData(String userData) {
        RecorderLogger.i(TAG, "setScheduleUserData=" + userData);
        this.userData = userData;
    }

    /**
     * Sends the whole array; it does nothing when there is no session or the buffer is null.
     */
    public void sendUserData(byte[] buffer, boolean audio) {
        if (mPublish != null && buffer != null) {
            mPublish.sendUserData(buffer, buffer.length, audio);
        }
    }

    public int getLivePushStatus() {
        // Returns -3 when there is no session; otherwise the native status is returned.
        if (mPublish == null) {
            return -3;
        } else {
            return mPublish.getLivePushStatus();
        }

    }

    /**
     * 暂停推送livecloud
     * 先调用这个pauseRecorder再启动小视频录制
     * 小视频录制结束后，需要重新启动音视频采集后在调用resumeRecorder
     */
    public void pauseRecorder() {
        RecorderLogger.i(TAG, "LiveCloud ----pauseRecorder" + " state=" + playState
                + " mAudioInput=" + mAudioInput);
        if (playState != PLAY_LIVE_PAUSE) {
            playState = PLAY_LIVE_PAUSE;

            // 关闭音频
            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput.unInit();
                mAudioInput = null;
            }

            if (mPublish != null) {
                mPublish.pause();
            }
        }
    }

    /**
     * 仅供相机预览使用，停止推流的同时需要停止音频采集。
     * 调用此方法必须要有resumePublish()方法来调用恢复推流。
     */
    public void pausePublish() {
        // playState is not changed, so the capture listeners keep handing frames to the paused
        // Publish.
        if (mPublish != null) {
            RecorderLogger.i(TAG, "LiveCloud ----pausePublish()");
            mPublish.pause();
        }
    }

    /**
     * Destroys audio capture unless the recorder is already paused by pauseRecorder.
     */
    public void pauseAudioRecord() {
        RecorderLogger.i(TAG, "LiveCloud ----pauseAudioRecord" + " state=" + playState
                + " mAudioInput=" + mAudioInput);
        if (playState != PLAY_LIVE_PAUSE) {
            // 关闭音频
            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput.unInit();
                RecorderLogger.i(TAG, "LiveCloud ----pauseAudioRecord mAudioInput.unInit()");
                mAudioInput = null;
            }
        }
    }

    /**
     * Acts only when audio needs encoding and no capture exists. It rebuilds, initializes and
     * starts capture from the context and settings saved by setInput.
     */
    public void resumeAudioRecord() {
        if (isNeedAudioEncode()) {
            if (mAudioInput == null) {
                RecorderLogger.i(TAG, "LiveCloud ----resumeAudioRecord AudioInput()");
                mAudioInput = new AudioInput();
                initAudioInputCallBack();
                mAudioInput.init(mContext, mMediaSettings);
                mAudioInput.start();
            }
        }
    }

    /**
     * Re-initializes the existing camera capture with a new Camera but does not start it;
     * resumeVideoTransport starts it.
     */
    public void resumeVideoRecord(Camera camera) {
        if (mVideoInput != null) {
            RecorderLogger.i(TAG, "LiveCloud ----LiveCloudRecorder-----resumeVideoRecord()");
            mMediaSettings.setCamera(camera);
            mVideoInput.init(mContext, mMediaSettings);
        }
    }

    public void resumeVideoTransport() {
        if (mVideoInput != null) {
            RecorderLogger.i(TAG, "LiveCloud ----LiveCloudRecorder-----resumeVideoTransport()");
            mVideoInput.start();
        }
    }

    public void resumeAudioTransport() {
        if (mAudioInput != null) {
            RecorderLogger.i(TAG, "LiveCloud ----LiveCloudRecorder-----resumeAudioTransport()");
            mAudioInput.start();
        }
    }

    /**
     * Pauses only the video transport, and does nothing while the recorder is paused.
     */
    public void pauseVideoRecord() {
        RecorderLogger.i(TAG, "LiveCloud ----pauseVideoRecord" + " state=" + playState
                + " mAudioInput=" + mAudioInput);
        if (playState != PLAY_LIVE_PAUSE) {
            // 暂停视频传输
            if (mVideoInput != null) {
                mVideoInput.pauseTansport();
            }
        }
    }

    /**
     * Used by the bluetooth reconnect path. It does not attach a listener itself; resumeRecorder
     * attaches the existing audio listener before starting capture.
     */
    private void resumeAudioRecorder() {
        RecorderLogger.i(TAG, "LiveCloud ----resumeAudioRecorder() ");
        if (isNeedAudioEncode()) {
            if (mAudioInput == null) {
                mAudioInput = new AudioInput();
            }
            mAudioInput.init(mContext, mMediaSettings);
        }
        resumeRecorder();
    }

    /**
     * Acts only from PLAY_LIVE_PAUSE and sets PLAY_STREAM_CONNECT directly, without waiting for a
     * native connect event.
     */
    public void resumeRecorder() {
        RecorderLogger.i(TAG, "LiveCloud ----resumeRecorder" + " state=" + playState
                + " mAudioInput=" + mAudioInput);
        if (playState == PLAY_LIVE_PAUSE) {
            playState = PLAY_STREAM_CONNECT;
            if (mAudioInput != null) {
                mAudioInput.setInputCallBack(mAudioInputCallBack);
                mAudioInput.start();
            }

            if (mPublish != null) {
                mPublish.resume();
            }
        }
    }

    /**
     * 与pausePublish联合使用，暂停后需要恢复推流需要调用此方法。
     * 调用此方法需要先启动音频采集。
     *
     */
    public void resumePublish() {

        if (mPublish != null) {
            RecorderLogger.i(TAG, "LiveCloud----LiveCloudRecorder----resumePublish()");
            mPublish.resume();
        }
    }

    @Override
    public void onEncodedMessage(int media_type, int stream_info,
                                 ByteBuffer data, int data_offset, long pts) {
        // Passes listeners the direct buffer registered through startRecordAAC; until
        // startRecordAAC has allocated it, nothing is forwarded.
        if (callBack != null && mAACByteBuffer != null) {
            callBack.onEncodedMessage(media_type, stream_info, mAACByteBuffer, data_offset, pts);
        }
    }

    public void startRecordAAC() {
        // The buffer is allocated once and reused across start and stop cycles. Exceptions are
        // printed and swallowed, so failures are not reported to the caller.
        try {
            if (mAACByteBuffer == null) {
                mAACByteBuffer = ByteBuffer.allocateDirect(AAC_BUFFER_SIZE);
            }
            if (mPublish != null) {
                mPublish.startRecordAAC(mAACByteBuffer, AAC_BUFFER_SIZE, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecordAAC() {
        try {
            if (mPublish != null) {
                mPublish.stopRecordAAC();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by RecorderCallBack; scheduling results reach callBack through the ScheduleCallBack
     * built in prepare.
     */
    @Override
    public void scheduleCallback(int sessionID, int proto, String sn, String appKey, String mainAddr) {

    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Sets the state directly without the checks in start, stop or resume, which changes whether
     * input frames are encoded.
     */
    public void setPlayState(int playState) {
        RecorderLogger.i(TAG,"LiveCloud-----setPlayState()----playState:"+playState);
        this.playState = playState;
    }

    public void updateResolutionRatio(int width,int height){
        if (mPublish != null) {
            RecorderLogger.i(TAG, "LiveCloud-----updateResolutionRatio()----inWidth:" + width + "-----inHeight:" + height);
            mPublish.updateResolutionRatio(width,height);
        }
    }


    /**
     * Static pass-through to the native engine; it needs no session.
     */
    public static boolean mp4Optimize(String inputPath,String outputPath) {
        return Publish.mp4Optimize(inputPath,outputPath);
    }

    public static String getVersion(){
        return VERSION;
    }
}
