/*
 * Runs a camera-to-stream pipeline: it opens an Android camera with a 1280x720 preview in either
 * orientation, draws its frames through a GL surface view, and hands them to a LiveCloudRecorder
 * for hardware encoding (method 1, through an HCTextureMovieEncoder fed by the renderer) or
 * software encoding (method 2, where the recorder reads the camera itself). Callers configure
 * channel id, push address, orientation, display view and callbacks, then call prepare,
 * startPreview and startPublish; prepare builds the media settings that the renderer and the
 * frame-rate timer read later. Pause and resume requests run in order on one worker thread, while
 * face-point detection for drawing effects runs on its own single-thread executor fed from preview
 * frames. The open camera, its cached parameters and the current facing are shared by all these
 * paths, and synchronized reset and release methods guard them. Failures are mostly reported
 * through the state callback as status codes, not thrown.
 */
package com.qihoo.livecloud.livekit.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;

import com.livecloud.jni.LibYuv;
import com.qihoo.faceapi.IQhFaceAuthorizeCallback;
import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;
import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.faceu.QHVCDrawEff2;
import com.qihoo.livecloud.hc.HCCameraSurfaceRenderer;
import com.qihoo.livecloud.hc.HCTextureMovieEncoder;
import com.qihoo.livecloud.livekit.camera.CameraHelper;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderOutputImageCallBack;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Accelerometer;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.makeup.gpu.IQhMakeUpAuthorizeCallback;
import com.qihoo.makeup.gpu.QhMakeUpApi;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Can be used as a process-wide singleton through getInstance, or built directly through the
 * public constructor, which does not register itself as that singleton.
 */
public class QHVCLiveKit {

    /**
     * Version string that each constructor hands to ModuleVersion, and that getVersion returns.
     */
    private static final String VERSION = "2.5.7.20121601";
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance; release sets it back to null so the next getInstance builds a fresh kit.
     */
    private static volatile QHVCLiveKit mInstance;
    private static String TAG = "QHVCLiveKit";
    //  录制类
    protected LiveCloudRecorder mLiveCloudRecorder;
    //  推流地址
    protected String rtmpPushAddr = "";
    /**
     * Default average bitrate of 300 * 2 * 1024 = 614400; setBitrate replaces it, and
     * transformMediaSettings copies it into the media settings each time initCamera runs.
     */
    protected int avgBitrate = 300 * 2 * 1024;
    protected Context mContext;
    protected QHVCRecorderCallBack mQHVCRecorderCallBack;
    protected RecorderCallBack mRecorderCallBack;
    protected QHVCMediaSettings mQHVCMediaSettings;
    protected QHVCPublishSettings mQHVCPublishSettings;
    /**
     * 1 selects the hardware texture encoder and 2 selects software encoding in the recorder;
     * setEncodeMethod demotes 1 to 2 when isSupportHardwareCoding is false.
     */
    protected int mEncodeMethod; // 软硬编
    protected HCCameraSurfaceRenderer mHCCameraSurfaceRenderer;
    protected GLSurfaceView mGlSurfaceView;
    protected LiveCloudConfig config;
    protected QHVCSdkConfig qhvcSdkConfig;
    //  状态返回的sessionId
    protected String mStateSessionId;
    protected HCTextureMovieEncoder mTextureMovieEncoder;
    private MediaSettings mediaSetting;
    private Camera mCamera;
    private CameraHelper mCameraHelper;
    private List<Camera.Size> mCameraSizes = null;
    private Timer mFPSTimer;
    private TimerTask mFPSTimerTask;
    private QHVCCloudPreviewCallback mQHVCCloudPreviewCallback;
    private AtomicBoolean releasingCamera = new AtomicBoolean(false);
    //  默认前置摄像头，0为后置
    private int mCurrentCameraType = 1;
    //  直播间
    protected String mChannelId = "";
    //  是否启动
    private boolean isStartRecord = false;
    //  是否打开视频录制 audio:音频  video:视频
    private boolean enableVideo = true;
    private boolean enableAudio = true;
    //  1：竖屏  2：横屏
    private int orientation = 1;
    //  设置的Sdk支持的Preview宽高
    private int previewWidth = 720;
    private int previewHeight = 1280;
    //  设置的Sdk支持的硬编码宽高
    protected int hardEncodeSizeWidth = 360;
    protected int hardEncodeSizeHeight = 640;
    /**
     * Passed to the recorder only inside prepare, so setAutoAdjustState has no effect once prepare
     * has run.
     */
    private int openAutoAdjust;
    /**
     * Mirror flag reported by isMirro; setMirro forwards it to the renderer only when a renderer
     * already exists.
     */
    private boolean isVideoEncodeMirro;
    private boolean mPreviewMirro;
    /**
     * Set in prepare from the output video format: format 0 gives 1 and format 16 gives 2; any
     * other format leaves the previous value, 0 at first. It is passed to the
     * HCTextureMovieEncoder constructor.
     */
    private int mEncodeType;

    protected QHVCDrawEff2 m_draw_eff = new QHVCDrawEff2();
    private boolean m_b_use_qhfacedetected = true;                                 //使用人脸识别
    private QHVCDrawEff2.QhTracker m_qh_tracker = null;                            //跟踪辅助类
    private long n_frame_ctrl = 0;                                                 //控制人脸识别频率
    private AtomicInteger m_thread_exec_counter = new AtomicInteger(0);            //待执行的人脸识别任务数
    /**
     * Holds at most one frame, so only the newest preview frame waits for detection; catchPoints
     * drops the queued one when a newer frame arrives.
     */
    private ArrayBlockingQueue<byte[]> m_yuv_buff = new ArrayBlockingQueue<>(1);   //数据堆
    /**
     * One thread, so detection tasks run one at a time and never touch data_rotate_scale or the
     * tracker concurrently; release shuts it down and sets it to null.
     */
    private ExecutorService face_dectect_thread_exec = Executors.newSingleThreadExecutor();
    /**
     * 720x1280 preview frames are detected at 160x90.
     */
    private final int m_n_face_detected_scale = 8;                                 //人脸识别缩放比例
    /**
     * Scaled and rotated detection frame, allocated on the first detection task from the preview
     * size at that moment and reused afterwards.
     */
    private byte[] data_rotate_scale = null;
    private int mFaceURotate = 1;           //faceu旋转角

    private QhFaceInfo[] mInfos = null;
    private Object lockFace = new Object();

    private PointF[] mPointTmp = null;
    private PointF[] mPointFace = null;

    // 为false时prepare使用默认设置
    protected boolean isAdvance = false;
    // 部分机型使用自动对焦
    public static boolean bAutoFocus = false;

    static {
        // Turns on auto-focus preference for devices whose model string contains one of a fixed
        // list of substrings; setCameraFocusMode reads the flag each time a camera is reset.
        if (Build.MODEL.contains("GT-I9505") ||
                Build.MODEL.contains("GT-I9506") ||
                Build.MODEL.contains("GT-I9500") ||
                Build.MODEL.contains("SGH-I337") ||
                Build.MODEL.contains("SGH-M919") ||
                Build.MODEL.contains("SCH-I545") ||
                Build.MODEL.contains("SPH-L720") ||
                Build.MODEL.contains("GT-I9508") ||
                Build.MODEL.contains("SHV-E300") ||
                Build.MODEL.contains("SCH-R970") ||
                Build.MODEL.contains("SM-N900") ||
                Build.MODEL.contains("LG-D801")) {
            // Excludes one model whose string would otherwise match a broader entry of the list
            // above.
            if (!Build.MODEL.contains("SM-N9008")) {
                bAutoFocus = true;
            }
        }
    }

    protected String utoken = "";
    protected String testScheduleUrl = "";
    protected String sn = "";
    /**
     * Set for the duration of resetCamera so a re-entrant call on the same thread returns at once
     * instead of reopening the camera midway; cleared in its finally block.
     */
    private boolean changeCameraLock;
    /**
     * Parameters cached by the last successful resetCamera; the flash, zoom and preview-format
     * queries read this copy and treat null as no camera.
     */
    protected Camera.Parameters cameraParameters = null;
    // 是否开启调度
    protected boolean isUseSchedule = false;

    /**
     * Activity passed to CameraHelper when the software path computes the display orientation for
     * landscape front-camera rotation.
     */
    private Activity mCurrentActivty;
    /**
     * 判断是直播还是回看
     */
    private boolean isUsePublish = true;
    /**
     * Single-thread executor, so pause and resume tasks run strictly in the order they are
     * submitted; release shuts it down and waits for queued tasks.
     */
    private ExecutorService workThreadPoolExecutor;
    /**
     * Texture delivered by the renderer's onSurfaceCreated on the GL thread; resetCamera starts
     * the preview only once this is non-null.
     */
    private SurfaceTexture mCurrentSurfacetexure;
    private QHVCOutputImageCallBack mOutputImageCallBack;
    /**
     * Size code 1 to 8 chosen by setHardEncodeSize; getHardEncodeSize turns it into the hardware
     * encode width and height.
     */
    private int mHardEncodeSize;
    private int mDirection;
    private int currAuthStatus;
    private Accelerometer acc;

