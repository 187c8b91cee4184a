/*
 * Turns camera frames into a rendered preview. LiveCameraManager delivers frames, either as YUV
 * buffers through onCapYuv2 or on a source SurfaceTexture. glRenderer draws them into a
 * framebuffer through either an effect render manager or a plain base render, and from there onto
 * the target SurfaceTexture given to setSurface, optionally through a dancing effect plugin.
 * Nearly every public call is wrapped in a runnable and queued on glRenderer, so render fields
 * change on that queue; flash, facing and preview size, which callbacks write and getters read,
 * sit behind stateLock. The render chain is built by initRender only once a target exists and a
 * preview size has arrived, and releaseSourceAndSurface tears it down. Beauty, filter, fill light,
 * pelnotec, liquify and blur settings are kept in fields, and createRenderers replays them into
 * every rebuilt chain.
 */
package com.bralefen.video_render;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.engine.logfile.LogManagerLite;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.camera.CameraHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.base.CameraControlCallback;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.manager.Authpack;
import com.bralefen.video_render.manager.LiveCameraManager;
import com.bralefen.video_render.manager.LiveCameraManagerCallback;
import com.bralefen.video_render.plugin.EffectsOnDancingPlugin;
import com.zalnenix.MPLandmarksBaseRender;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.FramebufferBaseSurface;
import com.bribenor.RenderManagerBaseRender;
import com.bribenor.SurfaceTextureGLRenderer;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.makeup.gpu.QhMakeUpApi;
import com.alberen.base.RenderManager;
import com.alberen.utils.EffectParams;
import com.alberen.utils.PelnotecDetectCb;
import com.alberen.utils.RenderErrCb;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the render item and as its own camera control, since getCameraControl returns this. It
 * is also the LiveCameraManager callback, registered in __start and setLandModeInternal, and the
 * host engine's audio frame callback, registered by startRecordAudio.
 */
public class CameraHardRender implements IVideoDoRenderItem, IBaseCameraControl, LiveCameraManagerCallback, QHHostinAudioFrameCallback {
    private static final String TAG = CameraHardRender.class.getSimpleName();
    /**
     * Shared by every instance and true at start. initRender passes it to createRenderers: true
     * builds the effect render manager and false builds a plain base render.
     * setPluginsDownloadFinished is the only writer in this class.
     */
    public static AtomicBoolean isPluginsDownloadFinished = new AtomicBoolean(true);
    /**
     * Set only after all four libraries load and the makeup logging call succeeds, so a failed
     * attempt is retried in full by the next loadNativeLibs call.
     */
    private static boolean nativeLibsLoaded = false;

    static {
        // Runs once when the class is initialised. A missing library is only logged, and
        // setPluginsDownloadFinished tries again later on the render queue.
        loadNativeLibs();
    }

    /**
     * Values compared against modeType from RenderItemInfo. setRenderInfo also tests the literal
     * 3, and modes 1 and 3 both force beautyProtect off.
     */
    private static final int MODE_ZERO = 0, MODE_ONE = 1;

    /**
     * __start compares this with the display rotation to decide whether to postpone opening the
     * camera. notifySizeChanged uses it to order width and height, and onRotate rewrites it from
     * the camera rotation.
     */
    private boolean landMode;
    /**
     * Preferred facing from RenderItemInfo, handed to setPreferFront in __start. The facing
     * actually in use is frontFacing, which only onCameraFaceFront updates.
     */
    private boolean frontCamera = true;
    private boolean forceFaceFind = false;

    private boolean gestureFind = false;
    /**
     * When true, start and onSurfaceTextureSizeChanged return without touching the camera or the
     * renderers.
     */
    private boolean disableVideo = false;
    /**
     * updateFaceDetection uses this to pick FU detection over RI detection, and its negation
     * decides whether the source surface is drawn. It is also passed to openCamera and
     * startPreview.
     */
    private boolean virtualMode = false;
    private boolean beautyProtect = false;
    private boolean frontFacing = false;
    private boolean flashOn = false;

    private boolean flashSupported = false;

    /**
     * Guarded by stateLock because getters read them from other threads. Both stay 0 until the
     * first onCameraPreviewSize, and while either is 0, fillFaceInfo and notifySizeChanged do
     * nothing.
     */
    private int cameraPreviewWidth = 0, cameraPreviewHeight = 0;
    private int modeType = MODE_ZERO;

    private int restartCount = 0;
    /**
     * surfaceWidth and surfaceHeight mirror the preview size in camera order, and
     * onCloseCameraSuccess zeroes them, which blocks initRender until the next preview size.
     * rotation is the last camera rotation from onRotate, in degrees; 90 or 270 swaps width and
     * height wherever a render size is computed. previewFrameRate is only compared to spot a
     * change.
     */
    private int surfaceWidth = 0, surfaceHeight = 0, rotation = 0, previewFrameRate = 4;

    private String mediapipeModelPath = null;
    private String byteEffectModelPath = null, byteEffectLicensePath = null, byteEffectComposerPath = null, byteEffectMakeupPath = null;
    private String xiangxinLicensePath = null;
    private String pelnotecPath = null, pelnotecModelPath = null;
    private String filterPath = null;
    /**
     * An empty string means no liquify shader, and createRenderers then skips reloading it.
     */
    private String liquifyShader = "";
    private String effectPath = null;

    /**
     * 0 selects the RI makeup path with filter.png; 1 selects the composer-based byte effect path.
     * setRenderInfo forces 0 when any byte effect path is empty or after an effect error.
     * setBeauty rebuilds the renderers when the requested type differs from this value.
     */
    private int beautyType = 0;
    private float filterIntensity = 0f;
    private float fillLightLevel = 0f;

    private static final int DEFAULT_FRAME_RATE = 15;

    /**
     * Guards flashSupported, flashOn, frontFacing and the camera preview size, which camera
     * callbacks write and public getters read.
     */
    private final Object stateLock = new Object();
    private IVideoRenderItemCallback renderCallback;
    private LiveCameraManager cameraManager;
    private WeakReference<Activity> activityRef;
    /**
     * surfaceTexture is the output target bound by setSurface. sourceSurfaceTexture is the input
     * surface that glRenderer creates and sourceSurfaceListener records; __start and
     * onSurfaceTextureSizeChanged restart the preview on it when it exists.
     */
    private SurfaceTexture surfaceTexture, sourceSurfaceTexture = null;

    /**
     * Queried once in the constructor. Each stays null if that camera cannot be queried, and
     * computeCameraOrientation then falls back to the other one.
     */
    private Camera.CameraInfo frontCameraInfo, backCameraInfo;
    private EffectParams effectParams = null;
    /**
     * Composer values keyed by node name. The map from the last setBeauty call is kept as passed
     * and read by updateComposerValue.
     */
    private Map<String, Float> effectParamMap = null;

    private final PelnotecDetectCb pelnotecCallback = new PelnotecDetectCb() {
        public void onPelnotecDetectBegin(long timeStamp) {
        }

        public void onPelnotecDetectEnd() {
        }
    };
    /**
     * Tag -1000 is handled as a byte effect failure. It sets the static effectErrorFlag and hands
     * the current params to onByteEffectError. It then queues a type 0 setBeauty with the current
     * values in slots 1, 2, 5 and 8, so when beautyType was not already 0 the renderers are
     * rebuilt on the type 0 path. Errors of every tag are logged with a stack trace and reported.
     */
    private final RenderErrCb renderErrCallback = new RenderErrCb() {
        public void onErr(int tag, int errCode) {
            if (tag == -1000) {
                effectErrorFlag = true;
                if (effectParams == null) {
                    effectParams = new EffectParams();
                }
                if (renderCallback != null) {
                    renderCallback.onByteEffectError(errCode, effectParams);
                }
                setBeauty(effectParams.get_effect_param(1),
                        effectParams.get_effect_param(2),
                        effectParams.get_effect_param(5),
                        effectParams.get_effect_param(8),
                        0,
                        null,
                        0);
            }
            Log.e(TAG, "err = " + tag + ",extra = " + errCode + ", mCallback:" + renderCallback, new Exception("logerror"));
            LogManagerLite.getInstance().report(TAG, "rendererror", 1242, TAG, "meiyan error " + errCode + ", mCallback=" + renderCallback);
        }
    };

    /**
     * Owns the work queue. Most public methods hand their body to queueEvent, so fields used while
     * rendering change in that queue's order.
     */
    private final SurfaceTextureGLRenderer glRenderer;
    private FramebufferBaseSurface framebufferSurface;
    private RenderManagerBaseRender renderManager;
    private BaseRender baseRender;
    private Runnable restartRunnable;

    /**
     * Static, so one failure affects every later instance: setRenderInfo keeps beautyType at 0
     * from then on. Nothing in this class clears it.
     */
    private static boolean effectErrorFlag = false;


    /**
     * Runs on VideoRenderEngine's worker looper and is used here only for the 500 ms start
     * retries; each retry re-queues onto glRenderer.
     */
    private final Handler mainHandler = new Handler(VideoRenderEngine.INSTANCE.getWorkerThread().getLooper());

    private CameraControlCallback cameraControlCallback;