    /**
     * Always initialises the recorder library and always treats the kit as publishing, unlike the
     * public constructor, which can skip both.
     */
    protected QHVCLiveKit(Context context) {
        mContext = context;
        ModuleVersion.setRecorderVersion(getVersion());
        LiveCloudRecorder.init();
        // Fills in the worker executor only if it is still null; each constructor creates its own.
        if (workThreadPoolExecutor == null) {
            workThreadPoolExecutor = Executors.newSingleThreadExecutor();
        }
        //  默认硬编，不支持时改为软编
        setEncodeMethod(1);
        //  设置sessionId的值
        mStateSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis())
                + String.valueOf(new Random().nextInt()));
        // Cached SDK configuration whose user, app, business, machine and network values getConfig
        // copies into each LiveCloudConfig.
        qhvcSdkConfig = QHVCSdk.getInstance().getConfig();
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----QHVCLiveKit()-----");
    }

    /**
     * isLive false skips LiveCloudRecorder.init and sets isUsePublish false, which prepare then
     * passes to staticCreate and createSession, and which also stops preview frames from reaching
     * face detection.
     */
    public QHVCLiveKit(Context context, boolean isLive) {
        mContext = context;
        ModuleVersion.setRecorderVersion(getVersion());
        if (isLive) {
            LiveCloudRecorder.init();
        }
        isUsePublish = isLive;
        if (workThreadPoolExecutor == null) {
            workThreadPoolExecutor = Executors.newSingleThreadExecutor();
        }
        //  默认硬编，不支持时改为软编
        setEncodeMethod(1);
        //  设置sessionId的值
        mStateSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis())
                + String.valueOf(new Random().nextInt()));
        qhvcSdkConfig = QHVCSdk.getInstance().getConfig();
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----QHVCLiveKit()-----");
    }

    /**
     * Double-checked locking: the unsynchronized null test avoids taking the class lock once the
     * instance exists, and the second test inside the lock stops two racing threads from each
     * building one. The context is used only when the instance is first built.
     */
    public static QHVCLiveKit getInstance(Context context) {
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----getInstance()-----");
        if (mInstance == null) {
            synchronized (QHVCLiveKit.class) {
                if (mInstance == null) {
                    mInstance = new QHVCLiveKit(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Authorizes the make-up library only when HCCameraSurfaceRenderer.isMeiyanSupported is true;
     * otherwise it only logs, and the callback is never invoked.
     */
    public static void initBeautyLibs(final Context context, String acode, String pname, String appacode, String appname, final QHVCBeautyInitCallBack mQHVCBeautyInitCallBack) {
        RecorderLogger.i(TAG, "LiveCloud-----initBeautyLibs()----------");
        if (HCCameraSurfaceRenderer.isMeiyanSupported()) {
            QhMakeUpApi.authorize(context,
                    new IQhMakeUpAuthorizeCallback() {
                        @Override
                        public void onMakeUpAuthorizeCallback(int i) {
                            RecorderLogger.i(TAG, "LiveCloud-----initBeautyLibs():onMakeUpAuthentCallback----------i:" + i);
                            // A nonzero result marks the beauty library as not usable on the
                            // renderer; a zero result leaves the flag as it was. The callback then
                            // receives the raw result either way.
                            if (i != 0) {
                                HCCameraSurfaceRenderer.initBeautyLibary_OK = false;
                            }
                            mQHVCBeautyInitCallBack.onCallback(i);
                        }
                    }, acode, pname, appacode, appname);
        } else {
            RecorderLogger.i(TAG, "LiveCloud-----initBeautyLibs()----------notSupportedMeiyan");
        }
    }

    /**
     * Same shape as initBeautyLibs, but authorizes the face library and clears
     * HCCameraSurfaceRenderer.initFaceULibaru_OK on a nonzero result; unsupported devices get no
     * callback.
     */
    public static void initFaceULibs(final Context context, String acode, String pname, String appacode, String appname, final QHVCFaceUInitCallBack mQHVCFaceUInitCallBack) {
        RecorderLogger.i(TAG, "LiveCloud-----initFaceULibs()----------");
        if (HCCameraSurfaceRenderer.isMeiyanSupported()) {
            QhFaceApi.qhFaceAuthorize(context,
                    new IQhFaceAuthorizeCallback() {
                        @Override
                        public void onFaceAuthorizeCallback(int i) {
                            RecorderLogger.i(TAG, "LiveCloud-----initFaceULibs():onAuthentCallback----------i:" + i);
                            if (i != 0) {
                                HCCameraSurfaceRenderer.initFaceULibaru_OK = false;
                            }
                            mQHVCFaceUInitCallBack.onCallback(i);
                        }
                    }, acode, pname, appacode, appname);
        } else {
            RecorderLogger.i(TAG, "LiveCloud-----initFaceULibs()----------notSupportedMeiyan");
        }
    }


    /**
     * Only stored; getConfig uses it as the sn when sn is empty, and transformPublishSettings uses
     * it as the push address unless only-to-file is set. Both read it during prepare.
     */
    public void setRtmpPushAddr(String rtmpPushAddr) {
        this.rtmpPushAddr = rtmpPushAddr;
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setRtmpPushAddr()-----rtmpPushAddr:" + rtmpPushAddr);
    }

    /**
     * Must be non-empty before prepare, because checkPrepareConfig reports an empty id and
     * getConfig copies it into the config as the cid.
     */
    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setChannelId()-----mChannelId:" + mChannelId);
    }

    /**
     * Must be set before prepare: resetCamera returns at once while the view is null, so no camera
     * would be opened. The OpenGL ES 2 client version is set here because a GLSurfaceView needs it
     * before setRenderer is called in initSurfaceRenderer.
     */
    public void setDisplayPreview(QHVCSurfaceView mGlSurfaceView) {
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setDisplayPreview()");
        this.mGlSurfaceView = mGlSurfaceView;
        this.mGlSurfaceView.setEGLContextClientVersion(2);
    }

    /**
     * Set before prepare for the default path, because prepare wraps whatever callback is stored
     * at that moment in the recorder callback.
     */
    public void setStateCallback(QHVCRecorderCallBack mQHVCRecorderCallBack) {
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setStateCallback()");
        this.mQHVCRecorderCallBack = mQHVCRecorderCallBack;
    }

    /**
     * Requests 1 for hardware and 2 for software encoding. A request for 1 on a device where
     * isSupportHardwareCoding is false is stored as 2; any other value is stored as given.
     */
    public void setEncodeMethod(int encodeMethod) {
        mEncodeMethod = encodeMethod;
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setEncodeMethod()----mEncodeMethod:" + mEncodeMethod);
        if (mEncodeMethod == 1) {
            boolean supportHardware = isSupportHardwareCoding();
            if (!supportHardware) {
                mEncodeMethod = 2;
                RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setEncodeMethod()----no supportHardware:" + mEncodeMethod);
            }
        }
    }

    public int getEncodeMethod() {
        return mEncodeMethod;
    }

    /**
     * Stores the size code and at once recomputes the hardware encode width and height using the
     * current orientation.
     */
    public void setHardEncodeSize(int encodeSize) {
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setHardEncodeSize()----encodeSize:" + encodeSize);
        mHardEncodeSize = encodeSize;
        getHardEncodeSize();
    }

    /**
     * Maps the size code to an encode size, with portrait giving the tall form. For example code 2
     * with orientation 1 yields 720x1280, and with orientation 2 yields 1280x720.
     */
    private void getHardEncodeSize() {
        switch (mHardEncodeSize) {
            case 1:
                if (orientation == 1) {
                    hardEncodeSizeWidth = 360;
                    hardEncodeSizeHeight = 640;
                } else {
                    hardEncodeSizeWidth = 640;
                    hardEncodeSizeHeight = 360;
                }
                break;
            case 2:
                if (orientation == 1) {
                    hardEncodeSizeWidth = 720;
                    hardEncodeSizeHeight = 1280;
                } else {
                    hardEncodeSizeWidth = 1280;
                    hardEncodeSizeHeight = 720;
                }
                break;
            case 3:
                if (orientation == 1) {
                    hardEncodeSizeWidth = 1080;
                    hardEncodeSizeHeight = 1920;
                } else {
                    hardEncodeSizeWidth = 1920;
                    hardEncodeSizeHeight = 1080;
                }
                break;
            // Codes 4 to 6 are square, so orientation does not matter for them.
            case 4:
                hardEncodeSizeWidth = 360;
                hardEncodeSizeHeight = 360;
                break;
            case 5:
                hardEncodeSizeWidth = 480;
                hardEncodeSizeHeight = 480;
                break;
            case 6:
                hardEncodeSizeWidth = 720;
                hardEncodeSizeHeight = 720;
                break;
            case 7:
                if (orientation == 1) {
                    hardEncodeSizeWidth = 480;
                    hardEncodeSizeHeight = 854;
                } else {
                    hardEncodeSizeWidth = 854;
                    hardEncodeSizeHeight = 480;
                }
                break;
            case 8:
                if (orientation == 1) {
                    hardEncodeSizeWidth = 640;
                    hardEncodeSizeHeight = 1136;
                } else {
                    hardEncodeSizeWidth = 1136;
                    hardEncodeSizeHeight = 640;
                }
                break;
            // Any other code, including the initial 0, keeps the previous width and height, which
            // start at 360x640.
            default:
                break;
        }
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----getHardEncodeSize()----hardEncodeSizeWidth:"
                + hardEncodeSizeWidth + "----hardEncodeSizeHeight:" + hardEncodeSizeHeight);
    }

    /**
     * 设置横屏竖屏
     *
     * @param orientation
     */
    public void setOrientation(int orientation, Activity activity) {
        // Orientation 1 gives a 720x1280 preview and anything else gives 1280x720; resetCamera
        // requires the camera to support that size and sets it long side first.
        this.orientation = orientation;
        if (orientation == 1) {
            previewHeight = 1280;
            previewWidth = 720;
        } else {
            previewHeight = 720;
            previewWidth = 1280;
        }
        mCurrentActivty = activity;
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setOrientation():"
                + orientation + "-----previewHeight:" + previewHeight + "-------previewWidth:" + previewWidth);

        // Re-applies the stored size code, so an orientation change swaps orientation-dependent
        // encode sizes; for example code 1 goes from 360x640 to 640x360.
        getHardEncodeSize();
    }

    /**
     * Order matters: it creates the recorder, applies default or advanced settings, creates the
     * session, then opens the camera through initCamera. initCamera fills mediaSetting, which
     * initSurfaceRenderer and onSurfaceCreated read later, so prepare must run before
     * startPreview.
     */
    public int prepare() {
        checkPrepareConfig();
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit----prepare()----------");
        mLiveCloudRecorder = LiveCloudRecorder.staticCreate(false, isUsePublish);
        //  构造函数的回调方法
        if (!isAdvance) {
            // In the default path any previously supplied settings are replaced with builder
            // defaults, and the stored state callback is wrapped without a schedule callback.
            mQHVCMediaSettings = new QHVCMediaSettings.Builder().build();
            mQHVCPublishSettings = new QHVCPublishSettings.Builder().build();
            mLiveCloudRecorder.setCallBack(initRecorderCallBack(mQHVCRecorderCallBack, null));
        }
        //  自定义参数的赋值方法
        mLiveCloudRecorder.setConfig(getConfig());
        // An optional scheduling URL is handed to the recorder only when testScheduleUrl is
        // non-empty.
        if (!TextUtils.isEmpty(testScheduleUrl)) {
            mLiveCloudRecorder.test_setSchedulingUrl(testScheduleUrl);
        }
        //  设置mediaSettings参数
        if (mQHVCMediaSettings == null) {
            mQHVCMediaSettings = new QHVCMediaSettings.Builder().build();
        }
        //  设置publishSettings参数
        if (mQHVCPublishSettings == null) {
            mQHVCPublishSettings = new QHVCPublishSettings.Builder().build();
        }
        //  根据输出类型获得编码类型 h264/h265
        if (mQHVCMediaSettings.getOutputVideoFormat() == 0) {
            // Hardware-encoder type derived from the output format; see mEncodeType for the
            // values.
            mEncodeType = 1;
        } else if (mQHVCMediaSettings.getOutputVideoFormat() == 16) {
            mEncodeType = 2;
        }
        //  创建livecloudRecorder的session值
        int ret = mLiveCloudRecorder.createSession(transformPublishSettings(), isUseSchedule, isUsePublish);
        //  自动上下调码率
        mLiveCloudRecorder.setAutoAdjustState(openAutoAdjust);
        //  录制的个性化初始化
        initCamera();
        //  设置回调
        initOutputImageCallback();
        //  设置预览数据回调
        initCloudPreviewCallback();
        // The value is the createSession result; camera failures inside initCamera are not
        // reflected in it and arrive only through the state callback.
        return ret;
    }

    /**
     * Only reports an empty channel id through the state callback; prepare carries on regardless,
     * and nothing is reported when no callback is set.
     */
    private void checkPrepareConfig() {
        if (mQHVCRecorderCallBack != null && TextUtils.isEmpty(mChannelId)) {
            mQHVCRecorderCallBack.onState(-1, 999003, 0, "channelId为空");
        }
    }

    /**
     * Builds the renderer only on the first call, or the first call after pausePreview has cleared
     * isStartRecord on the worker thread; repeated calls do nothing more.
     */
    public void startPreview() {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit----startPreview()----------");
        if (!isStartRecord) {
            initSurfaceRenderer();
        }
        isStartRecord = true;
    }

    /**
     * Publishing starts only when QHVCAppAuth reports status 1; otherwise the state callback
     * receives status 999004 with the actual auth status as the extra value, and nothing is
     * started.
     */
    public void startPublish() {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit----startPublish()----------");
        currAuthStatus = QHVCAppAuth.getInstance().getAuthStatus();
        if (currAuthStatus != 1) {
            if (mQHVCRecorderCallBack != null) {
                mQHVCRecorderCallBack.onState(-1, 999004, currAuthStatus, "");
            }
            return;
        }
        if (mHCCameraSurfaceRenderer != null) {
            mHCCameraSurfaceRenderer.startEncode();
        }
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.start();
        }
        // The hardware encoder is created paused in initSurfaceRenderer, so this resume is what
        // lets video frames reach it; with video disabled it stays paused.
        if (mEncodeMethod == 1 && enableVideo) {
            if (mTextureMovieEncoder != null) {
                mTextureMovieEncoder.resumeEncoder();
            }
        }
    }

    /**
     * 切后台前要执行的函数
     */
    public void pausePreview() {
        // Queued on the worker, so it runs after any earlier pause or resume request. It does
        // nothing when prepare has not created a recorder, and after release the worker is null so
        // the call is ignored.
        if (workThreadPoolExecutor != null) {
            workThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mLiveCloudRecorder != null) {
                        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------pausePreview()----------");
                        releaseCamera();
                        isStartRecord = false;
                    }
                }
            });
        }
    }

    public void pausePublish() {
        // Pauses audio, then video (the recorder's video for software, the texture encoder for
        // hardware), then the publish itself, and marks play state 4; resumePublish later sets
        // state 3.
        if (workThreadPoolExecutor != null) {
            workThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mLiveCloudRecorder != null) {
                        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------pausePublish----------");
                        mLiveCloudRecorder.pauseAudioRecord();
                        if (mEncodeMethod == 2) {
                            mLiveCloudRecorder.pauseVideoRecord();
                        } else {
                            if (mTextureMovieEncoder != null) {
                                mTextureMovieEncoder.pauseEncoder();
                            }
                        }
                        mLiveCloudRecorder.pausePublish();
                        mLiveCloudRecorder.setPlayState(4);
                    }
                }
            });
        }
    }

    public void resumePreview() {
        // Reopens the camera only when video is enabled; the software path must then hand the new
        // Camera object to the recorder, since the old one was released.
        if (workThreadPoolExecutor != null) {
            workThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------resumePreview----------");
                    if (mLiveCloudRecorder != null) {
                        if (enableVideo) {

                            // Releases any open camera and opens the current facing again,
                            // restarting preview if the GL texture already exists.
                            resetCamera();

                            if (mEncodeMethod == 2) {
                                mLiveCloudRecorder.resumeVideoRecord(mCamera);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 切前台前要执行的函数
     */
    public void resumePublish() {
        // Sets play state 3 first, then resumes audio only if enabled and video only if enabled,
        // before resuming the publish itself.
        if (workThreadPoolExecutor != null) {
            workThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mLiveCloudRecorder != null) {
                        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------resumePublish----------" +
                                "enableVideo:" + enableVideo + "---enableAudio:" + enableAudio + "----mEncodeMethod:" + mEncodeMethod);
                        mLiveCloudRecorder.setPlayState(3);
                        if (enableAudio) {
                            mLiveCloudRecorder.resumeAudioRecord();
                        }
                        // Software encoding resumes the recorder's video transport, while hardware
                        // encoding resumes the texture encoder.
                        if (mEncodeMethod == 2) {
                            if (enableVideo) {
                                mLiveCloudRecorder.resumeVideoTransport();
                            }
                        } else {
                            if (enableVideo && mTextureMovieEncoder != null) {
                                mTextureMovieEncoder.resumeEncoder();
                            }
                        }
                        mLiveCloudRecorder.resumePublish();
                    }
                }
            });
        }
    }

    /**
     * Stops the recorder with argument 0 but leaves camera, renderer and threads in place; release
     * is what tears those down.
     */
    public void stop() {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------stop()----------");
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.stop(0);
        }
    }

    /**
     * True only when the recorder exists and its play state equals PLAY_STREAM_CONNECT; every
     * other state, or no recorder, gives false.
     */
    public boolean isPublishState() {
        RecorderLogger.i(TAG, "LiveCloud-----isPublishState()----------");
        boolean result = false;
        if (mLiveCloudRecorder != null) {
            int state = mLiveCloudRecorder.getPlayState();
            if (state == LiveCloudRecorder.PLAY_STREAM_CONNECT) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Tears down in a fixed order: camera, FPS timer, face-detection executor, recorder, renderer
     * (queued on the GL thread), hardware encoder, then the worker. It finally clears the
     * singleton so getInstance builds a new kit.
     */
    public void release() {
        RecorderLogger.i(TAG, "LiveCloud-----release()----------");
        releaseCamera();
        unInitTimer();
        mCameraHelper = null;
        if (face_dectect_thread_exec != null) {
            // shutdownNow interrupts a running detection task and discards queued ones rather than
            // waiting for them.
            face_dectect_thread_exec.shutdownNow();
            face_dectect_thread_exec = null;
        }
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.stop(0);
            mLiveCloudRecorder.release();
        }
        if (mGlSurfaceView != null) {
            // notifyPausing runs on the GL thread through queueEvent, because the renderer belongs
            // to that thread.
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mHCCameraSurfaceRenderer != null) {
                        mHCCameraSurfaceRenderer.notifyPausing();
                    }
                }
            });
        }
        if (mTextureMovieEncoder != null) {
            mTextureMovieEncoder.stopRecording();
            mTextureMovieEncoder.clear();
        }
        mRecorderCallBack = null;
        if (workThreadPoolExecutor != null) {
            workThreadPoolExecutor.shutdown();
            try {
                // Blocks the caller until every queued pause or resume task has finished, so none
                // of them runs against the released recorder after this returns.
                workThreadPoolExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            workThreadPoolExecutor = null;
        }
        mQHVCCloudPreviewCallback = null;
        config = null;
        mInstance = null;
    }

    /**
     * Installs an adapter only when both the recorder and the output-image callback exist; since
     * prepare is its only caller, setOutputImageDataCallBack must come before prepare to take
     * effect.
     */
    private void initOutputImageCallback() {
        if (mLiveCloudRecorder != null && mOutputImageCallBack != null) {
            RecorderOutputImageCallBack callback = new RecorderOutputImageCallBack() {
                @Override
                public void onOutputImage(byte[] imgData, int width, int height, int imageFormat) {
                    mOutputImageCallBack.onOutputImage(imgData, width, height, imageFormat);
                }
            };
            mLiveCloudRecorder.setRecorderOutputImageCallBack(callback);
        }
    }

    /**
     * Only flags the renderer to capture; nothing happens before startPreview has created the
     * renderer.
     */
    public void getOutputImage() {
        if (mHCCameraSurfaceRenderer != null) {
            RecorderLogger.i(TAG, "LiveCloud-----getOutputImage()----------");
            mHCCameraSurfaceRenderer.setNeedCapture();
        }
    }

    /**
     * When preview is running and the value changes, enabling reopens the camera and re-binds it
     * to the recorder, while disabling releases the camera. Before startPreview only the flag
     * changes.
     */
    public void setEnableVideo(boolean enableVideo) {
        boolean isChanged = this.enableVideo != enableVideo;
        if (isStartRecord && isChanged) {
            RecorderLogger.i(TAG, "LiveCloud-----setEnableVideo()-----enableVideo:" + enableVideo);
            if (enableVideo) {
                initCamera();
            } else {
                releaseCamera();
            }
        }
        this.enableVideo = enableVideo;

    }

    public boolean isVideoEnable() {
        return enableVideo;
    }

    /**
     * Only stored; it is read when initCamera hands the recorder its input and when resumePublish
     * decides whether to resume audio.
     */
    public void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    public boolean isAudioEnable() {
        return enableAudio;
    }

    /**
     * Stored only; it reaches the encoder through mediaSetting the next time initCamera runs.
     */
    public void setBitrate(int bitrate) {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setBitrate()----------avgBitrate:" + bitrate);
        this.avgBitrate = bitrate;
    }

    /**
     * Software encoding passes the times argument to the recorder; the hardware encoder's call
     * takes no such argument, so times is ignored on that path.
     */
    public void addWaterMark(Bitmap bitmap, int width, int height, int times) {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------addWaterMark()----------");
        if (mEncodeMethod == 2) {
            if (mLiveCloudRecorder != null) {
                mLiveCloudRecorder.addWaterMark(bitmap, width, height, times);
            }
        } else {
            if (mTextureMovieEncoder != null) {
                mTextureMovieEncoder.addWaterMark(bitmap, width, height);
            }
        }
    }

    /**
     * On the hardware path, clearing the texture encoder is what removes its watermarks.
     */
    public void removeAllWaterMark() {
        if (mEncodeMethod == 2) {
            if (mLiveCloudRecorder != null) {
                RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------removeAllWaterMark()----------");
                mLiveCloudRecorder.removeAllWaterMark();
            }
        } else {
            if (mTextureMovieEncoder != null) {
                mTextureMovieEncoder.clear();
            }
        }
    }

    public void setMute(boolean isMute) {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setMute()----------isMute:" + isMute);
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.setMute(isMute);
        }
    }

    /**
     * Returns false when there is no recorder yet.
     */
    public boolean isMute() {
        if (mLiveCloudRecorder != null) {
            RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------isMute()----------isMute:" + mLiveCloudRecorder.isMute());
            return mLiveCloudRecorder.isMute();
        }
        return false;
    }

    /**
     * Stored for prepare, which passes it to the recorder once.
     */
    public void setAutoAdjustState(int open) {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setAutoAdjustState()----------open:" + open);
        openAutoAdjust = open;
    }

    /**
     * A value equal to the current facing does nothing; otherwise only the camera is reopened
     * through resetCamera, without re-binding it to the recorder as switchCameraFacing does.
     */
    public void setCameraFacing(int cameraFacing) {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setCameraFacing()----------cameraFacing:" + cameraFacing);
        if (cameraFacing == mCurrentCameraType) {
            return;
        }
        mCurrentCameraType = cameraFacing;
        resetCamera();
    }

    /**
     * Toggles between 0 and 1, so any stored value other than 0 becomes 0, then runs initCamera,
     * which both reopens the camera and hands it and fresh media settings to the recorder.
     */
    public void switchCameraFacing() {
        if (mCurrentCameraType == 0) {
            mCurrentCameraType = 1;
        } else {
            mCurrentCameraType = 0;
        }
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------switchCameraFacing()--------mCurrentCameraType:" + mCurrentCameraType);
        initCamera();
    }

    /**
     * The flag is always stored, but it reaches the renderer only when one already exists; both
     * encode and preview mirroring take the same value.
     */
    public void setMirro(boolean isMirro) {
        isVideoEncodeMirro = isMirro;
        if (mHCCameraSurfaceRenderer != null) {
            RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------setMirro()--------isMirro:" + isMirro);
            mHCCameraSurfaceRenderer.setNeedMirro(isMirro);
            mHCCameraSurfaceRenderer.setNeedPreviewMirro(isMirro);
        }
    }

    public boolean isMirro() {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------isMirro()--------isVideoEncodeMirro:" + isVideoEncodeMirro);
        return isVideoEncodeMirro;
    }

    public void setOutputImageDataCallBack(QHVCOutputImageCallBack outputImageDataCallBack) {
        mOutputImageCallBack = outputImageDataCallBack;
    }

    /**
     * Hardware coding is treated as supported exactly when
     * HCCameraSurfaceRenderer.isMeiyanSupported is true.
     */
    public boolean isSupportHardwareCoding() {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------isSupportHardwareCoding():"
                + HCCameraSurfaceRenderer.isMeiyanSupported());
        return HCCameraSurfaceRenderer.isMeiyanSupported();
    }

    /**
     * Adapts recorder events to the public callbacks; either callback may be null, and then its
     * events are dropped. The adapter is also kept in mRecorderCallBack.
     */
    protected RecorderCallBack initRecorderCallBack(final QHVCRecorderCallBack mQHVCRecorderCallBack,
                                                    final QHVCScheduleCallBack mQHVCScheduleCallBack) {
        mRecorderCallBack = new RecorderCallBack() {
            @Override
            public void recorderState(int state, int status, int extra, String errorStr) {
                if (mQHVCRecorderCallBack != null) {
                    mQHVCRecorderCallBack.onState(state, status, extra, errorStr);
                }
            }

            // Serial-number events from the recorder are ignored.
            @Override
            public void snCallback(int code, String sn) {

            }

            @Override
            public void scheduleCallback(int code, int ret, String rtmp, String recommend, String backup) {
                if (mQHVCScheduleCallBack != null) {
                    RecorderLogger.e(TAG, "LiveCloud---------scheduleCallback sessionId : "
                            + code + " proto : " + ret + " sn : " + rtmp + " rtmpAddr: " + backup);
                    mQHVCScheduleCallBack.scheduleCallback(code, ret, rtmp, recommend, backup);
                }
            }

            @Override
            public void onEncodedMessage(int trackIndex, int size, ByteBuffer buffer, int isKeyFrame, long ppts) {
                if (mQHVCRecorderCallBack != null) {
                    mQHVCRecorderCallBack.onEncodedMessage(trackIndex, size, buffer, isKeyFrame, ppts);
                }
            }
        };
        return mRecorderCallBack;
    }

    /**
     * Reuses one LiveCloudConfig across calls and rewrites its fields from the current channel,
     * session and SDK values each time.
     */
    protected LiveCloudConfig getConfig() {
        if (config == null) {
            config = new LiveCloudConfig();
        }
        config.setCid(mChannelId);
        config.setUid(qhvcSdkConfig.getUserId());
        config.setVer(qhvcSdkConfig.getAppVersion());
        config.setBid(qhvcSdkConfig.getBusinessId());
        config.setSid(mStateSessionId);
        config.setMid(qhvcSdkConfig.getMachineId());
        config.setNet(qhvcSdkConfig.getNetworkType());
        RecorderLogger.i(TAG, "LiveCloud---------getConfig():sn:" + sn);
        // A non-empty sn wins; otherwise the push address is sent in its place.
        if (!TextUtils.isEmpty(sn)) {
            config.setSn(sn);
        } else {
            config.setSn(rtmpPushAddr);
        }
        // The sign is set only for a non-empty token; since the config object is reused, a sign
        // set earlier stays when utoken is later empty.
        if (!TextUtils.isEmpty(utoken)) {
            config.setSign(utoken);
        }
        RecorderLogger.i(TAG, "LiveCloud---------getConfig():config:" + config.toString());
        return config;
    }

    /**
     * Builds a fresh PublishSettings each call from the stored publish settings and the session
     * id; prepare calls it once for createSession.
     */
    protected PublishSettings transformPublishSettings() {
        PublishSettings editPublishSettings = new PublishSettings();
        editPublishSettings.setMax_retry(mQHVCPublishSettings.getMax_retry());
        editPublishSettings.setRetry_maxTime(mQHVCPublishSettings.getRetry_max_time());
        editPublishSettings.setSid(mStateSessionId);
        editPublishSettings.setMp4Optimize(mQHVCPublishSettings.getMp4Optimize());
        editPublishSettings.setOnlyToFile(mQHVCPublishSettings.getOnlyToFile());
        // Only-to-file value 0 publishes to the push address; any other value sends an empty
        // address so only the file is written.
        if (mQHVCPublishSettings.getOnlyToFile() == 0) {
            editPublishSettings.setRtmpPushAddr(rtmpPushAddr);
        } else {
            editPublishSettings.setRtmpPushAddr("");
        }
        String mp4FileName = mQHVCPublishSettings.getMp4FileName();
        if (!TextUtils.isEmpty(mp4FileName)) {
            checkFileExist(mp4FileName);
            editPublishSettings.setMp4FileName(mp4FileName);
        }
        RecorderLogger.i(TAG, "transformPublishSettings():" + editPublishSettings.toString());
        return editPublishSettings;
    }

    /**
     * Creates missing parent directories of the MP4 path, for example the directory part of a path
     * ending in name.mp4. A bare file name has no parent and creates nothing; a mkdirs failure is
     * not checked.
     */
    private void checkFileExist(String filePath) {
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
            RecorderLogger.i(TAG, "checkFileExist():mkdirs");
        }
    }

    /**
     * Rebuilds mediaSetting from the stored media settings and the current orientation, facing,
     * encode method and bitrate; the result is also kept in the field for the renderer and FPS
     * timer.
     */
    protected MediaSettings transformMediaSettings() {
        mediaSetting = new MediaSettings();
        mediaSetting.setInputVideoFormat(mQHVCMediaSettings.getInputVideoFormat());
        mediaSetting.setOutputVideoFormat(mQHVCMediaSettings.getOutputVideoFormat());
        if (mEncodeMethod == 2) {
            // Display orientation is only used for the landscape front-camera rotation below; it
            // is also logged.
            int mCameraOrientation = CameraHelper.getCameraDisplayOrientation(mCurrentActivty, mCurrentCameraType);
            RecorderLogger.i("LiveCloudRecorder", "-mCameraOrientation:" + mCameraOrientation + "*****");
            // Portrait software encoding rotates 270 for the front camera and 90 for the back
            // camera.
            if (orientation == 1) {
                if (mCurrentCameraType == 1) {
                    mediaSetting.setRotate(270);
                } else {
                    mediaSetting.setRotate(90);
                }
                // Portrait puts the larger requested dimension in the codec height; for example a
                // requested 640x360 becomes codec width 360, height 640. Landscape below does the
                // opposite.
                mediaSetting.setCodecHeight(Math.max(mQHVCMediaSettings.getCodecHeight(), mQHVCMediaSettings.getCodecWidth()));
                mediaSetting.setCodecWidth(Math.min(mQHVCMediaSettings.getCodecHeight(), mQHVCMediaSettings.getCodecWidth()));
            } else {
                // Landscape front camera uses the display orientation reduced modulo 360; the back
                // camera needs no rotation.
                if (mCurrentCameraType == 1) {
                    mediaSetting.setRotate(mCameraOrientation % 360);
                } else {
                    mediaSetting.setRotate(0);
                }
                mediaSetting.setCodecHeight(Math.min(mQHVCMediaSettings.getCodecHeight(), mQHVCMediaSettings.getCodecWidth()));
                mediaSetting.setCodecWidth(Math.max(mQHVCMediaSettings.getCodecHeight(), mQHVCMediaSettings.getCodecWidth()));
            }
            // Source is always the camera preview, given long side first, so both orientations
            // send 1280x720.
            mediaSetting.setSourceWidth(Math.max(previewWidth, previewHeight));
            mediaSetting.setSourceHeight(Math.min(previewWidth, previewHeight));
        } else {
            // Hardware encoding receives already rendered frames at the encode size, so source and
            // codec sizes are equal and no rotation is applied.
            mediaSetting.setSourceWidth(hardEncodeSizeWidth);
            mediaSetting.setSourceHeight(hardEncodeSizeHeight);
            mediaSetting.setCodecWidth(hardEncodeSizeWidth);
            mediaSetting.setCodecHeight(hardEncodeSizeHeight);
            mediaSetting.setRotate(0);
        }
        mediaSetting.setCropMode(mQHVCMediaSettings.getCropMode());
        mediaSetting.setAvgBitrate(avgBitrate);
        mediaSetting.setFps(mQHVCMediaSettings.getFps());
        mediaSetting.setInputAudioFormat(mQHVCMediaSettings.getInputAudioFormat());
        mediaSetting.setOutputAudioFormat(mQHVCMediaSettings.getOutputAudioFormat());
        mediaSetting.setSampleRate(mQHVCMediaSettings.getSampleRate());
        mediaSetting.setTargetBitrate(mQHVCMediaSettings.getTargetBitrate());
        mediaSetting.setChannelConfig(mQHVCMediaSettings.getChannelConfig());
        mediaSetting.setIDRInterval(mQHVCMediaSettings.getIFrameInterval());
        RecorderLogger.i(TAG, "transformMediaSettings():" + mediaSetting.toString());
        return mediaSetting;
    }

    /**
     * Reopens the camera, then hands the recorder the camera and a fresh mediaSetting. It needs
     * prepare to have set mLiveCloudRecorder and mQHVCMediaSettings first. If resetCamera could
     * not open a camera, the recorder still receives a null camera.
     */
    private void initCamera() {
        RecorderLogger.i(TAG, "LiveCloud-----initCamera()----mEncodeMethod:" + mEncodeMethod);
        resetCamera();
        // 软编码跟硬编码是不一样的，一个是通过libyuv渲染，一个是通过opengl 纹理
        if (mEncodeMethod == 2) {
            if (mQHVCMediaSettings.getInputVideoFormat() == 1) {
                // 采用libyuv   软编码
                mLiveCloudRecorder.setInputAndRecord(mContext, false, enableAudio, mCamera, transformMediaSettings());
            } else {
                // 采用RGB
                mLiveCloudRecorder.setInputAndRecord(mContext, true, enableAudio, mCamera, transformMediaSettings());
            }
        } else {
            //  硬编码是不需要libyuv的转换处理的，不需要让ndk转换，只需要利用opengl渲染纹理来进行渲染
            mLiveCloudRecorder.setInputAndRecord(mContext, false, enableAudio, mCamera, transformMediaSettings());
        }
    }

    /**
     * Synchronized with releaseCamera, so a reset and a release from different threads cannot
     * interleave. Every early return inside the try still clears changeCameraLock through finally.
     */
    private synchronized void resetCamera() {
        // Returns at once while another reset is running on this thread or before a display view
        // is set.
        if (changeCameraLock || mGlSurfaceView == null) {
            return;
        }
        RecorderLogger.i(TAG, "LiveCloud------resetCamera()----");
        boolean supportPreviewSize = false;
        changeCameraLock = true;

        // 获取到Camera的参数
        try {
            if (mCamera != null) {
                releaseCamera();
            }
            // Facing 1 opens the front camera; any other value opens the back camera and
            // normalises the facing to 0.
            if (mCamera == null) {
                if (mCameraHelper == null) {
                    mCameraHelper = new CameraHelper();
                }
                if (mCurrentCameraType == 1) {
                    mCamera = mCameraHelper.openFrontCamera();
                } else {
                    mCurrentCameraType = 0;
                    mCamera = mCameraHelper.openBackCamera();
                }
            }
            // A failed open is reported as status 999001 and leaves mCamera null, so later flash
            // and zoom queries report no support.
            if (mCamera == null) {
                if (mQHVCRecorderCallBack != null) {
                    mQHVCRecorderCallBack.onState(-1, 999001, 0, "打开相机失败");
                }
                return;
            }
            // This local copy shadows the field of the same name and is stored into the field only
            // once the preview size has been accepted.
            Camera.Parameters cameraParameters = mCamera.getParameters();
            //  缓存相机支持的预览尺寸
            mCameraSizes = null;
            List<Camera.Size> oriSupportedSize = cameraParameters.getSupportedPreviewSizes();
            // With no size list, or an empty one, it returns with the camera open but no preview
            // size set and no preview started.
            if (oriSupportedSize == null) {
                return;
            }
            mCameraSizes = new ArrayList<>();
            for (Camera.Size size : oriSupportedSize) {
                if (Logger.LOG_ENABLE) {
                    Logger.e(TAG, "LiveCloud" + size.width + "===支持的size===" + size.height);
                }
                mCameraSizes.add(size);
            }
            if (mCameraSizes.size() == 0) {
                return;
            }
            //  判断Sdk支持的宽高是否在相机支持范围内
            if (orientation == 2) {
                // Landscape needs a camera size whose long side equals previewWidth and short side
                // equals previewHeight, 1280 and 720; the camera's own axis order does not matter.
                for (Camera.Size size : mCameraSizes) {
                    if (size != null && Math.max(size.width, size.height) == previewWidth
                            && Math.min(size.width, size.height) == previewHeight) {
                        supportPreviewSize = true;
                        break;
                    }
                }
            } else {
                // Portrait swaps the roles: long side previewHeight and short side previewWidth,
                // which again means 1280 by 720.
                for (Camera.Size size : mCameraSizes) {
                    if (size != null && Math.max(size.width, size.height) == previewHeight
                            && Math.min(size.width, size.height) == previewWidth) {
                        supportPreviewSize = true;
                        break;
                    }
                }
            }
            // An unsupported size is reported as status 999002 and the camera is released, so
            // mCamera is null afterwards.
            if (!supportPreviewSize) {
                if (mQHVCRecorderCallBack != null) {
                    mQHVCRecorderCallBack.onState(-1, 999002, 0, "相机不支持的预览尺寸");
                }
                releaseCamera();
                return;
            }
            //  设置自动对焦
            setCameraFocusMode(mCamera, cameraParameters);
            //  设置预览格式为NV21
            cameraParameters.setPreviewFormat(ImageFormat.NV21);
            // Camera preview sizes are given long side first, so the larger preview dimension goes
            // in as the width.
            cameraParameters.setPreviewSize(Math.max(previewWidth, previewHeight),
                    Math.min(previewWidth, previewHeight));

            RecorderLogger.i(TAG, "LiveCloud------initCamera():orientation:" + orientation);
            // Portrait rotates the on-screen preview by 90 degrees; landscape needs none.
            if (orientation == 2) {
                mCamera.setDisplayOrientation(0);
            } else {
                mCamera.setDisplayOrientation(90);
            }
            // The accepted parameters are cached first and then applied, so flash and zoom queries
            // read what the camera was given.
            this.cameraParameters = cameraParameters;
            mCamera.setParameters(cameraParameters);
            try {
                // Without a texture yet, preview is started later by onSurfaceCreated, which
                // attaches the same camera.
                if (mCurrentSurfacetexure != null) {
                    mCamera.setPreviewTexture(mCurrentSurfacetexure);
                    setPreViewCallbackWithBuffs();
                    mCamera.startPreview();
                }
            } catch (IOException ioe) {
                // Re-thrown as unchecked and caught by the outer handler, so a texture attach
                // failure is reported as status 999001 like any other open failure.
                throw new RuntimeException(ioe);
            }
        } catch (Exception ex) {
            // Any failure while opening or configuring is reported and logged, not thrown to the
            // caller.
            if (mQHVCRecorderCallBack != null) {
                mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
            }
            RecorderLogger.e(TAG, "LiveCloud------initCamera():e:" + ex.toString());
            ex.printStackTrace();
        } finally {
            changeCameraLock = false;
        }
    }

    private void setCameraFocusing(float mDownX, float mDownY) {
    }

    private void setCameraZoom(float zoomDistance) {
    }


    /**
     * Synchronized with resetCamera. If a step throws, mCamera is left non-null and status 999001
     * is reported; the next release attempt then starts from the same camera.
     */
    private synchronized void releaseCamera() {
        RecorderLogger.i(TAG, "LiveCloud------releaseCamere()1");
        // Overlapping calls, such as the worker thread and release(), wait on the lock, and a
        // successful release leaves mCamera null for the next one. The flag only turns away a
        // nested call from the same thread, such as one made from the onState callback below.
        if (mCamera == null || releasingCamera.get()) {
            return;
        }
        releasingCamera.set(true);

        //  Camera释放过程
        try {
            // Callbacks and the texture are detached before stopping, so no frame callback reaches
            // catchPoints after the camera goes away.
            mCamera.setPreviewCallback(null);
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.setPreviewTexture(null);
            RecorderLogger.i(TAG, "LiveCloud------releaseCamere()2");
            mCamera.stopPreview();
            RecorderLogger.i(TAG, "LiveCloud------releaseCamere()3");
            mCamera.lock();
            mCamera.release();
            // Set to null only after a successful release, which is what later callers test.
            mCamera = null;
        } catch (RuntimeException e) {
            if (mQHVCRecorderCallBack != null) {
                mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
            }
            RecorderLogger.e(TAG, "LiveCloud------releaseCamere():e:" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            if (mQHVCRecorderCallBack != null) {
                mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
            }
            RecorderLogger.e(TAG, "LiveCloud------releaseCamere():e:" + e.toString());
        }

        releasingCamera.set(false);
    }

    /**
     * Called by the renderer when its GL texture exists; it attaches any open camera to that
     * texture and starts the FPS timer.
     */
    HCCameraSurfaceRenderer.RendererCallback mRendererCallback =
            new HCCameraSurfaceRenderer.RendererCallback() {

                @Override
                public void onSurfaceCreated(SurfaceTexture texture) {
                    RecorderLogger.i(TAG, "LiveCloud------onSurfaceCreated");
                    // Stored first so that a later resetCamera can start preview on the same
                    // texture even if no camera is open now.
                    mCurrentSurfacetexure = texture;
                    if (mCamera != null) {
                        try {
                            mCamera.setPreviewTexture(mCurrentSurfacetexure);
                            setPreViewCallbackWithBuffs();
                            mCamera.startPreview();
                        } catch (final RuntimeException re) {
                            re.printStackTrace();
                            if (mQHVCRecorderCallBack != null) {
                                mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
                            }
                            RecorderLogger.e(TAG, "LiveCloud------onSurfaceCreated():e:" + re.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (mQHVCRecorderCallBack != null) {
                                mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
                            }
                            RecorderLogger.e(TAG, "LiveCloud------onSurfaceCreated():e:" + e.toString());
                        }
                    }
                    // Reads mediaSetting, which initCamera fills during prepare; a surface created
                    // before prepare would find it null.
                    initControlFPSTimer(mediaSetting.getFps());
                }

                @Override
                public void onSurfaceChanged(SurfaceTexture surface) {
                }
            };

    /**
     * Asks the view to draw whenever the camera texture reports a new frame.
     */
    SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener =
            new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    mGlSurfaceView.requestRender();
                }
            };

    /**
     * Builds the renderer for the current encode method and binds it to the display view; it reads
     * mediaSetting, so prepare must have run.
     */
    private void initSurfaceRenderer() {
        RecorderLogger.i(TAG, "LiveCloud------initSurfaceRenderer()");
        // Software encoding gets a renderer without an encoder, since the recorder takes frames
        // from the camera directly.
        if (mEncodeMethod == 2) {
            mHCCameraSurfaceRenderer = new HCCameraSurfaceRenderer(null, mRendererCallback,
                    mContext, orientation, mEncodeMethod, isUsePublish);
        } else {
            // The encoder is created paused and wired to the recorder and the drawing effects;
            // startPublish or resumePublish resumes it.
            mTextureMovieEncoder = new HCTextureMovieEncoder(mContext, mEncodeType, isUsePublish);
            mTextureMovieEncoder.pauseEncoder();
            mTextureMovieEncoder.setPublish(mLiveCloudRecorder);
            mTextureMovieEncoder.setDraEff(m_draw_eff);
            mHCCameraSurfaceRenderer = new HCCameraSurfaceRenderer(mTextureMovieEncoder,
                    mRendererCallback, mContext, orientation, mEncodeMethod, isUsePublish);
            mHCCameraSurfaceRenderer.setEncodeSize(hardEncodeSizeWidth, hardEncodeSizeHeight);
            mHCCameraSurfaceRenderer.setBitrate(mediaSetting.getAvgBitrate());
            mHCCameraSurfaceRenderer.setMaxFps(mediaSetting.getFps());
            // The key-frame interval is IDR interval divided by fps in integer steps, for example
            // 60 / 30 = 2; fps must be nonzero here.
            mHCCameraSurfaceRenderer.setIframeInterval(mediaSetting.getIDRInterval() / mediaSetting.getFps());
            mHCCameraSurfaceRenderer.setDrawEff(m_draw_eff);
            mHCCameraSurfaceRenderer.setUseQhface(m_b_use_qhfacedetected);

        }
        mGlSurfaceView.setRenderer(mHCCameraSurfaceRenderer);
        // With RENDERMODE_WHEN_DIRTY the view draws only when requestRender is called, which the
        // FPS timer and the frame listener provide.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        if (mEncodeMethod == 1) {
            if (mGlSurfaceView != null) {
                mGlSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Queued so the renderer receives the preview size on its GL thread, after
                        // setRenderer has started that thread.
                        mHCCameraSurfaceRenderer.setCameraPreviewSize(previewWidth, previewHeight, 8, 0);
                        mHCCameraSurfaceRenderer.setIsFrontCamera(false /*isFrontCamera*/);
                    }
                });
            }
        }
    }

    /**
     * Creates the timer and task once; later calls while they exist do nothing, so the first fps
     * value stays until unInitTimer clears both.
     */
    private void initControlFPSTimer(int fps) {
        if (mFPSTimer == null) {
            mFPSTimer = new Timer();
        }
        if (mFPSTimerTask == null) {
            mFPSTimerTask = new TimerTask() {

                @Override
                public void run() {
                    if (mGlSurfaceView != null) {
                        try {
                            mGlSurfaceView.requestRender();
                        } catch (NullPointerException e) {
                        }
                    }
                }
            };
            // The period is 1000 / fps milliseconds with integer division, for example fps 25
            // gives 40 ms and fps 30 gives 33 ms; fps 0 or below falls back to 33 ms.
            if (fps > 0) {
                mFPSTimer.scheduleAtFixedRate(mFPSTimerTask, 0, 1000 / fps);
            } else {
                mFPSTimer.scheduleAtFixedRate(mFPSTimerTask, 0, 1000 / 30);
            }
        }
    }

    /**
     * Cancels and drops both objects so a later surface creation can schedule a new timer.
     */
    private void unInitTimer() {
        if (mFPSTimer != null) {
            mFPSTimer.cancel();
            mFPSTimer = null;
        }
        if (mFPSTimerTask != null) {
            mFPSTimerTask.cancel();
            mFPSTimerTask = null;
        }
    }

    /**
     * Returns true only when a mode was found and applied; a null mode list, no matching mode or a
     * failing setParameters gives false.
     */
    private boolean setCameraFocusMode(Camera mCam, Camera.Parameters params) {
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        if (supportedFocusModes == null) {
            return false;
        }
        String focusMode = null;
        // Auto focus is chosen only on devices flagged by the static block; otherwise continuous
        // video focus is preferred, then infinity.
        if (bAutoFocus && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
        }
        String previousMode = params.getFocusMode();
        try {
            if (!TextUtils.isEmpty(focusMode)) {
                params.setFocusMode(focusMode);
                mCam.setParameters(params);
                return true;
            }
        } catch (Exception e) {
            // Restores the previous mode in the parameters object so that resetCamera's later
            // setParameters call does not resend the rejected mode.
            params.setFocusMode(previousMode);
        }
        return false;
    }

    /**
     * faceu 抓去脸部数据
     *
     * @param data
     */
    private void catchPoints(final byte[] data) {
        // With neither the effect nor face points in use, frames are not copied or queued at all.
        if (!m_draw_eff.getUseEff() && !m_draw_eff.getUseFacePoint()) {
            /**
             * 如果未使用faceu 不需要处理
             */
            return;
        }

        // The tracker is fetched lazily on the first frame that needs detection.
        if (m_b_use_qhfacedetected && m_qh_tracker == null) {
            m_qh_tracker = m_draw_eff.getQhTracker(mContext);
        }

        n_frame_ctrl++;
        if ((n_frame_ctrl % 1) == 0) {
            // The frame is copied so the detection thread owns its own array, independent of the
            // array passed to the preview callback.
            byte[] data_inner = new byte[data.length];
            System.arraycopy(data, 0, data_inner, 0, data.length);

            // When the one-slot queue is full, the stale frame is dropped and the newest one
            // queued.
            if (!m_yuv_buff.offer(data_inner)) {
                m_yuv_buff.clear();
                m_yuv_buff.offer(data_inner);
            }
            m_thread_exec_counter.incrementAndGet();
            // One task is submitted per frame, but each task only takes whatever frame is queued
            // at that moment, so tasks that find the queue empty return at once.
            face_dectect_thread_exec.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] yuvs = null;
                    try {
                        // Polling with zero wait never blocks the detection thread.
                        yuvs = m_yuv_buff.poll(0, TimeUnit.MILLISECONDS);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    m_thread_exec_counter.decrementAndGet();
                    if (yuvs == null) {
                        return;
                    }
                    if (data_rotate_scale == null) {
                        // Size of a YUV 4:2:0 frame at one eighth scale; integer steps with a
                        // 720x1280 preview run 720/8 = 90, times 1280 = 115200, /8 = 14400, times
                        // 3 = 43200, /2 = 21600 bytes.
                        data_rotate_scale = new byte[previewWidth / m_n_face_detected_scale * previewHeight / m_n_face_detected_scale * 3 / 2];
                    }
                    long start_t = System.currentTimeMillis();
                    int rotate;     //旋转角度
                    if (mCameraHelper == null) {
                        mCameraHelper = new CameraHelper();
                    }
                    if (orientation == 2) {
                        rotate = 0;
                    } else {
                        rotate = 90;
                    }
                    boolean is_front_camme = mCurrentCameraType == CameraHelper.getCameraId(1);
                    if (is_front_camme) {
                        if (orientation == 2) {
                            rotate %= 360;
                        } else {
                            rotate = (rotate + 180) % 360;
                        }

                    }
                    // Scales the long-side-first NV21 preview down by m_n_face_detected_scale into
                    // data_rotate_scale; the tracker below is given the same scaled width and
                    // height.
                    LibYuv.turnAndRotation(yuvs, Math.max(previewWidth, previewHeight), Math.min(previewWidth, previewHeight), data_rotate_scale,
                            Math.max(previewWidth, previewHeight) / m_n_face_detected_scale, Math.min(previewWidth, previewHeight) / m_n_face_detected_scale, 0, 0, 1);
                    RecorderLogger.d(TAG, "DetectedFace rotate:" + rotate);
                    if (m_b_use_qhfacedetected) {
                        RecorderLogger.d(TAG, "trans time is: " + (System.currentTimeMillis() - start_t));
                        start_t = System.currentTimeMillis();
                        QhFaceInfo qInfo = m_qh_tracker.detectedFace(data_rotate_scale, Math.max(previewWidth, previewHeight) / m_n_face_detected_scale, Math.min(previewWidth, previewHeight) / m_n_face_detected_scale, mCurrentCameraType == CameraHelper.getCameraId(1));
                        RecorderLogger.d(TAG, "faceu time is: " + (System.currentTimeMillis() - start_t));
                        // No face clears the pending face stack and the drawn points, so effects
                        // stop drawing.
                        if (qInfo == null) {
                            synchronized (m_draw_eff.stack_lock) {
                                m_draw_eff.stack_faces.clear();
                            }
                            m_draw_eff.points = null;
                        } else {
                            // The stack is emptied once it holds more than 10 entries, so it
                            // cannot grow without bound while faces keep arriving.
                            if (m_draw_eff.stack_faces.size() > 10) {
                                synchronized (m_draw_eff.stack_lock) {
                                    m_draw_eff.stack_faces.clear();
                                }
                            }
                            PointF[] info = qInfo.getPointsArray();
                            if (is_front_camme) {
                                for (int i = 0; i < info.length; i++) {
                                    // Mirrors x within the scaled width for the front camera. With
                                    // a 1280x720 preview the width is 160, so x 30 becomes 130.
                                    info[i].x = Math.max(previewWidth, previewHeight) / m_n_face_detected_scale - info[i].x;
                                }
                            }
                            synchronized (m_draw_eff.stack_lock) {
                                m_draw_eff.stack_faces.push(info);
                            }

                            if (info != null) {
                                if (mPointFace == null) {
                                    // Created once as 95 reusable points and reused on every frame
                                    // that finds a face.
                                    mPointFace = new PointF[95];
                                    for (int i = 0; i < 95; i++) {
                                        mPointFace[i] = new PointF();
                                    }
                                }

                                for (int i = 0; i < info.length; i++) {
                                    mPointFace[i].x = info[i].x;
                                    mPointFace[i].y = info[i].y;
                                }

                                // Interleaves the points as x, y pairs for the drawing effects;
                                // for example point 0 at (30, 40) becomes p[0] = 30 and p[1] = 40.
                                float[] p = new float[190];
                                if (p.length != mPointFace.length * 2) {
                                    p = new float[mPointFace.length * 2];
                                }
                                for (int i = 0; i < mPointFace.length; i++) {
                                    p[i * 2] = mPointFace[i].x;
                                    p[i * 2 + 1] = mPointFace[i].y;
                                }

                                // A new array is assigned per frame, so the drawing side never
                                // sees a half-filled array.
                                m_draw_eff.points = p;
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Registers the per-frame preview callback that feeds catchPoints, only for hardware encoding,
     * on devices where isMeiyanSupported is true, and when publishing.
     */
    private void setPreViewCallbackWithBuffs() {
        if (mCamera != null && mEncodeMethod == 1) {
            if (HCCameraSurfaceRenderer.isMeiyanSupported() && isUsePublish) {
                mCamera.setPreviewCallback(mPreviewCallback);
            }
        }
    }

    /**
     * Feeds each camera preview frame into face-point detection.
     */
    Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            catchPoints(data);
        }
    };

    /**
     * Starts the accelerometer on first use and reads its direction, 0 to 3.
     */
    private int updateDirection() {
        int cameraId = (mCurrentCameraType == 1 ? 1 : 0);
        if (acc == null) {
            acc = new Accelerometer(mContext);
            acc.start();
        }
        mDirection = Accelerometer.getDirection();
        // 后置摄像头需要顺时针
        if (cameraId == 0) {
            // The back camera reverses the turn direction: 1 becomes 3, 3 becomes 1, and 0 and 2
            // stay as they are.
            mDirection = (4 - mDirection) % 4;
        }
        switch (mDirection) {
            case 0:
                mDirection = 0;
                break;
            case 1:
                mDirection = 1;
                break;
            case 2:
                mDirection = 2;
                break;
            case 3:
                mDirection = 3;
                break;
            default:
                break;
        }
        return mDirection;
    }

    /**
     * Returns new points mapped for the given activity rotation and device direction; the input
     * array is not changed. Rotation values other than 0 and 1 return plain copies.
     */
    protected android.graphics.PointF[] transformPoints(android.graphics.PointF[] points,
                                                        int cameraHeight, int cameraWidth,
                                                        int direction, int activityRotation, boolean mirro) {
        System.currentTimeMillis();
        /**
         * 最终返回的结果
         */
        android.graphics.PointF[] result = new android.graphics.PointF[points.length];

        for (int i = 0; i < points.length; i++) {
            result[i] = new android.graphics.PointF();
            result[i].set(points[i]);
            if (activityRotation == 0) {
                //  0表示计理论角度是    lanscape   0    或者    portrait    270
                //  滤镜使用OPEN_GL画板是    landscape
                if (direction == 0) {
                    // Rotation 0 and direction 0 swap the axes: with cameraHeight 720, point (100,
                    // 50) becomes (50, 620); without mirroring it is then flipped to (cameraWidth
                    // - 50, 100).
                    result[i].x = points[i].y;
                    result[i].y = cameraHeight - points[i].x;

                    if (!mirro) {
                        result[i].x = cameraWidth - result[i].x;
                        result[i].y = cameraHeight - result[i].y;
                    }
                } else if (direction == 3) {
                    // Direction 3 keeps the points as they are unless mirrored, in which case both
                    // axes are flipped.
                    if (mirro) {
                        result[i].x = cameraWidth - points[i].x;
                        result[i].y = cameraHeight - points[i].y;
                    }
                } else if (direction == 2) {
                    // Direction 2 maps (x, y) to (cameraWidth - y, x), then flips both axes when
                    // not mirrored.
                    result[i].x = cameraWidth - points[i].y;
                    result[i].y = points[i].x;
                    if (!mirro) {
                        result[i].x = cameraWidth - result[i].x;
                        result[i].y = cameraHeight - result[i].y;
                    }
                } else if (direction == 1) {
                    if (!mirro) {
                        result[i].x = cameraWidth - result[i].x;
                        result[i].y = cameraHeight - result[i].y;
                    }
                }
            } else if (activityRotation == 1) {
                // For activity rotation 1, directions 3, 2 and 1 each swap or flip axes using the
                // camera size; direction 0 leaves the copy unchanged.
                if (direction == 3) {
                    result[i].x = points[i].y;
                    result[i].y = cameraWidth - points[i].x;
                } else if (direction == 2) {
                    result[i].x = cameraHeight - points[i].x;
                    result[i].y = cameraWidth - points[i].y;
                } else if (direction == 1) {
                    result[i].x = cameraHeight - points[i].y;
                    result[i].y = points[i].x;

                }
            }

        }
        System.currentTimeMillis();
        return result;
    }

    public QHVCDrawEff2 getQHVCDrawEff2() {
        return m_draw_eff;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Scans every camera the platform reports and returns true on the first front-facing one.
     */
    public boolean isSupportedCamerasFacingFront() {
        int numberOfCameras = Camera.getNumberOfCameras();
        boolean result = false;
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isSupportedCamerasFacingFront()");
                return true;
            }
        }
        return result;
    }

    /**
     * Reads the parameters cached at the last camera reset; without an open camera, or without a
     * flash mode list, it reports false.
     */
    public boolean isSupportedFlashLight() {
        if (mCamera == null || cameraParameters == null) {
            RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----SupportedFlashLight  false");
            return false;
        }
        List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.size() == 0) {
            RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----SupportedFlashLight  false 0");
            return false;
        }
        // Support is decided by the presence of FLASH_MODE_ON, although openFlashLight uses torch
        // mode.
        return supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON);
    }

    /**
     * Reads the cached parameters, so it reflects the mode last applied through openFlashLight,
     * not a fresh query of the camera.
     */
    public boolean isFlashLightOpen() {
        if (isSupportedFlashLight() && Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode())) {
            RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isFlashLightOpen()  true");
            return true;
        }
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isFlashLightOpen()  false");
        return false;
    }

    /**
     * Changes the cached parameters and applies them to the camera; any failure is swallowed, so
     * the caller gets no signal.
     */
    public void openFlashLight(Boolean open) {
        try {
            if (isSupportedFlashLight()) {
                if (open) {
                    RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----openFlashLight()  FLASH_MODE_ON");
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----openFlashLight()  FLASH_MODE_OFF");
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                mCamera.setParameters(cameraParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False without an open camera or cached parameters; otherwise the cached parameters decide.
     */
    public boolean isSupporteZoom() {
        boolean mZoomSupported;
        if (mCamera == null || cameraParameters == null) {
            mZoomSupported = false;
        } else {
            mZoomSupported = cameraParameters.isZoomSupported();
        }
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isSupporteZoom()  isZoomSupported:" + mZoomSupported);
        return mZoomSupported;
    }

    /**
     * Returns -1 without a camera; otherwise it queries the live camera parameters.
     */
    public int getCameraMaxZoom() {
        int maxZoom;
        if (mCamera == null || cameraParameters == null) {
            maxZoom = -1;
        } else {
            maxZoom = mCamera.getParameters().getMaxZoom();
        }
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----getCameraMaxZoom()  maxZoom:" + maxZoom);
        return maxZoom;
    }

    /**
     * Returns false when zoom is unsupported or any camera call throws; true means the value was
     * applied.
     */
    public boolean setZoom(int value) {
        try {
            if (!isSupporteZoom()) {
                return false;
            }
            // Clamps into 0 to the camera maximum; for example with a maximum of 30, 45 becomes 30
            // and -3 becomes 0.
            if (value < 0) {
                value = 0;
            } else if (value > mCamera.getParameters().getMaxZoom()) {
                value = mCamera.getParameters().getMaxZoom();
            }
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setZoom(value);
            RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----setZoom()  value:" + value);
            mCamera.setParameters(parameters);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Unlike the output-image callback, this one is installed at once if the recorder already
     * exists, and again in prepare.
     */
    public void setCloudPreviewCallback(QHVCCloudPreviewCallback mQHVCCloudPreviewCallback) {
        this.mQHVCCloudPreviewCallback = mQHVCCloudPreviewCallback;
        initCloudPreviewCallback();
    }

    /**
     * Wraps the public preview callback in the recorder's callback type; nothing is installed
     * until both exist.
     */
    private void initCloudPreviewCallback() {
        if (mLiveCloudRecorder != null && mQHVCCloudPreviewCallback != null) {
            LiveCloudRecorder.CloudPreviewCallback callback = new LiveCloudRecorder.CloudPreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] imgData, int width, int height) {
                    mQHVCCloudPreviewCallback.onPreviewFrame(imgData, width, height);
                }
            };
            mLiveCloudRecorder.setCloudPreviewCallback(callback);
        }
    }

    /**
     * Returns 0 without a camera; after a successful resetCamera the cached format is NV21.
     */
    public int getPreviewFormat() {
        int imageFormat;
        if (mCamera == null || cameraParameters == null) {
            imageFormat = 0;
        } else {
            imageFormat = cameraParameters.getPreviewFormat();
        }
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----getPreviewFormat()  imageFormat:" + imageFormat);
        return imageFormat;
    }

    /**
     * Returns 0 until a CameraHelper exists, which happens on the first camera reset or detection
     * task.
     */
    public int getVideoOrientation() {
        int rotation;
        if (mCameraHelper != null) {
            rotation = mCameraHelper.getVideoOrientation(mCurrentCameraType);
        } else {
            rotation = 0;
        }
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----getVideoOrientation()  rotation:" + rotation);
        return rotation;
    }

    /**
     * Facing 1 means front; any other value reads as back.
     */
    public boolean isUseFrontCamera() {
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isUseFrontCamera()  mCurrentCameraType:" + mCurrentCameraType);
        return mCurrentCameraType == 1;
    }

    public static String getVersion() {
        return VERSION;
    }

    public void updateResolution(int width, int height) {
    }
}