    /**
     * Remembered so that createRenderers can reapply fill light and fillLightLevel to a newly
     * built render manager.
     */
    private boolean fillLightEnabled = false;
    /**
     * Bit set of face-finding requests, changed only through updateFaceFindFlag. While the camera
     * is open outside virtual mode, any nonzero value keeps RI face detection open. The bits set
     * in this class are 16, 256, 4096 and 65536.
     */
    private int faceFindFlags = 0;

    /**
     * Guards orientationDegrees, which the sensor listener writes and onCapYuv2 reads for each
     * frame.
     */
    private final Object orientationLock = new Object();
    private int orientationDegrees = 0;
    private final SenserOrientationEvent orientationListener;
    private boolean cameraOpened = false;
    /**
     * Last layout and viewport requested for the effect view, kept so that a dancing plugin
     * created later in openEffect receives them.
     */
    private int effectViewLeft, effectViewTop, effectViewRight, effectViewBottom;
    private int effectViewportX, effectViewportY, effectViewportWidth, effectViewportHeight;
    private BaseRender.DisplayMode effectViewportMode = BaseRender.DisplayMode.FIT;
    private MPLandmarksBaseRender faceMeshRender, handsRender;
    /**
     * Given to the dancing plugin in openEffect. It answers face queries from glRenderer with
     * index -1 and ignores state changes and instruction requests.
     */
    private final FaceUBaseSurface.FaceUBaseSurfaceListener faceUListener = new FaceUBaseSurface.FaceUBaseSurfaceListener() {
        @Override
        public int onGetFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] out) {
            return glRenderer.getRIFacesInfo(-1, out, false);
        }

        @Override
        public void onFaceUStateChanged(FaceUBaseSurface faceUBaseSurface, int oldState, int newState) {
        }

        @Override
        public String onGetFaceUInstructions(String instructions) {
            return null;
        }
    };

    /**
     * Reads both camera infos and starts the orientation listener when the device can detect
     * orientation. It then initialises glRenderer at 15 frames per second, passing
     * releaseSourceAndSurface as its callback. A negative init result throws, so no instance is
     * created.
     */
    CameraHardRender() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
            this.frontCameraInfo = info;
        } catch (RuntimeException exception) {
            this.frontCameraInfo = null;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
            this.backCameraInfo = info;
        } catch (RuntimeException exception) {
            this.backCameraInfo = null;
        }
        this.orientationListener = new SenserOrientationEvent(SensorManager.SENSOR_DELAY_NORMAL);
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        glRenderer = new SurfaceTextureGLRenderer();
        if (glRenderer.init(AppEnvLite.getAppContext(), DEFAULT_FRAME_RATE, this::releaseSourceAndSurface) < 0) {
            throw new RuntimeException("mCameraGlRenderer.init() error!");
        }
    }

    public void setCallback(IVideoRenderItemCallback callback) {
        renderCallback = callback;
    }

    /**
     * Returns true at once. The target is detached and the texture released later, when the queued
     * release runs.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture texture) {
        glRenderer.queueEvent(() -> releaseSurface(texture));
        return true;
    }

    /**
     * Drops the target first, then closes the camera and releases renderers, source surface,
     * plugin and framebuffer. The texture itself is released last.
     */
    private void releaseSurface(SurfaceTexture texture) {
        surfaceTexture = null;
        glRenderer.setTargetSurface(null);
        releaseCameraAndTexture(0, texture);
    }

    /**
     * A null texture is posted with syncQueueEvent and a real one with queueEvent. refreshRender
     * is always queued after the bind, so it sees the new target: null tears everything down, and
     * a texture builds the render chain if none exists yet.
     */
    @Override
    public void setSurface(final SurfaceTexture texture, int width, int height) {
        Runnable r = () -> bindSurface(texture);
        if (texture == null) {
            glRenderer.syncQueueEvent(r);
        } else {
            glRenderer.queueEvent(r);
        }
        glRenderer.queueEvent(this::refreshRender);
    }

    private void bindSurface(SurfaceTexture texture) {
        surfaceTexture = texture;
        glRenderer.setTargetSurface(surfaceTexture);
    }

    private void refreshRender() {
        if (surfaceTexture == null) {
            releaseCameraAndTexture(0, null);
            return;
        }
        // initRender repeats this check; returning here keeps a rebind to a new target from
        // rebuilding a chain that already exists.
        if (renderManager != null || baseRender != null) return;
        initRender();
    }

    /**
     * Copies every field on the render queue, then derives the rest. For example, beautyType 1
     * with an empty composer path ends as 0, and modeType 3 with protection requested ends with
     * beautyProtect false. A beautyType change made here does not rebuild the renderers; it is
     * used the next time they are built or beauty is applied.
     */
    @Override
    public void setRenderInfo(final RenderItemInfo renderItemInfo) {
        glRenderer.queueEvent(() -> {
            frontCamera = renderItemInfo.frontCamera;
            forceFaceFind = renderItemInfo.isForceFaceFind;
            gestureFind = renderItemInfo.isGestureFind;
            disableVideo = renderItemInfo.disableVideo;
            virtualMode = renderItemInfo.isVirtualMode;
            xiangxinLicensePath = renderItemInfo.xiangxinLicensePathAndName;
            byteEffectModelPath = renderItemInfo.byteEffectModelPath;
            byteEffectLicensePath = renderItemInfo.byteEffectLicensePathAndName;
            byteEffectComposerPath = renderItemInfo.byteEffectComposerPath;
            byteEffectMakeupPath = renderItemInfo.byteEffectMakeupPath;
            beautyType = renderItemInfo.beautyType;
            pelnotecModelPath = renderItemInfo.pelnotecModelPath;
            modeType = renderItemInfo.modeType;
            mediapipeModelPath = renderItemInfo.mediapipeModelPath;
            if (TextUtils.isEmpty(byteEffectModelPath) || TextUtils.isEmpty(byteEffectLicensePath)
                    || TextUtils.isEmpty(byteEffectComposerPath) || TextUtils.isEmpty(byteEffectMakeupPath)) {
                beautyType = 0;
            }
            if (effectErrorFlag) {
                beautyType = 0;
            }
            beautyProtect = renderItemInfo.isOpenBeautyProtect;
            if ((modeType == MODE_ONE) || (modeType == 3)) {
                beautyProtect = false;
            }
            if (gestureFind) {
                glRenderer.openMPHands(mediapipeModelPath);
            } else {
                glRenderer.closeMPHands();
            }
            // Bit 65536 follows forceFaceFind. updateBlurState then sets bit 4096 from
            // beautyProtect, and both end in updateFaceDetection.
            updateFaceFindFlag(65536, forceFaceFind);
            updateBlurState();
            updateFaceDetection();
            glRenderer.setSourceSurfaceNeedDraw(!virtualMode);
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public void start(int reason) {
        // Ignored while disableVideo is set. An exception from __start is printed and swallowed,
        // so the caller never sees a failed start.
        glRenderer.queueEvent(() -> {
            if (disableVideo) {
                return;
            }
            try {
                __start();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Needs an activity from setActivity and a target surface from setSurface; without either it
     * returns and waits for the next start. The camera manager is fetched once, keeps this object
     * as its callback, and survives until releaseCameraManager.
     */
    private void __start() {
        LivingLog.e(TAG, "__start");
        if (cameraManager == null) {
            if (activityRef == null || activityRef.get() == null) {
                Log.e(TAG, "mActivity == null");
                LogManagerLite.getInstance().log(TAG, "mActivity == null");
                return;
            }
            cameraManager = LiveCameraManager.getInstance(activityRef.get());
            if (cameraManager == null) {
                LogManagerLite.getInstance().log(TAG, "myCameraManager == null");
                return;
            }
            cameraManager.setCallback(this);
        }
        if (surfaceTexture == null) {
            return;
        }
        // Stays 0 when the rotation lookup throws, as it does once the activity has been
        // collected, and the camera is then opened with orientation 0.
        int rotation2 = 0;
        try {
            rotation2 = activityRef.get().getWindowManager().getDefaultDisplay().getRotation();
            // rotation2 is a Surface.ROTATION_* index from 0 to 3, not degrees, so "% 2 == 0"
            // holds for both portraits. When landMode equals that test, the start is postponed by
            // 500 ms, up to 6 times (about 3 s). After that the camera opens anyway. The counter
            // and runnable are reset only when the check passes or the camera is released.
            if (landMode == (rotation2 % 2 == 0) && restartCount < 6) {
                if (restartRunnable == null) {
                    restartRunnable = () -> retryStart();
                }
                restartCount++;
                mainHandler.postDelayed(restartRunnable, 500L);
                return;
            }
            LivingLog.e(TAG, "start land=" + landMode + "  rotation=" + rotation2);
            restartCount = 0;
            restartRunnable = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // With a source surface already built, only the preview restarts. Otherwise the camera
        // opens, and onOpenCameraSuccess builds the render chain through initRender, which then
        // starts the preview itself.
        cameraManager.setPreferFront(this.frontCamera);
        if (sourceSurfaceTexture != null) {
            cameraManager.startPreview(sourceSurfaceTexture, virtualMode);
        } else {
            cameraManager.setOrientation(rotation2);
            cameraManager.openCamera(virtualMode);
        }
    }

    /**
     * Posted on mainHandler. It goes through start, so the retry runs on the render queue again
     * and honours disableVideo.
     */
    private void retryStart() {
        this.start(0);
    }

    private void stopWithReason(int reason) {
        releaseCameraAndTexture(reason, null);
    }

    @Override
    public void stop(int reason) {
        glRenderer.queueEvent(() -> stopWithReason(reason));
    }

    /**
     * Shared teardown for stop and for a lost or destroyed target. It cancels a pending retry,
     * resets the counter, closes the camera, releases renderers, source surface, plugin and
     * framebuffer, and releases the given texture when one is passed.
     */
    private void releaseCameraAndTexture(int reason, SurfaceTexture surfaceTexture2) {
        restartCount = 0;
        if (restartRunnable != null) {
            mainHandler.removeCallbacks(restartRunnable);
            restartRunnable = null;
        }
        if (cameraManager != null) {
            cameraManager.closeCamera();
        }
        releaseSourceAndSurface();
        if (surfaceTexture2 != null) {
            surfaceTexture2.release();
        }
    }

    /**
     * Muting stops the camera and tears down the render chain. Unmuting goes through the full
     * start path, including the rotation wait.
     */
    @Override
    public void muteLocalVideoStream(boolean mute) {
        if (mute) {
            this.stop(0);
        } else {
            this.start(0);
        }
    }

    /**
     * Modes 2 and 3 open the camera, virtual only for 3, and restart the preview on the current
     * source surface with the virtualMode field. Mode 1 closes the camera. Every mode, others
     * included, refreshes the blur state.
     */
    @Override
    public void changeVirtualLiveMode(int liveMode) {
        this.glRenderer.queueEvent(() -> {
            if (liveMode == 3 || liveMode == 2) {
                if (cameraManager != null) {
                    cameraManager.openCamera(liveMode == 3);
                    cameraManager.startPreview(sourceSurfaceTexture, virtualMode);
                }
            } else if (liveMode == 1) {
                if (cameraManager != null) {
                    cameraManager.closeCamera();
                }
            }
            updateBlurState();
        });
    }

    /**
     * Detaches this object from the host engine's audio frames. A missing engine or an exception
     * from it is only logged.
     */
    @Override
    public void stopRecordAAC() {
        QHLiveCloudHostInEngine hostInEngine = getHostEngine();
        if (hostInEngine == null) {
            Log.e(TAG, "getHostIEngine==null", new NullPointerException("stopRecordAAC"));
            return;
        }
        try {
            hostInEngine.setAudioFrameCallback(null);
        } catch (Exception exception) {
            Log.e(TAG, "stopRecordAAC", exception);
        }
    }

    /**
     * Releasing the camera manager is queued, while glRenderer is released directly on the calling
     * thread. The orientation listener is disabled under the same check that enabled it in the
     * constructor.
     */
    @Override
    public void destroy() {
        glRenderer.queueEvent(this::releaseCameraManager);
        glRenderer.release();

        if (orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        }
    }

    /**
     * The listener is posted to VideoRenderEngine's main handler right after switchCamera(false)
     * returns. Facing changes are reported separately through onCameraFaceFront.
     */
    @Override
    public void switchCamera(final IBaseCameraControl.ISwitchCamemaListener listener) {
        glRenderer.queueEvent(() -> {
            if (cameraManager != null) {
                cameraManager.switchCamera(false);
            }
            if (listener != null) {
                VideoRenderEngine.INSTANCE.getMainHandler().post(listener::onCameraSwitched);
            }
        });
    }

    /**
     * Reports the value captured in onOpenCameraSuccess, so it is false before the first
     * successful open.
     */
    @Override
    public boolean isSupportFlash() {
        synchronized (stateLock) {
            return flashSupported;
        }
    }

    @Override
    public void closeCamera() {
        glRenderer.queueEvent(() -> {
            if (cameraManager != null) {
                cameraManager.closeCamera();
            }
        });
    }

    /**
     * The activity reference is dropped as well, so a later start can fetch a new manager only
     * after setActivity is called again.
     */
    private void releaseCameraManager() {
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
        if (activityRef != null) {
            activityRef = null;
        }
    }

    @Override
    public void turnOnFlash() {
        glRenderer.queueEvent(() -> {
            if (cameraManager != null) {
                cameraManager.flashOn();
            }
        });
    }

    @Override
    public void turnOffFlash() {
        glRenderer.queueEvent(() -> {
            if (cameraManager != null) {
                cameraManager.flashOff();
            }
        });
    }

    /**
     * With forceFill, a failed query or an undetected face is replaced by the synthetic face from
     * fillFaceInfo. Example: a failed query with forceFill false returns false. A failed query
     * with forceFill true and output[0] undetected returns true after filling, unless the preview
     * size is still 0, which leaves mDetected false.
     */
    @Override
    public boolean getFacePointF(FaceUBaseSurface.FaceUFaceInfo[] output, boolean forceFill) {
        if (glRenderer.getRIFacesInfo(0, output) < 0) {
            if (!forceFill) {
                return false;
            }
        }
        if (output == null) {
            return false;
        }
        if (output[0] == null) {
            return false;
        }
        if (forceFill && !output[0].mDetected) {
            fillFaceInfo(output[0]);
        }
        return output[0].mDetected;
    }

    /**
     * 获取相机预览尺寸的所需要的角度大小
     */
    private int computeCameraOrientation() {
        // Uses the facing reported by onCameraFaceFront and falls back to the other camera's info.
        // Example for the back branch: sensor mounted at 90 with display rotation 90 gives (90 -
        // 90 + 360) % 360 = 0.
        Camera.CameraInfo cameraInfo;
        if (isFrontCamera()) {
            cameraInfo = frontCameraInfo != null ? frontCameraInfo : backCameraInfo;
        } else {
            cameraInfo = backCameraInfo != null ? backCameraInfo : frontCameraInfo;
        }
        if (cameraInfo == null) {
            return 0;
        }

        final int rotation = getActivityRotation();
        final int orientation;
        // Example for the front branch: sensor 270 with display 0 gives (360 - 270) % 360 = 90,
        // and sensor 270 with display 90 gives (360 - 0) % 360 = 0.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (360 - (cameraInfo.orientation + rotation) % 360) % 360;  // compensate the mirror
        } else { // back-facing
            orientation = (cameraInfo.orientation - rotation + 360) % 360;
        }
        return orientation;
    }

    private void fillFaceInfo(FaceUBaseSurface.FaceUFaceInfo info) {
        //模拟人脸数据
        int orientation = 0;
        // Builds a synthetic face on a reference grid, 90 by 160 when the camera orientation is 90
        // or 270 and 160 by 90 otherwise, scaled to the detection size. Only seven landmark slots
        // get coordinates; every other slot keeps its previous value or a new zero point.
        // Expressions and angles are reset to false and 0.
        int cameraPreviewWidth = getCameraPreviewWidth();
        int cameraPreviewHeight = getCameraPreviewHeight();
        if (info == null || cameraPreviewWidth <= 0 || cameraPreviewHeight <= 0) {
            return;
        }
        info.mDetected = true;
        info.mFrontCamera = isFrontCamera();
        // The points array must hold at least 95 entries. Empty slots get a PointF so that the
        // assignments and the mirroring below never meet null.
        for (int i = 0; i < 95; i++) {
            if (info.mFacePoints[i] == null) {
                info.mFacePoints[i] = new PointF();
            }
        }
        orientation = computeCameraOrientation();
        // Example: a 1280x720 preview at orientation 90, if getRIfaceScale returns 4, gives a
        // 180x320 detection size and scale factors of 2 and 2. Point 39 then lands at about
        // (113.3, 149.8).
        if (orientation == 90 || orientation == 270) {
            info.mFaceDetWidth = cameraPreviewHeight / glRenderer.getRIfaceScale();
            info.mFaceDetHeight = cameraPreviewWidth / glRenderer.getRIfaceScale();
            float scalex = info.mFaceDetWidth / 90f;
            float scaley = info.mFaceDetHeight / 160f;
            info.mFacePoints[39].x = 56.663044f * scalex;
            info.mFacePoints[39].y = 74.875465f * scaley;
            info.mFacePoints[45].x = 49.538357f * scalex;
            info.mFacePoints[45].y = 74.72132f * scaley;
            info.mFacePoints[51].x = 38.892017f * scalex;
            info.mFacePoints[51].y = 74.61875f * scaley;
            info.mFacePoints[57].x = 31.77602f * scalex;
            info.mFacePoints[57].y = 74.484604f * scaley;
            info.mFacePoints[66].x = 49.886257f * scalex;
            info.mFacePoints[66].y = 84.35812f * scaley;
            info.mFacePoints[71].x = 38.576107f * scalex;
            info.mFacePoints[71].y = 84.14751f * scaley;
            info.mFacePoints[78].x = 44.18642f * scalex;
            info.mFacePoints[78].y = 91.90639f * scaley;
        } else {
            info.mFaceDetWidth = cameraPreviewWidth / glRenderer.getRIfaceScale();
            info.mFaceDetHeight = cameraPreviewHeight / glRenderer.getRIfaceScale();
            float scalex = info.mFaceDetWidth / 160f;
            float scaley = info.mFaceDetHeight / 90f;
            info.mFacePoints[39].x = 96.98045f * scalex;
            info.mFacePoints[39].y = 36.768097f * scaley;
            info.mFacePoints[45].x = 90.18387f * scalex;
            info.mFacePoints[45].y = 36.525116f * scaley;
            info.mFacePoints[51].x = 80.76038f * scalex;
            info.mFacePoints[51].y = 36.355556f * scaley;
            info.mFacePoints[57].x = 73.83659f * scalex;
            info.mFacePoints[57].y = 36.46944f * scaley;
            info.mFacePoints[66].x = 90.85895f * scalex;
            info.mFacePoints[66].y = 44.215195f * scaley;
            info.mFacePoints[71].x = 80.53021f * scalex;
            info.mFacePoints[71].y = 44.147713f * scaley;
            info.mFacePoints[78].x = 85.84371f * scalex;
            info.mFacePoints[78].y = 50.88611f * scaley;
        }
        // For the back camera every point is mirrored across the detection width, so x = 40 in a
        // 180-wide frame becomes 140.
        if (!info.mFrontCamera) {
            for (PointF point : info.mFacePoints) {
                point.x = info.mFaceDetWidth - point.x;
            }
        }
        info.mOpenMouth = false;
        info.isHeadLR = false;
        info.isHeadUD = false;
        info.isEyebrowUp = false;
        info.isEyeBlink = false;
        info.mAngleX = 0;
        info.mAngleY = 0;
        info.mAngleZ = 0;
    }

    private void setFaceFindInternal(int flag, boolean find) {
        updateFaceFindFlag(flag, find);
    }

    /**
     * Sets or clears a caller-chosen bit in faceFindFlags on the render queue. Any set bit keeps
     * RI detection running while the camera is open outside virtual mode.
     */
    @Override
    public void setFaceFind(int flag, boolean find) {
        glRenderer.queueEvent(() -> setFaceFindInternal(flag, find));
    }

    @Override
    public void setBeauty(float smoothValue, float whiteValue, float faceSlimValue, float bigEyeValue, float sharpValue, final Map<String, Float> effectParamMap, int type) {
        // Type 0 keeps slim and big-eye only inside (0.05, 1], each turning on its face bit (16
        // and 256), and forces slot 10 to 0. Any other type clears both bits, keeps the raw slim
        // and eye values and stores sharpValue in slot 10. Example: type 0 with slim 0.03 and eye
        // 0.5 stores slim 0 with bit 16 cleared, and eye 0.5 with bit 256 set.
        glRenderer.queueEvent(() -> {
            float slimValue = faceSlimValue;
            float eyeValue = bigEyeValue;
            if (effectParams == null) effectParams = new EffectParams();
            if (type == 0) {
                if (slimValue > 0.05 && slimValue <= 1) {
                    updateFaceFindFlag(16, true);
                } else {
                    updateFaceFindFlag(16, false);
                    slimValue = 0f;
                }
                if (eyeValue > 0.05 && eyeValue <= 1) {
                    updateFaceFindFlag(256, true);
                } else {
                    updateFaceFindFlag(256, false);
                    eyeValue = 0f;
                }
                effectParams.set_effect_param(10, 0f);
            } else {
                updateFaceFindFlag(16, false);
                updateFaceFindFlag(256, false);
                effectParams.set_effect_param(10, sharpValue);
            }
            effectParams.set_effect_param(2, whiteValue);
            effectParams.set_effect_param(1, smoothValue);
            effectParams.set_effect_param(5, slimValue);
            effectParams.set_effect_param(8, eyeValue);
            // Slot 0 and the makeup mode are reset to the same fixed values on every call.
            effectParams.set_effect_param(0, 0.6f);
            effectParams.set_makeup_mode(1);
            this.effectParamMap = effectParamMap;
            // A new type rebuilds the render manager, which replays every value through the init
            // composer calls. The same type only updates the live render.
            if (beautyType != type) {
                beautyType = type;
                releaseRenderers();
                createRenderers(true);
            } else {
                applyBeautyToRender(effectParams, false);
            }
        });
    }

    @Override
    public void setFilter(int filterType, final String filePath, final float intensity) {
        // Only filter type 1 is applied. The path and intensity are kept, and createRenderers
        // replays them when beautyType is 1.
        glRenderer.queueEvent(() -> {
            if (filterType == 1) {
                applyFilterWithIntensity(filePath, intensity);
            }
        });
    }

    /**
     * Runs directly on the caller's thread instead of the render queue, like getFuface and the
     * zoom getters.
     */
    @Override
    public String getGesture(boolean isInstant) {
        return glRenderer.getMPGesture(isInstant);
    }

    @Override
    public void setGestureFind(final boolean isGestureFind) {
        glRenderer.queueEvent(() -> setGestureFindInternal(isGestureFind));
    }

    /**
     * Stores the flag and opens or closes the hands model at mediapipeModelPath, the path set by
     * setRenderInfo.
     */
    private void setGestureFindInternal(boolean isGestureFind) {
        LivingLog.d(TAG, "setGestureFind " + isGestureFind + " cameraManager=" + cameraManager);
        gestureFind = isGestureFind;
        if (isGestureFind) {
            glRenderer.openMPHands(mediapipeModelPath);
        } else {
            glRenderer.closeMPHands();
        }
    }

    @Override
    public void setLiquifyShader(final String liquidShader) {
        glRenderer.queueEvent(() -> setLiquifyShaderInternal(liquidShader));
    }

    /**
     * Stored so that createRenderers can reload the shader into a rebuilt render manager.
     */
    private void setLiquifyShaderInternal(String liquidShader) {
        liquifyShader = liquidShader;
        if (renderManager != null) {
            renderManager.reloadLiquifyShader(liquidShader);
        }
    }

    @Override
    public void setFocusTouch(int x, int y, int width, int height) {
        glRenderer.queueEvent(() -> focusAt(x, y, width, height));
    }

    /**
     * Dropped when no camera manager exists yet; nothing keeps the point for later.
     */
    private void focusAt(int x, int y, int width, int height) {
        if (cameraManager != null) {
            cameraManager.focusAtPoint(x, y, width, height);
        }
    }

    @Override
    public String getFuface() {
        return glRenderer.getFUFace();
    }

    @Override
    public void openCamera(boolean fallback) {
        glRenderer.queueEvent(() -> openCameraInternal(fallback));
    }

    /**
     * The flag only feeds setPreferFront; the camera always opens outside virtual mode here, and
     * nothing happens without a camera manager.
     */
    private void openCameraInternal(boolean fallback) {
        if (cameraManager != null) {
            cameraManager.setPreferFront(fallback);
            cameraManager.openCamera(false);
        }
    }

    @Override
    public void setActivityRotation(final int activityRotation) {
        glRenderer.queueEvent(() -> applyActivityRotation(activityRotation));
    }

    /**
     * Dropped when no camera manager exists; the rotation is not stored for a later manager.
     */
    private void applyActivityRotation(int orientation) {
        if (cameraManager != null) {
            cameraManager.setDisplayRotation(orientation);
        }
    }

    @Override
    public void setActivity(final Activity activity) {
        glRenderer.queueEvent(() -> bindActivity(activity));
    }

    /**
     * Held weakly. Once the activity is collected, __start logs and returns, and
     * getActivityRotation reports 0.
     */
    private void bindActivity(final Activity activity) {
        activityRef = new WeakReference<>(activity);
        if (cameraManager != null) {
            cameraManager.setActivity(activity);
        }
    }

    @Override
    public boolean hasFrontCamera() {
        return CameraHelper.hasFrontCamera();
    }

    @Override
    public void setBeauty(EffectParams effectParams2) {
        glRenderer.queueEvent(() -> applyEffectParams(effectParams2));
    }

    /**
     * Ignored entirely, without being stored, while no render manager exists. Bit 16 follows slots
     * 8, 5 and 6: for example, slot 5 at 0.1 sets it even when the others are 0. A value of
     * exactly 0.05 does not count.
     */
    private void applyEffectParams(EffectParams effectParams2) {
        if (renderManager == null || effectParams2 == null) return;
        if (effectParams != effectParams2) {
            effectParams = effectParams2;
        }
        updateFaceFindFlag(16,
                effectParams2.get_effect_param(8) > 0.05 ||
                        effectParams2.get_effect_param(5) > 0.05 ||
                        effectParams2.get_effect_param(6) > 0.05);
        renderManager.setEffectParams(effectParams);
    }

    @Override
    public boolean isFlashOn() {
        synchronized (stateLock) {
            return flashOn;
        }
    }

    @Override
    public void showPelnotec(final String path) {
        glRenderer.queueEvent(() -> applyPelnotec(path));
    }

    /**
     * Stored so that a rebuilt render manager reopens the same pelnotec path.
     */
    private void applyPelnotec(String path) {
        pelnotecPath = path;
        if (renderManager != null) {
            renderManager.open(3, path);
        }
    }

    @Override
    public void dismissPelnotec() {
        glRenderer.queueEvent(this::clearPelnotec);
    }

    /**
     * With the path cleared, a rebuilt render manager opens mode 0 instead of reopening the old
     * path.
     */
    private void clearPelnotec() {
        pelnotecPath = null;
        if (renderManager != null) {
            renderManager.open(0, "");
        }
    }

    @Override
    public boolean isFrontCamera() {
        synchronized (stateLock) {
            return frontFacing;
        }
    }

    /**
     * The zoom calls run on the caller's thread. Without a camera manager they report no support,
     * 0 or false.
     */
    @Override
    public boolean isZoomSupported() {
        if (cameraManager != null) {
            return cameraManager.isZoomSupported();
        }
        return false;
    }

    @Override
    public int getMaxZoom() {
        if (cameraManager != null) {
            return cameraManager.getMaxZoom2();
        }
        return 0;
    }

    @Override
    public int getZoom() {
        if (cameraManager != null) {
            return cameraManager.getZoom2();
        }
        return 0;
    }

    @Override
    public boolean setZoom(int zoomValue) {
        if (cameraManager != null) {
            return cameraManager.setZoom(zoomValue);
        }
        return false;
    }

    @Override
    public int getCameraPreviewWidth() {
        synchronized (stateLock) {
            return cameraPreviewWidth;
        }
    }

    @Override
    public int getCameraPreviewHeight() {
        synchronized (stateLock) {
            return cameraPreviewHeight;
        }
    }

    @Override
    public void setLandMode(final boolean isLandMode) {
        // Runs inline on glRenderer's work thread and is queued otherwise, so a caller already on
        // that thread sees landMode updated before the call returns.
        Runnable landModeRunnable = () -> setLandModeInternal(isLandMode);
        if (Thread.currentThread() == glRenderer.getWorkThread())
            landModeRunnable.run();
        else
            glRenderer.queueEvent(landModeRunnable);
    }

    /**
     * Also creates the camera manager when an activity has been set, so landscape is applied
     * before the first start.
     */
    private void setLandModeInternal(boolean isLandMode) {
        LivingLog.e(TAG, "setLandMode " + isLandMode);
        landMode = isLandMode;
        if (cameraManager == null) {
            if (activityRef == null) return;
            cameraManager = LiveCameraManager.getInstance(activityRef.get());
            if (cameraManager != null) cameraManager.setCallback(this);
        }
        if (cameraManager != null) cameraManager.setLandscape(isLandMode);
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        // Sizes are recomputed from the preview size and rotation, not from the arguments. The
        // preview then restarts on the source surface when both the manager and the surface exist.
        glRenderer.queueEvent(() -> {
            if (disableVideo) {
                return;
            }
            updateTargetSurfaceSize();
            if (cameraManager != null && sourceSurfaceTexture != null) {
                cameraManager.startPreview(sourceSurfaceTexture, virtualMode);
            }
        });
    }

    @Override
    public void stopCamera() {
        // Reason 5 goes through the same queued teardown as stop.
        stop(5);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    /**
     * LiveCameraManager callback after a camera opens. It reads flash support under the lock and,
     * if no chain exists, builds it through initRender, which also starts the preview. Only then
     * does it mark the camera open, so updateFaceDetection can choose a detector.
     */
    @Override
    public void onOpenCameraSuccess() {
        synchronized (stateLock) {
            flashSupported = cameraManager.hasFlash();
        }
        if (cameraControlCallback != null) {
            cameraControlCallback.onZoomSupportChanged(isZoomSupported());
        }
        if (this.renderManager == null && this.baseRender == null) {
            initRender();
        }
        cameraOpened = true;
        updateFaceDetection();
    }

    /**
     * The render chain is rebuilt by the next onOpenCameraSuccess.
     */
    @Override
    public void onSwitchCameraClose() {
        releaseSourceAndSurface();
    }

    /**
     * Zeroing the size makes the next onCameraPreviewSize count as a change and keeps initRender
     * from building until it arrives. updateFaceDetection then closes both detectors.
     */
    @Override
    public void onCloseCameraSuccess() {
        surfaceHeight = 0;
        surfaceWidth = 0;
        cameraOpened = false;
        updateFaceDetection();
    }

    @Override
    public void onOpenCameraError() {

    }

    /**
     * Example: 90 swaps the surface size and sets landMode false because 90 % 180 is 90, while 0
     * or 180 sets it true. A repeated value changes nothing.
     */
    @Override
    public void onRotate(int cameraRot) {
        if (rotation != cameraRot) {
            rotation = cameraRot;
            updateTargetSurfaceSize();
            setLandMode(rotation % 180 == 0);
            notifySizeChanged();
        }
    }

    /**
     * Example: a 1280x720 surface at rotation 90 gives a 720x1280 target, framebuffer and source,
     * while the render manager gets the unswapped size plus the rotation. With a dancing plugin,
     * the plugin places the framebuffer; otherwise the framebuffer fills the target.
     */
    private void updateTargetSurfaceSize() {
        int width = surfaceWidth;
        int height = surfaceHeight;
        if (rotation == 90 || rotation == 270) {
            width = surfaceHeight;
            height = surfaceWidth;
        }
        glRenderer.setTargetSurfaceSize(width, height);
        if (framebufferSurface != null) {
            framebufferSurface.setSurfaceSize(width, height);
            if (dancingPlugin != null) {
                dancingPlugin.setSurfaceSize(width, height);
            } else {
                framebufferSurface.setViewportOnTarget(glRenderer.getTargetBaseSurface(), BaseRender.DisplayMode.FULL, 0, 0, width, height);
            }
        }
        glRenderer.setSourceSurfaceSize(width, height);
        if (renderManager != null) {
            renderManager.change_param(surfaceWidth, surfaceHeight, rotation);
        } else if (baseRender != null) {
            baseRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, width, height);
        }
    }

    @Override
    public void onCameraOrientation(int settings) {

    }

    @Override
    public void onFaceFind(boolean find) {

    }

    /**
     * LiveCameraManager callback. The locked copy feeds the getters. The unlocked surface size and
     * frame rate trigger notifySizeChanged only when one of the three differs.
     */
    @Override
    public void onCameraPreviewSize(int previewWidth, int previewHeight, int frameRate) {
        LivingLog.e(TAG, "onCameraPreviewSize W=" + previewWidth + " h=" + previewHeight + " s=" + frameRate);
        synchronized (stateLock) {
            cameraPreviewWidth = previewWidth;
            cameraPreviewHeight = previewHeight;
        }
        if (cameraControlCallback != null) {
            cameraControlCallback.onPreviewSizeChanged(previewWidth, previewHeight);
        }
        if (surfaceWidth != previewWidth || surfaceHeight != previewHeight || previewFrameRate != frameRate) {
            surfaceWidth = previewWidth;
            surfaceHeight = previewHeight;
            previewFrameRate = frameRate;
            notifySizeChanged();
        }
    }

    /**
     * Example: a 1280x720 preview in portrait, with landMode false, is reported as 720x1280, and
     * in landscape as 1280x720. Nothing is reported before a nonzero preview size.
     */
    private void notifySizeChanged() {
        if (renderCallback == null) return;

        int w = cameraPreviewWidth;
        int h = cameraPreviewHeight;
        if (w <= 0 || h <= 0) return;

        if (landMode) {
            renderCallback.onSizeChanged(w, h);
        } else {
            renderCallback.onSizeChanged(h, w);
        }
    }

    @Override
    public void setInBackground(boolean background) {

    }

    /**
     * Stored under the lock for isFrontCamera and computeCameraOrientation, then forwarded when a
     * camera control callback is set.
     */
    @Override
    public void onCameraFaceFront(boolean front) {
        synchronized (stateLock) {
            frontFacing = front;
        }
        if (cameraControlCallback != null) {
            cameraControlCallback.onFrontCameraChanged(front);
        }
    }

    /**
     * Stored under the lock for isFlashOn, then forwarded when a camera control callback is set.
     */
    @Override
    public void onFlashOpen(boolean flashOn2) {
        synchronized (stateLock) {
            flashOn = flashOn2;
        }
        if (cameraControlCallback != null) {
            cameraControlCallback.onFlashStateChanged(flashOn2);
        }
    }

    /**
     * Passes each YUV frame to glRenderer with the facing as 1 or 0, the display rotation in
     * degrees and the last sensor angle. The bytes setSourceBuffer returns go back unchanged.
     */
    @Override
    public byte[] onCapYuv2(byte[] yuv, int width, int height, long pts) {
        int front = frontFacing ? 1 : 0;
        int orientation = getActivityRotation();
        int orientationDegrees2;
        synchronized (orientationLock) {
            orientationDegrees2 = orientationDegrees;
        }
        return glRenderer.setSourceBuffer(yuv, width, height, pts, front, orientationDegrees2, orientation);
    }

    /**
     * The playback members of the render item interface return null, zero or false here, and their
     * setters do nothing.
     */
    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        return null;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentStreamTime() {
        return 0;
    }

    @Override
    public void setEndPos(long endPos) {

    }

    @Override
    public void setLoopInfo(long times, long interval) {

    }

    @Override
    public Map<String, Object> getMediaInformation() {
        return null;
    }

    @Override
    public void seekTo(long time) {

    }

    @Override
    public boolean isInverse() {
        return false;
    }

    @Override
    public void setMute(boolean mute) {

    }

    @Override
    public void reversePlay(boolean reverse) {

    }

    /**
     * Nulling both fields lets initRender, refreshRender and onOpenCameraSuccess build a new chain
     * later.
     */
    private void releaseRenderers() {
        if (renderManager != null) {
            glRenderer.releaseRenderManagerBaseRender(renderManager);
            renderManager = null;
        }
        if (baseRender != null) {
            baseRender.release();
            baseRender = null;
        }
    }

    /**
     * The render manager draws the source into the framebuffer. State kept in fields (fill light,
     * filter, pelnotec, liquify shader, beauty and blur) is replayed here, so settings made before a
     * rebuild survive it. If the render manager cannot be created, none of this is applied.
     */
    private void createRenderers(boolean isByteEffect) {
        if (isByteEffect) {
            // Built with the unswapped surface size plus rotation and drawing into
            // framebufferSurface. A null result skips every replay below and creates no base
            // render either.
            renderManager = glRenderer.addRenderManagerBaseRender(null, framebufferSurface, this.renderErrCallback, AppEnvLite.getAppContext(), surfaceWidth, surfaceHeight, rotation, pelnotecModelPath, this.pelnotecCallback);
            if (renderManager == null) return;

            if (fillLightEnabled) {
                renderManager.setFillLight(true);
                renderManager.setFillLightLevel(fillLightLevel);
            }
            if (beautyType == 0) {
                String media = GlobalFunctionsLite.getNoMediaDir(AppEnvLite.getAppContext());
                String filterPath = media + "filter.png";
                File filterTarget = new File(filterPath);
                // filter.png is recopied from assets when it is missing or its length differs from
                // the expected byte count.
                if (!filterTarget.exists() || filterTarget.length() != 51076L) {
                    FileUtilsLite.deleteFile(filterPath);
                    FileUtilsLite.copyAsset(AppEnvLite.getAppContext(), "filter.png", filterPath);
                }
                renderManager.openRIMakeup(filterPath);
            } else if (beautyType == 1) {
                renderManager.openByteMakeup(byteEffectModelPath, byteEffectLicensePath, byteEffectComposerPath);
            }
            // Mode 3 with a path turns pelnotec on. Mode 0 with an empty string turns it off.
            if (!TextUtils.isEmpty(pelnotecPath)) {
                renderManager.open(3, pelnotecPath);
            } else {
                renderManager.open(0, "");
            }
            if (!TextUtils.isEmpty(liquifyShader)) {
                renderManager.reloadLiquifyShader(liquifyShader);
            }
            renderManager.setUseGaussianBlur(beautyProtect, this.blurCallback);
            applyBeautyToRender(effectParams, true);
            // filterPath here is the field set by applyFilterWithIntensity; the local of the same
            // name exists only inside the beautyType 0 block.
            if (beautyType == 1 && !TextUtils.isEmpty(filterPath)) {
                applyFilterWithIntensity(filterPath, this.filterIntensity);
            }
        } else {
            // Without the plugin flag, a plain base render draws into the framebuffer at the
            // framebuffer's full size.
            baseRender = glRenderer.addBaseRender(null, framebufferSurface);
            if (baseRender != null) {
                baseRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, framebufferSurface.getSurfaceWidth(), framebufferSurface.getSurfaceHeight());
            }
        }
    }

    /**
     * Needs a nonzero preview size, a target surface and no existing renderers. It then sizes the
     * target, creates the framebuffer at the rotated size and attaches it through openEffect. It
     * creates the source surface, builds the renderers and starts the preview. Any throwable is
     * logged and not rethrown.
     */
    private void initRender() {
        try {
            if (surfaceWidth == 0 || surfaceHeight == 0)
                return;
            if (surfaceTexture == null)
                return;
            if (renderManager != null || baseRender != null)
                return;
            int width = surfaceWidth;
            int height = surfaceHeight;
            if (rotation == 90 || rotation == 270) {
                width = surfaceHeight;
                height = surfaceWidth;
            }
            glRenderer.setTargetSurfaceSize(width, height);
            framebufferSurface = new FramebufferBaseSurface(true, false);
            framebufferSurface.init(null, width, height);
            // Called on the work thread, openEffect runs inline. The framebuffer is then attached
            // either straight to the target or to the dancing plugin, depending on effectPath,
            // before the renderers are built.
            this.openEffect(effectPath);
            glRenderer.createSourceSurface(!this.virtualMode, sourceSurfaceListener);
            glRenderer.setSourceSurfaceSize(width, height);
            // The static download flag picks the render manager or the plain base render.
            createRenderers(isPluginsDownloadFinished.get());
            if (this.cameraManager != null) {
                this.cameraManager.startPreview(sourceSurfaceTexture, virtualMode);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            Log.e(TAG, "__initRender ", th);
        }
    }

    /**
     * Records the source surface glRenderer creates and clears the field when that surface is
     * destroyed.
     */
    private final SurfaceTextureGLRenderer.SourceSurfaceListener sourceSurfaceListener = new SurfaceTextureGLRenderer.SourceSurfaceListener() {
        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture2) {
            sourceSurfaceTexture = surfaceTexture2;
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture2) {
            sourceSurfaceTexture = null;
            return true;
        }
    };

    @Override
    public void startRecordAudio() {
        // Registers this object for audio frames; onAudioFrame forwards each one to the render
        // callback as PCM.
        QHLiveCloudHostInEngine hostInEngine = getHostEngine();
        if (hostInEngine == null) {
            Log.e(TAG, "getHostInEngine==null", new NullPointerException("startRecordAudio"));
            return;
        }
        hostInEngine.setAudioFrameCallback(this);
    }

    private QHLiveCloudHostInEngine getHostEngine() {
        return VideoRenderEngine.INSTANCE.getHostInEngine();
    }

    @Override
    public void onAudioFrame(byte[] audioData, int samplerate, int channels, int numBits) {
        // Logs the size and format of every frame at error level before forwarding it.
        LivingLog.e(TAG, "onAudioFrame audioDatalen=" + audioData.length + " sampleRate=" + samplerate + " numOfChannels=" + channels + " bitDepth=" + numBits);
        if (renderCallback != null) {
            renderCallback.onCapAudioPCM(audioData, samplerate, channels, numBits);
        }
    }

    @Override
    public void updataBlurCallback() {
        // Resends the current blur state. If blur was active but protection is now off, blurActive
        // is cleared and a stop is reported.
        if (renderCallback != null) {
            if (blurActive.get() && beautyProtect) {
                renderCallback.onBlurStarted();
            } else {
                blurActive.set(false);
                renderCallback.onBlurStoped();
            }
        }
    }

    @Override
    public void enableRIFacesDetection(boolean enable) {
        // Runs directly, outside the render queue and faceFindFlags, so the next
        // updateFaceDetection can reopen or close RI detection.
        if (enable) {
            glRenderer.openRIFaceDetection(AppEnvLite.getDyloadPath());
        } else {
            glRenderer.closeRIFaceDetection();
        }
    }

    @Override
    public void enableFUFacesDetection(boolean enable) {

    }

    @Override
    public void enableMPFacesDetection(boolean enable) {
        // The landmark overlay is queued, while the face mesh model is opened or closed directly
        // on the calling thread.
        if (enable) {
            glRenderer.queueEvent(this::enableFaceMesh);
            glRenderer.openMPFaceMesh(mediapipeModelPath);
        } else {
            glRenderer.queueEvent(this::disableFaceMesh);
            glRenderer.closeMPFaceMesh();
        }
    }

    private void enableFaceMesh() {
        // Draws face mesh landmarks on the target surface, sized to the target's current width and
        // height.
        faceMeshRender = new MPLandmarksBaseRender(glRenderer.getFaceMeshLandmarksInterface(), true);
        BaseSurface mainSurface = glRenderer.getTargetBaseSurface();
        glRenderer.addBaseRender(faceMeshRender, mainSurface, true);
        faceMeshRender.setSourceSize2(mainSurface.getSurfaceWidth(), mainSurface.getSurfaceHeight());
        faceMeshRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, mainSurface.getSurfaceWidth(), mainSurface.getSurfaceHeight());
    }

    private void disableFaceMesh() {
        if (faceMeshRender != null) {
            faceMeshRender.release();
            faceMeshRender = null;
        }
    }

    @Override
    public void enableMPHandsDetection(boolean enable) {
        // Same split as the face mesh: the overlay is queued, and the hands model is opened or
        // closed directly.
        if (enable) {
            glRenderer.queueEvent(this::enableHands);
            glRenderer.openMPHands(mediapipeModelPath);
        } else {
            glRenderer.queueEvent(this::disableHands);
            glRenderer.closeMPHands();
        }
    }

    private void enableHands() {
        // Same setup as enableFaceMesh, but fed by the hands landmarks.
        handsRender = new MPLandmarksBaseRender(glRenderer.getHandsLandmarksInterface(), false);
        BaseSurface mainSurface = glRenderer.getTargetBaseSurface();
        glRenderer.addBaseRender(handsRender, mainSurface, true);
        handsRender.setSourceSize2(mainSurface.getSurfaceWidth(), mainSurface.getSurfaceHeight());
        handsRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, mainSurface.getSurfaceWidth(), mainSurface.getSurfaceHeight());
    }

    private void disableHands() {
        if (handsRender != null) {
            handsRender.release();
            handsRender = null;
        }
    }

    @Override
    public void setPluginsDownloadFinished(boolean isPluginsDownFinish) {
        // The static flag is compared and set on the caller's thread, so a repeated value returns
        // early. On the queue the native libraries are retried. Only a change to true rebuilds the
        // renderers; a change to false takes effect at the next initRender.
        LivingLog.e(TAG, "setPluginsDownloadFinished " + isPluginsDownFinish);
        if (isPluginsDownloadFinished.get() == isPluginsDownFinish) {
            LivingLog.e(TAG, "setPluginsDownloadFinished same return");
            return;
        }
        isPluginsDownloadFinished.set(isPluginsDownFinish);
        glRenderer.queueEvent(() -> {
            loadNativeLibs();
            if (isPluginsDownFinish) {
                releaseRenderers();
                createRenderers(true);
            }
        });
    }

    public void setCameraControlCallback(CameraControlCallback cbk) {
        this.cameraControlCallback = cbk;
    }

    @Override
    public void setAwLighting(boolean open) {
        glRenderer.queueEvent(() -> applyFillLight(open));
    }

    private void applyFillLight(boolean enabled) {
        // Stored so that createRenderers can reapply it to a rebuilt render manager.
        this.fillLightEnabled = enabled;
        if (renderManager != null) {
            renderManager.setFillLight(enabled);
        }
    }

    @Override
    public void setAwLightingLevel(final float level) {
        glRenderer.queueEvent(() -> applyFillLightLevel(level));
    }

    private void applyFillLightLevel(float level) {
        // Stored for replay, but createRenderers reapplies the level only while fill light is
        // enabled.
        this.fillLightLevel = level;
        if (renderManager != null) {
            renderManager.setFillLightLevel(level);
        }
    }

    private void applyBeautyToRender(EffectParams effectParams2, boolean isFirst) {
        // beautyType 0 hands the whole params object to the render manager. Type 1 drives three
        // composer folders under byteEffectMakeupPath: beauty from slots 2, 1 and 10, reshape from
        // slots 8 and 5, plus optional keys from effectParamMap. isFirst selects the init composer
        // calls used right after the manager is built.
        if (beautyType == 0) {
            if (renderManager != null && effectParams != null) {
                renderManager.setEffectParams(effectParams2);
            }
        } else if (beautyType == 1) {
            if (renderManager == null || effectParams == null) {
                return;
            }
            // Example: a makeup path of /m gives /m/ComposeMakeup/reshape_live for the reshape
            // folder.
            String subResPath0 = byteEffectMakeupPath + File.separator + "ComposeMakeup/beauty_Android_live";
            String subResPath1 = byteEffectMakeupPath + File.separator + "ComposeMakeup/reshape_live";
            String subResPath2 = byteEffectMakeupPath + File.separator + "ComposeMakeup/beauty_4Items";
            String[] sub = {subResPath0, subResPath1, subResPath2};
            if (isFirst) {
                renderManager.setInitComposerNodes(sub);
                renderManager.updateInitComposerNodes(subResPath1, "Internal_Deform_Eye", effectParams2.get_effect_param(8));
                renderManager.updateInitComposerNodes(subResPath1, "Internal_Deform_Overall", effectParams2.get_effect_param(5));
            } else {
                renderManager.setComposerNodes(sub);
                renderManager.updateComposerNodes(subResPath1, "Internal_Deform_Eye", effectParams2.get_effect_param(8));
                renderManager.updateComposerNodes(subResPath1, "Internal_Deform_Overall", effectParams2.get_effect_param(5));
            }
            applyFaceDeform(subResPath1, isFirst);
            applyBeautyEffects(subResPath2, isFirst);
            if (isFirst) {
                renderManager.updateInitComposerNodes(subResPath0, "whiten", effectParams2.get_effect_param(2));
                renderManager.updateInitComposerNodes(subResPath0, "smooth", effectParams2.get_effect_param(1));
                renderManager.updateInitComposerNodes(subResPath0, "sharp", effectParams2.get_effect_param(10));
            } else {
                renderManager.updateComposerNodes(subResPath0, "whiten", effectParams2.get_effect_param(2));
                renderManager.updateComposerNodes(subResPath0, "smooth", effectParams2.get_effect_param(1));
                renderManager.updateComposerNodes(subResPath0, "sharp", effectParams2.get_effect_param(10));
            }
        }
    }

    private void applyFaceDeform(String resPath, boolean isFirst) {
        // Only keys present in effectParamMap are sent; absent keys are skipped.
        updateComposerValue(resPath, "Internal_Deform_Face", isFirst);
        updateComposerValue(resPath, "Internal_Deform_CutFace", isFirst);
        updateComposerValue(resPath, "Internal_Deform_Zoom_Cheekbone", isFirst);
        updateComposerValue(resPath, "Internal_Deform_Zoom_Jawbone", isFirst);
        updateComposerValue(resPath, "Internal_Deform_Nose", isFirst);
        updateComposerValue(resPath, "Internal_Deform_MovNose", isFirst);
        updateComposerValue(resPath, "Internal_Deform_Chin", isFirst);
        updateComposerValue(resPath, "Internal_Deform_Forehead", isFirst);
        updateComposerValue(resPath, "Internal_Deform_RotateEye", isFirst);
        updateComposerValue(resPath, "Internal_Deform_ZoomMouth", isFirst);
        updateComposerValue(resPath, "Internal_Deform_MouthCorner", isFirst);
        updateComposerValue(resPath, "Internal_Eye_Spacing", isFirst);
        updateComposerValue(resPath, "Internal_Deform_Eye_Move", isFirst);
        updateComposerValue(resPath, "Internal_Deform_MovMouth", isFirst);
    }

    private void applyBeautyEffects(String resPath, boolean isFirst) {
        updateComposerValue(resPath, "BEF_BEAUTY_WHITEN_TEETH", isFirst);
        updateComposerValue(resPath, "BEF_BEAUTY_BRIGHTEN_EYE", isFirst);
        updateComposerValue(resPath, "BEF_BEAUTY_SMILES_FOLDS", isFirst);
        updateComposerValue(resPath, "BEF_BEAUTY_REMOVE_POUCH", isFirst);
    }

    private void updateComposerValue(String resPath, String key, boolean isFirst) {
        // Values are cast to Float. A null map, a missing key or no render manager sends nothing.
        if (effectParamMap == null) return;
        Object value = effectParamMap.get(key);
        if (value != null && renderManager != null) {
            if (isFirst) {
                renderManager.updateInitComposerNodes(resPath, key, (Float) value);
            } else {
                renderManager.updateComposerNodes(resPath, key, (Float) value);
            }
        }
    }

    private void applyFilterWithIntensity(String subResPath, float intensity) {
        // Stored before applying, so that createRenderers can replay it into a rebuilt render
        // manager.
        filterPath = subResPath;
        this.filterIntensity = intensity;
        if (renderManager != null) {
            renderManager.setFilterResourcePath(subResPath);
            renderManager.updateFilterIntensity(BytedEffectConstants.IntensityType.Filter.getId(), intensity);
        }
    }

    private void releaseSourceAndSurface() {
        // Renderers go before the framebuffer they draw into, and the dancing plugin goes with
        // them. This is also the callback that the constructor passes to glRenderer.init.
        releaseRenderers();
        glRenderer.destroySourceSurface();
        if (dancingPlugin != null) {
            dancingPlugin.release();
            dancingPlugin = null;
        }
        if (framebufferSurface != null) {
            glRenderer.releaseBaseSurface(framebufferSurface);
            framebufferSurface = null;
        }
    }

    private void updateFaceFindFlag(int flag, boolean enable) {
        // Setting ORs the bit in; clearing ANDs with the bit flipped inside ALL_FLAGS_MASK.
        // Example: flags 0x1110 cleared with 16 (0x10) become 0x1100. Every change re-runs
        // updateFaceDetection.
        if (enable) {
            faceFindFlags |= flag;
        } else {
            faceFindFlags = (flag ^ ALL_FLAGS_MASK) & faceFindFlags;
        }
        updateFaceDetection();
    }

    /**
     * Contains the bits used here, 0x10, 0x100, 0x1000 and 0x10000, so clearing any one of them
     * leaves the others in place.
     */
    private final static int ALL_FLAGS_MASK = 0x11111111;

    private void updateFaceDetection() {
        // With the camera closed, both detectors are off. When it is open in virtual mode, RI is
        // closed and FU opens at the surface size with the current facing. When it is open
        // otherwise, FU is closed and RI follows whether any face-find bit is set.
        if (cameraOpened) {
            if (virtualMode) {
                glRenderer.closeRIFaceDetection();
                glRenderer.openFUFaceDetection(surfaceWidth, surfaceHeight, frontFacing,
                        AppEnvLite.getDyloadDir(), Authpack.getAuthKey(xiangxinLicensePath));
            } else {
                glRenderer.closeFUFaceDetection();
                if (faceFindFlags != 0) {
                    glRenderer.openRIFaceDetection(AppEnvLite.getDyloadPath());
                } else {
                    glRenderer.closeRIFaceDetection();
                }
            }
        } else {
            glRenderer.closeRIFaceDetection();
            glRenderer.closeFUFaceDetection();
        }
    }

    private int getActivityRotation() {
        // Converts the display's Surface rotation constant to degrees. ROTATION_0, any other value
        // or no activity gives 0.
        if (activityRef != null) {
            Activity tmpActivity = activityRef.get();
            if (tmpActivity != null) {
                switch (tmpActivity.getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                        return 90;
                    case Surface.ROTATION_180:
                        return 180;
                    case Surface.ROTATION_270:
                        return 270;
                    default:
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Keeps the latest sensor angle for onCapYuv2. A reading of -1 is ignored, so the last known
     * angle stays.
     */
    private class SenserOrientationEvent extends OrientationEventListener {
        public SenserOrientationEvent(int rate) {
            super(AppEnvLite.getAppContext(), rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == -1) {
                return;
            }
            synchronized (orientationLock) {
                orientationDegrees = orientation;
            }
        }
    }

    private EffectsOnDancingPlugin dancingPlugin;

    @Override
    public void openEffect(final String effectPath) {
        // With no effect path or no framebuffer, any plugin is released and the framebuffer draws
        // straight onto the target with a full viewport, reusing an existing render. Otherwise the
        // plugin is created once and set up between framebuffer and target, then the effect config
        // is loaded. Any negative result releases it and falls back to drawing straight onto the
        // target.
        Runnable effectRunnable = () -> {
            CameraHardRender.this.effectPath = effectPath;
            if (CameraHardRender.this.effectPath == null || framebufferSurface == null) {
                if (dancingPlugin != null) {
                    dancingPlugin.release();
                    dancingPlugin = null;
                }
                if (framebufferSurface != null) {
                    BaseRender render = framebufferSurface.getTargetRender(glRenderer.getTargetBaseSurface());
                    if (render == null) {
                        render = glRenderer.addBaseRender(framebufferSurface, null);
                    }
                    if (render != null) {
                        render.setViewport(BaseRender.DisplayMode.FULL, 0, 0, framebufferSurface.getSurfaceWidth(), framebufferSurface.getSurfaceHeight());
                    }
                }
                return;
            }
            int res = 0;
            if (dancingPlugin == null) {
                dancingPlugin = new EffectsOnDancingPlugin(glRenderer, DEFAULT_FRAME_RATE);
                res = dancingPlugin.setup(framebufferSurface, glRenderer.getTargetBaseSurface(), faceUListener, landMode);
                // The stored size, layout and viewport are replayed only when setup returns
                // exactly 0; a positive result still goes on to load the config.
                if (res == 0) {
                    int width = surfaceWidth;
                    int height = surfaceHeight;
                    if (rotation == 90 || rotation == 270) {
                        width = surfaceHeight;
                        height = surfaceWidth;
                    }
                    dancingPlugin.setSurfaceSize(width, height);
                    dancingPlugin.setViewLayout(effectViewLeft, effectViewTop, effectViewRight, effectViewBottom);
                    dancingPlugin.setViewport2(effectViewportMode, effectViewportX, effectViewportY, effectViewportWidth, effectViewportHeight);
                }
            }
            if (res >= 0) {
                res = dancingPlugin.loadEffectConfig(CameraHardRender.this.effectPath);
            }
            if (res >= 0) return;

            if (dancingPlugin != null) {
                dancingPlugin.release();
                dancingPlugin = null;
            }
            if (framebufferSurface != null) {
                BaseRender render = framebufferSurface.getTargetRender(glRenderer.getTargetBaseSurface());
                if (render == null) {
                    render = glRenderer.addBaseRender(framebufferSurface, null);
                }
                if (render != null) {
                    render.setViewport(BaseRender.DisplayMode.FULL, 0, 0, framebufferSurface.getSurfaceWidth(), framebufferSurface.getSurfaceHeight());
                }
            }
        };
        if (Thread.currentThread() == glRenderer.getWorkThread())
            effectRunnable.run();
        else
            glRenderer.queueEvent(effectRunnable);
    }

    @Override
    public void setEffectViewLayout(int left, int top, int right, int bottom) {
        // Stored so a plugin created later gets the layout, and applied at once when a plugin
        // already exists.
        Runnable effectViewRunnable = () -> {
            effectViewLeft = left;
            effectViewTop = top;
            effectViewRight = right;
            effectViewBottom = bottom;
            if (dancingPlugin != null) {
                dancingPlugin.setViewLayout(effectViewLeft, effectViewTop, effectViewRight, effectViewBottom);
            }
        };
        if (Thread.currentThread() == glRenderer.getWorkThread())
            effectViewRunnable.run();
        else
            glRenderer.queueEvent(effectViewRunnable);
    }

    @Override
    public void setEffectSurfaceViewport(BaseRender.DisplayMode mode, int viewportX, int viewportY, int width, int height) {
        // Stored so a plugin created later gets the viewport, and applied at once when a plugin
        // already exists.
        Runnable effectViewRunnable = () -> {
            effectViewportMode = mode;
            effectViewportX = viewportX;
            effectViewportY = viewportY;
            effectViewportWidth = width;
            effectViewportHeight = height;
            if (dancingPlugin != null) {
                dancingPlugin.setViewport2(effectViewportMode, effectViewportX, effectViewportY, effectViewportWidth, effectViewportHeight);
            }
        };
        if (Thread.currentThread() == glRenderer.getWorkThread())
            effectViewRunnable.run();
        else
            glRenderer.queueEvent(effectViewRunnable);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Touches reach only an existing dancing plugin; without one they are dropped.
        Runnable effectTouchRunnable = () -> {
            if (dancingPlugin != null) {
                dancingPlugin.handleTouchEvent(event);
            }
        };
        if (Thread.currentThread() == glRenderer.getWorkThread())
            effectTouchRunnable.run();
        else
            glRenderer.queueEvent(effectTouchRunnable);
    }

    @Override
    public void enableEcoMode(final boolean enable) {
        glRenderer.queueEvent(() -> applyEcoMode(enable));
    }

    private void applyEcoMode(boolean enable) {
        // Eco mode uses integer math: 15 * 2 / 5 = 6 frames per second. Turning it off restores
        // 15, and any throwable is logged.
        LogManagerLite.getInstance().log(TAG, "enableEcoMode " + enable);
        try {
            if (enable) {
                glRenderer.setFrameRate(DEFAULT_FRAME_RATE * 2 / 5);
            } else {
                glRenderer.setFrameRate(DEFAULT_FRAME_RATE);
            }
            if (cameraManager != null) {
                cameraManager.setEcoMode(enable);
            }
        } catch (Throwable tr) {
            LivingLog.logError(TAG, "enableEcoMode", tr);
        }
    }

    //==============================高斯模糊逻辑begin===============================
    @Override
    public void setBeautyProtect(final boolean enable) {
        // Stored on the render queue and applied through updateBlurState.
        glRenderer.queueEvent(() -> applyBeautyProtect(enable));
    }

    /**
     * True while the render manager's last report was a blur start with protection on.
     * updataBlurCallback reads it from outside the render queue.
     */
    private final AtomicBoolean blurActive = new AtomicBoolean(false);

    private void applyBeautyProtect(boolean enable) {
        beautyProtect = enable;
        updateBlurState();
    }

    private void updateBlurState() {
        // Bit 4096 follows beautyProtect. Turning protection off detaches the blur callback and,
        // if blur was active, reports a single stop.
        updateFaceFindFlag(4096, beautyProtect);
        if (renderManager != null)
            renderManager.setUseGaussianBlur(beautyProtect, beautyProtect ? this.blurCallback : null);
        if (!beautyProtect && blurActive.get()) {
            if (renderCallback != null)
                renderCallback.onBlurStoped();
            blurActive.set(false);
        }
    }

    /**
     * A start that arrives while protection is off is reported as a stop, so the render callback
     * never hears of blur without protection.
     */
    private final RenderManager.GaussianBlurCallback blurCallback = new RenderManager.GaussianBlurCallback() {
        @Override
        public void onBlurStarted() {
            if (beautyProtect) {
                blurActive.set(true);
                if (renderCallback != null)
                    renderCallback.onBlurStarted();
            } else {
                blurActive.set(false);
                if (renderCallback != null)
                    renderCallback.onBlurStoped();
            }
        }

        @Override
        public void onBlurStoped() {
            blurActive.set(false);
            if (renderCallback != null)
                renderCallback.onBlurStoped();
        }
    };
    //==============================高斯模糊逻辑end===============================
    private static void loadNativeLibs() {
        // Loads in a fixed order. A failure leaves the earlier libraries loaded and the flag
        // false, so the next call retries all four.
        if (nativeLibsLoaded) {
            return;
        }
        try {
            System.loadLibrary("yuv2");
            System.loadLibrary("opencv_java3");
            System.loadLibrary("aisoften");
            System.loadLibrary("mediapipe_jni");
            QhMakeUpApi.setLogable(false);
            nativeLibsLoaded = true;
        } catch (UnsatisfiedLinkError error) {
            Log.e(TAG, "loadLibrary failed " + error, error);
        }
    }

    @Override
    public void enableAudioVolumeIndication(boolean enabled) {
    }

    @Override
    public int getAudioVolumeIndication() {
        return -1;
    }

    /**
     * Returns itself as the camera control. The size, id and rotation getters below all report 0.
     */
    @Override
    public IBaseCameraControl getCameraControl() {
        return this;
    }

    @Override
    public int getID() {
        return 0;
    }

    @Override
    public int getRealWidth() {
        return 0;
    }

    @Override
    public int getRealHeight() {
        return 0;
    }

    @Override
    public int getRotate() {
        return 0;
    }

    @Override
    public void onConfigurationChanged() {
    }
}
