/*
 * Runs one android.hardware.Camera for live video: it opens the front or back camera, picks a
 * preview size, and sets focus, flash and zoom. It feeds NV21 preview frames through three
 * rotating callback buffers to a LiveCameraManagerCallback, which may hand back its own array.
 * Display orientation comes from setDisplayRotation or setOrientation, while the
 * CameraOrientationManager listener keeps the device rotation used for face tracking. Face points
 * reach callers through fillFaceInfo and fillLandmarks, and gesture and FU face results come back
 * as JSON. openCamera must run before frames flow, startPreview attaches the SurfaceTexture, and
 * closeCamera releases the camera, tracker and face detector.
 */
package com.bralefen.video_render.manager;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.gesture.GestureDetect;
import com.gesture.GestureInfo;
import com.bralefen.camera.CameraHelper;
import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.camera.CameraOrientationManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.welsatix.cocos2dx.gesture.MTGestureInfo;
import com.welsatix.fu.FUFaceDetector;
import com.welsatix.fu.FUFaceInfo;
import com.bribenor.FaceUBaseSurface;
import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

/**
 * 直播相机管理
 */
public class LiveCameraManager implements Camera.PreviewCallback, CameraOrientationManager.IOrientationListener {
    private static final String TAG = "LiveCameraManager";
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Shared instance handed out by getInstance and cleared by release; only the static accessor
     * ever sets it.
     */
    private static LiveCameraManager sInstance;

    /**
     * Has bit 0 of every hex digit set, so each FLAG_* value below is inside it. Clearing computes
     * (flag ^ mask) & detectFlags: with detectFlags 0x11 (face and gesture), clearing FLAG_GESTURE
     * gives 0x11111101 & 0x11 = 0x01.
     */
    private static final int FLAG_MASK_ALL = 0x11111111;
    public static final int RES_HIGH_WIDTH = 1280;
    public static final int RES_HIGH_HEIGHT = 720;
    public static final int RES_MID_WIDTH = 640;
    public static final int RES_MID_HEIGHT = 480;
    /**
     * Each flag is a single bit, one per hex digit, so flags combine with OR and are removed
     * through FLAG_MASK_ALL in setDetectFlag.
     */
    public static final int FLAG_FACE = 1;
    public static final int FLAG_GESTURE = 16;
    public static final int FLAG_EYE = 256;
    public static final int FLAG_MOUTH = 4096;
    public static final int FLAG_HEAD = 65536;
    public static final int FLAG_EXPRESSION = 1048576;

    public static final int GESTURE_WAIT_MS = 200;
    public static final int ZOOM_STEP_MS = 2000;
    public static final int FOCUS_RANGE = 1000; // 两边各1000

    /**
     * Passed as the source argument of onCameraPreviewSize when openCamera succeeds.
     */
    public static final int SOURCE_TYPE_CAMERA = 4;

    // true - 用老的自动对焦方式
    public static boolean sLegacyAutoFocus = false;

    static {
        // Matches by substring of Build.MODEL, so a listed prefix also catches longer model names;
        // SM-N9008 contains SM-N900 and is therefore excluded explicitly.
        if ((Build.MODEL.contains("GT-I9505") || Build.MODEL.contains("GT-I9506") || Build.MODEL.contains("GT-I9500")
                || Build.MODEL.contains("SGH-I337") || Build.MODEL.contains("SGH-M919")
                || Build.MODEL.contains("SCH-I545") || Build.MODEL.contains("SPH-L720")
                || Build.MODEL.contains("GT-I9508") || Build.MODEL.contains("SHV-E300")
                || Build.MODEL.contains("SCH-R970") || Build.MODEL.contains("SM-N900")
                || Build.MODEL.contains("LG-D801")) && !Build.MODEL.contains("SM-N9008")) {
            sLegacyAutoFocus = true;
        } else {
            sLegacyAutoFocus = false;
        }
    }

    private GestureDetect gestureDetect = null;
    /**
     * Five preallocated slots, filled by initGesture, cap how many gestures one detect call can
     * report.
     */
    private GestureInfo[] gestureInfos = new GestureInfo[5];

    private CameraOrientationManager orientationManager = null;
    private int deviceOrientation = 0; // [0,360)
    private int orientation; // [0,3]
    /**
     * Remembers which facing openCamera picked when it was not forced to the front; openCamera
     * compares it with the current facing to decide whether a reopen is needed.
     */
    private boolean defaultFront = true;
    /**
     * When true, onPreviewFrame drops every second frame.
     */
    private boolean ecoMode = false;
    private int frameCounter = 0;
    private boolean openMouth;
    public boolean headUpDown;
    public boolean headLeftRight;
    public boolean eyeBlink;
    public boolean eyebrowUp;

    /**
     * Zero until chooseResolution picks a size; a non-zero pair is kept on reopen when the camera
     * still supports it.
     */
    public int previewWidth = 0;
    public int previewHeight = 0;

    public int defaultWidth = 504;
    public int defaultHeight = 896;
    public int altWidth = 750;
    public int altHeight = 668;
    private int portraitWidth = 360;
    private int portraitHeight = 640;

    private WeakReference<Activity> activityRef;
    private byte[] spareBuffer;
    private int displayOrientation = 0;

    private int spareRotationA = 0;
    private int spareRotationB = 0;
    private int initWidth = defaultWidth;
    private int initHeight = defaultHeight;

    private Camera camera = null;
    /**
     * Set only after display orientation is applied in openCamera and cleared at the start of
     * closeCamera; preview callback setup and face detection check it.
     */
    private AtomicBoolean cameraOpened = new AtomicBoolean(false);
    /**
     * -1 means no camera chosen yet, which makes openCamera pick front or back by preference
     * instead of reopening a known id.
     */
    private int cameraId = -1;
    private boolean flashSupported = false;
    private CameraHelper cameraHelper = null;
    private List<Camera.Size> supportedPreviewSizes = null;
    private boolean flashOn = false;
    private SurfaceTexture previewTexture = null;

    /**
     * Starts true, and because lastFaceTime starts at 0 the first miss passed to updateFaceState
     * reports a loss right away.
     */
    private AtomicBoolean faceFound = new AtomicBoolean(true);
    private int detectFlags = 0;

    private boolean preferFront = true;
    private int rotationHint = 1;
    private boolean isLandscape = false;

    int cameraAngle = 0; // degrees, [0,360)

    private boolean useFront = false;
    /**
     * Autofocus results are ignored; focusOnRect passes this only to start a focus run.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
        }
    };

    /// camera parameters
    private int lastPreviewWidth = 0;
    private int lastPreviewHeight = 0;
    /**
     * Set by updateSizeChanged whenever the preview size differs from the last one recorded.
     */
    boolean sizeChanged = true;

    /**
     * True selects setPreviewCallbackWithBuffer with the three buffers below; false uses the plain
     * preview callback that allocates per frame.
     */
    private boolean useCallbackBuffer = true;
    private boolean previewCallbackSet = false;

    /**
     * Three NV21 frames the camera cycles through; onPreviewFrame accepts only these exact arrays,
     * and processFrame may replace one slot with an array from the callback.
     */
    private byte[] bufferA = null;
    private byte[] bufferB = null;

    private byte[] bufferC = null;

    /// track face
    private QhTracker qhTracker = null;

    private long lastTimestamp = 0;
    private boolean landmarksDirty = true; // 需要重新定位（切换摄像头时标识）
    private PointF[] landmarks = null;
    private int lastDetectWidth = 0;
    private int lastDetectHeight = 0;
    byte[] spareBuffer2 = null;

    private AtomicInteger pendingFrames = new AtomicInteger(0);
    ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(1);
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guards cachedLandmarks together with landmarksReady, which fillLandmarks checks once without
     * the lock and again inside it.
     */
    private Object faceLock = new Object();
    private AtomicBoolean landmarksReady = new AtomicBoolean(false);
    private PointF[] cachedLandmarks = null;

    private PointF[] spareLandmarks = null;
    /**
     * Head angles copied into the X, Y and Z fields by fillFaceInfo.
     */
    private float[] faceAngles = new float[3];

    private LiveCameraManagerCallback callback = null;
    private long spareTimeA = 0;
    private long lastFaceTime = 0;
    private boolean spareFlag = false;
    /**
     * How long updateFaceState waits after the last sighting before reporting the face as lost.
     */
    private long faceTimeoutMs = 1500;

    private AtomicBoolean gestureEnabled = new AtomicBoolean(false);

    private AtomicBoolean faceDetectEnabled = new AtomicBoolean(false);

    private FUFaceDetector faceDetector = null;
    private FUFaceInfo faceInfo = null;
    private String faceInfoJson = null;
    /**
     * Set from each trackFace result; getFaceInfoJson serializes faceInfo only while it is true.
     */
    private AtomicBoolean faceDetected = new AtomicBoolean(false);
    private String faceAuthKey = null;


    /**
     * Creates the instance only for a non-null activity that is not finishing; otherwise it
     * returns whatever instance exists, possibly null.
     */
    public static LiveCameraManager getInstance(Activity activity) {
        if (sInstance == null) {
            if (activity != null) {
                if (activity == null || activity.isFinishing()) {
                    sInstance = null;
                } else {
                    sInstance = new LiveCameraManager(activity);
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps the activity weakly so the manager does not hold it alive, and registers itself for
     * rotation updates only when an activity is given.
     */
    public LiveCameraManager(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
        if (activity != null) {
            orientationManager = new CameraOrientationManager(activity.getApplicationContext());
            orientationManager.setOrientationListener(this);
        }
    }

    /**
     * Clears flags, gesture and face detector and drops the shared instance and activity
     * reference; it does not call closeCamera, so the camera must be closed separately.
     */
    public void release() {
        cameraOpened.set(false);
        releaseGesture();
        releaseFaceDetector();
        if (sInstance != null) {
            sInstance = null;
        }
        if (activityRef != null) {
            activityRef = null;
        }
    }

    /**
     * Example: with detectFlags 0, enabling FLAG_FACE then FLAG_EYE gives 1 | 256 = 257; the
     * preview callback is then refreshed.
     */
    public void setDetectFlag(int flag, boolean enabled) {
        if (enabled) {
            detectFlags = flag | detectFlags;
        } else {
            detectFlags = (flag ^ FLAG_MASK_ALL) & detectFlags;
        }
        refreshPreviewCallback();
    }

    /**
     * Because isPreviewAllowed returns true, this always goes to startPreviewCallback, which does
     * nothing until a camera is open or when callbacks are already set.
     */
    private void refreshPreviewCallback() {
        if (isPreviewAllowed()) {
            startPreviewCallback();
        } else {
            stopPreviewCallback();
        }
    }

    private synchronized boolean isPreviewAllowed() {
        return true;
    }

    public void setPreferFront(boolean prefer) {
        preferFront = prefer;
    }

    public void setRotationHint(int hint) {
        this.rotationHint = hint;
    }

    public void setLandscape(boolean landscape) {
        this.isLandscape = landscape;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Needs a live activity; stores the rotation index, recomputes cameraAngle, and when a camera
     * is open re-applies the display orientation and reports it through onRotate. Camera errors
     * are swallowed.
     */
    public void setDisplayRotation(int rotation) {
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        this.orientation = rotation;
        updateCameraAngle();

        if (cameraHelper != null && camera != null) {
            try {
                displayOrientation = CameraHelper
                        .getDisplayOrientation(cameraId, rotation);
                camera.setDisplayOrientation(displayOrientation);

                if (callback != null) {
                    callback.onRotate(displayOrientation);
                }
            } catch (Throwable t) {
            }
        }

    }

    /**
     * Maps the index 1, 2, 3 to 90, 180, 270 degrees and stores the complement: index 1 gives 360
     * - 90 = 270 and index 3 gives 90.
     */
    private void updateCameraAngle() {
        int rotate = 0;
        switch (orientation) {
            case 1:
                rotate = 90;
                break;
            case 2:
                rotate = 180;
                break;
            case 3:
                rotate = 270;
                break;
            default:
                break;
        }
        cameraAngle = 360 - rotate;
    }

    /**
     * Synchronized with closeCamera and switchCamera. It may close and reopen, retries a failed
     * open once after 500 ms while holding the lock, then sets orientation, preview size, focus
     * and NV21 format, and reports success or onOpenCameraError.
     */
    public synchronized void openCamera(boolean useFront) {
        if (activityRef == null) {
            LogManagerLite.getInstance().log("LiveCameraManager openCamera mActivity == null");
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            LogManagerLite.getInstance().log("LiveCameraManager openCamera mActivity.get() == null");
            return;
        }
        // A front request while a non-front camera is open forces a close and a fresh choice of
        // camera.
        if (useFront && !isFrontCamera()) {
            closeCamera();
            cameraId = -1;
        }
        // A change of requested facing only reopens when the open camera differs from
        // defaultFront; resetting the preview size to 0 makes chooseResolution pick a size again
        // for the new camera.
        if (useFront != this.useFront) {
            if (isFrontCamera() != defaultFront) {
                if (!useFront) {
                    cameraId = -1;
                    preferFront = defaultFront;
                    faceDetectEnabled.set(false);
                }
                closeCamera();
                previewWidth = 0;
                previewHeight = 0;
            }
        }
        this.useFront = useFront;

        // Orientation tracking is enabled on every open and disabled in closeCamera;
        // deviceOrientation is seeded here and later updated by onRotationChanged.
        if (orientationManager != null) {
            orientationManager.enable();
            updateCameraAngle();
            orientationManager.updateDisplayRotation(activity);
            this.deviceOrientation = orientationManager.getRelativeRotation();
        }

        if (camera == null) {
            if (cameraHelper == null) {
                cameraHelper = new CameraHelper();
            }
            // A known id is reopened directly; otherwise ids 1 and 0 are assumed for front and
            // back, and defaultFront records the choice only when the front was not forced.
            if (cameraId != -1) {
                camera = cameraHelper.openCamera(cameraId);
            } else if (preferFront || useFront) {
                camera = cameraHelper.openFrontCamera();
                cameraId = 1;
                if (!useFront) {
                    defaultFront = true;
                }
            } else {
                camera = cameraHelper.openBackCameraSilently();
                cameraId = 0;
                if (!useFront) {
                    defaultFront = false;
                }
            }
            // One retry after a short sleep, with the same choice of id but without touching
            // defaultFront.
            if (camera == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (cameraHelper == null) {
                    cameraHelper = new CameraHelper();
                }
                if (cameraId != -1) {
                    camera = cameraHelper.openCamera(cameraId);
                } else if (preferFront || useFront) {
                    camera = cameraHelper.openFrontCamera();
                    cameraId = 1;
                } else {
                    camera = cameraHelper.openBackCameraSilently();
                    cameraId = 0;
                }
            }

            // If both opens failed, camera is null and this call throws; the catch then runs
            // closeCamera, and the null check below reports onOpenCameraError.
            try {
                displayOrientation = CameraHelper
                        .getDisplayOrientation(cameraId, orientation);
                camera.setDisplayOrientation(displayOrientation);

                if (callback != null) {
                    callback.onRotate(displayOrientation);
                }

                // Marked open only after orientation is set, so startPreviewCallback in
                // refreshPreviewCallback below can install the frame callback.
                cameraOpened.set(true);
            } catch (Throwable t) {
                t.printStackTrace();
                closeCamera();
            }
        }

        if (camera == null) {
            if (callback != null) {
                callback.onOpenCameraError();
            }
        } else {
            Camera.Parameters parameters = camera.getParameters();

            // 0 means a size was chosen; 1 or 2 (no match or no size list) close the camera and
            // report an error instead.
            if (chooseResolution(parameters, false) == 0) {
            } else {
                closeCamera();
                if (callback != null) {
                    callback.onOpenCameraError();
                }
                return;
            }

            // Focus is applied with the freshly read parameters before the size and format are
            // added, and the same parameters object is then pushed again with setParameters.
            applyFocusMode(camera, parameters);
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);

            camera.setParameters(parameters);
            // Must follow setParameters because the callback buffers are sized from previewWidth
            // and previewHeight.
            refreshPreviewCallback();

            // Compares cameraId with the facing constant for front, so the flash scan only runs
            // when the id is 1; a null or failing mode list leaves flashSupported false.
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    List<String> flashModes = camera.getParameters().getSupportedFlashModes();
                    for (int i = 0; i < flashModes.size(); ++i) {
                        if (flashModes.get(i).equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)
                                || flashModes.get(i).equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
                            this.flashSupported = true;
                            break;
                        }
                    }
                } catch (Throwable t) {
                    this.flashSupported = false;
                }
            }

            // Size and facing are reported before onOpenCameraSuccess so the listener knows the
            // frame layout first.
            updateSizeChanged();
            if (callback != null) {
                callback.onCameraPreviewSize(previewWidth, previewHeight, SOURCE_TYPE_CAMERA);
                callback.onCameraFaceFront(isFrontCamera());
                callback.onOpenCameraSuccess();
            }
        }
    }

    /**
     * Order matters: orientation updates stop, flags clear, then the preview detaches and the
     * camera is released, and only then the tracker and FU detector are torn down. Errors from the
     * camera are swallowed.
     */
    public synchronized void closeCamera() {
        if (orientationManager != null) {
            orientationManager.disable();
        }

        // Cleared before stopPreviewCallback, so that call only resets previewCallbackSet here;
        // the callbacks end with camera.release().
        cameraOpened.set(false);

        landmarksReady.set(false);
        if (camera != null) {
            try {
                stopPreviewCallback();
                // Some devices are listed to skip detaching the preview texture before
                // stopPreview.
                if (!BlackWhiteList.getLiveVideoNotSetPreviewTexture()) {
                    camera.setPreviewTexture(null);
                }
                camera.stopPreview();
            } catch (Throwable t) {
            }
            try {
                camera.release();
            } catch (Throwable t) {
            }
            camera = null;
        }

        if (qhTracker != null) {
            qhTracker.uninit();
            qhTracker = null;
        }

        landmarksReady.set(false);
        // Resets the frame counter so a new session starts from zero.
        if (pendingFrames != null) {
            pendingFrames.set(0);
        }
        releaseFaceDetector();

        if (callback != null) {
            callback.onCloseCameraSuccess();
        }
    }

    /**
     * isSecond marks the single retry: a first failure shows a toast and calls itself with true, a
     * second failure reports onOpenCameraError.
     */
    public synchronized void switchCamera(boolean isSecond) {
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!CameraHelper.hasFrontCamera()) {
            ToastUtils.showToastText(activity, "没有前置摄像头");
            return;
        }
        // The torch is treated as off after a switch, so the next toggleFlash turns it on.
        this.flashOn = false; // 切换摄像头

        // Closing first resets the orientation manager and detectors; the callback then hears
        // onSwitchCameraClose before the new id is chosen.
        closeCamera();

        if (callback != null) {
            callback.onSwitchCameraClose();
        }

        // Flips between the ids found for back and front facing; defaultFront follows the new
        // facing only when the front was not forced.
        if (cameraId == CameraHelper.findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK)) {
            cameraId = CameraHelper.findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
            if (!useFront) {
                defaultFront = true;
            }
        } else {
            cameraId = CameraHelper.findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (!useFront) {
                defaultFront = false;
            }
        }
        // Clearing the cached sizes and texture makes the reopen start clean; since openCamera
        // never sets previewTexture, the block below runs only if it is set again elsewhere, and
        // otherwise preview resumes when startPreview is called with a texture.
        supportedPreviewSizes = null;
        previewTexture = null;
        openCamera(useFront);

        if (camera == null) {
            return;
        }
        try {
            if (previewTexture != null) {
                camera.setPreviewTexture(previewTexture);
                camera.startPreview();
            }
        } catch (Throwable t) {
            if (isSecond) {
                if (callback != null) {
                    callback.onOpenCameraError();
                }
            } else {
                ToastUtils.showToastText(activity, "摄像头切换出现问题");
                switchCamera(true);
            }
        }

        // Makes the next computeLandmarks rebuild the template, because its mirroring depends on
        // the camera facing.
        landmarksDirty = true;
    }

    /**
     * Reads the live parameters each time; AUTO or TORCH in the supported list counts as having a
     * flash, and a null list or any error gives false.
     */
    public boolean hasFlash() {
        boolean has = false;
        if (camera != null) {
            try {
                List<String> flashModes = camera.getParameters().getSupportedFlashModes();

                for (int i = 0; i < flashModes.size(); ++i) {
                    if (flashModes.get(i).equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)
                            || flashModes.get(i).equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
                        has = true;
                        break;
                    }
                }
            } catch (Throwable t) {
            }
        }
        return has;
    }

    /**
     * Checks the mode actually set on the camera rather than the flashOn field.
     */
    public boolean isTorchOn() {
        if (camera == null) {
            return false;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            String flashMode = parameters.getFlashMode();
            return Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode) ? true : false;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * The field flips even when no camera is open or the parameter update fails, so it tracks
     * requests rather than hardware state.
     */
    public void toggleFlash() {
        if (flashOn) {
            flashOff();
        } else {
            flashOn();
        }
        flashOn = !flashOn;
    }

    /**
     * The callback hears the new state before the camera check, so listeners are told even without
     * a camera.
     */
    public void flashOn() {

        if (callback != null) {
            callback.onFlashOpen(true);
        }

        if (camera == null) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void flashOff() {

        if (callback != null) {
            callback.onFlashOpen(false);
        }

        if (camera == null) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public boolean isFrontSupported() {
        if (!CameraHelper.hasFrontCamera()) {
            return false;
        }
        return true;
    }

    /**
     * Without a helper, meaning no camera was ever opened, this reports false.
     */
    public boolean isFrontCamera() {
        if (cameraHelper != null) {
            return cameraHelper.isFrontCamera(cameraId);
        } else {
            return false;
        }
    }

    /**
     * Legacy devices take AUTO when supported; others prefer CONTINUOUS_VIDEO, then INFINITY.
     * Returns true only when a mode was set on the camera; a failure restores the old mode on the
     * parameters object only.
     */
    private boolean applyFocusMode(Camera camera, Camera.Parameters parameters) {
        List<String> supportedModes = parameters.getSupportedFocusModes();
        if (supportedModes == null) {
            return false;
        }
        String focusMode = null;
        if (sLegacyAutoFocus && supportedModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
        }
        String previousMode = parameters.getFocusMode();
        try {
            if (!TextUtils.isEmpty(focusMode)) {
                parameters.setFocusMode(focusMode);
                camera.setParameters(parameters);
                return true;
            }
        } catch (Exception e) {
            parameters.setFocusMode(previousMode);
        }
        return false;
    }

    /**
     * Cancels any running autofocus first, then prefers AUTO over CONTINUOUS_VIDEO and INFINITY; a
     * failure restores the previous mode only on the parameters object.
     */
    private boolean applyContinuousFocus(Camera camera, Camera.Parameters parameters) {
        camera.cancelAutoFocus();
        List<String> supportedModes = parameters.getSupportedFocusModes();
        if (supportedModes == null) {
            return false;
        }
        String focusMode = null;
        if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
        }
        String previousMode = parameters.getFocusMode();
        try {
            if (!TextUtils.isEmpty(focusMode)) {
                parameters.setFocusMode(focusMode);
                camera.setParameters(parameters);
                return true;
            }
        } catch (Exception e) {
            parameters.setFocusMode(previousMode);
        }
        return false;
    }

    /**
     * Uses the same rectangle for focus and metering, each set only when the device supports at
     * least one area; camera errors are printed and ignored.
     */
    private void focusOnRect(Rect rect) {
        if (camera != null) {
            try {
                android.hardware.Camera.Parameters params = camera.getParameters();

                Log.d(TAG, "parameters.getMaxNumFocusAreas() : " + params.getMaxNumFocusAreas());
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                // The weight is 1000, the top of the range Camera.Area allows.
                Camera.Area f = new Camera.Area(rect, FOCUS_RANGE);
                Camera.Area m = new Camera.Area(rect, FOCUS_RANGE);

                focusAreas.add(f);
                meteringAreas.add(m);

                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(meteringAreas);
                }

                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(focusAreas);
                }
                // This already pushes params with the chosen focus mode; the second setParameters
                // repeats it after another cancel, and autoFocus then starts a fresh run.
                applyContinuousFocus(camera, params);
                camera.cancelAutoFocus();
                camera.setParameters(params);

                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Maps a tap in a view of totalX by totalY into the camera's -1000..1000 space, rotates and
     * mirrors it for the display orientation and facing, then focuses a 200 by 200 box clamped to
     * the edges. Zero totals divide by zero.
     */
    public void focusAtPoint(int pointX, int pointY, int totalX, int totalY) {
        // Example: pointX 540 of totalX 1080 gives 540 * 2000 / 1080 - 1000 = 0, the center;
        // pointX 1080 gives 1000.
        int focusX = pointX * 2 * FOCUS_RANGE / totalX - FOCUS_RANGE;
        int focusY = pointY * 2 * FOCUS_RANGE / totalY - FOCUS_RANGE;

        int orientation = displayOrientation;
        boolean flip = false;
        if (cameraHelper != null && cameraHelper.isFrontCamera(cameraId)) {
            flip = true;
        }
        // At 90 degrees x is negated (and y too for front) before the axes swap; the 270 case
        // swaps after its negations and falls into the empty default.
        switch (orientation) {
            case 0:
                if (flip) {
                    focusX = -focusX;
                }
                break;
            case 90:
                focusX = -focusX;
                if (flip) {
                    focusY = -focusY;
                }
                int temp = focusY;
                focusY = focusX;
                focusX = temp;
                break;
            case 180:
                focusY = -focusY;
                focusX = -focusX;
                if (flip) {
                    focusX = -focusX;
                }
                break;
            case 270:
                focusY = -focusY;
                if (flip) {
                    focusY = -focusY;
                }
                temp = focusY;
                focusY = focusX;
                focusX = temp;
            default:
                break;
        }

        int width = 200;
        int height = 200;
        // Example: focusX 950 gives left 850 and right min(1050, 1000) = 1000, so the box shrinks
        // at the edge instead of leaving the range.
        int left = Math.max(focusX - width / 2, -FOCUS_RANGE);
        int top = Math.max(focusY - height / 2, -FOCUS_RANGE);
        int right = Math.min(focusX + width / 2, FOCUS_RANGE);
        int bottom = Math.min(focusY + height / 2, FOCUS_RANGE);

        Rect rect = new Rect(left, top, right, bottom);
        focusOnRect(rect);
    }

    /**
     * Records the current size as the last one and flags a change only when width or height
     * differs; equal sizes leave sizeChanged as it was.
     */
    private void updateSizeChanged() {
        if (lastPreviewHeight != previewHeight || lastPreviewWidth != previewWidth) {
            sizeChanged = true;
            lastPreviewWidth = previewWidth;
            lastPreviewHeight = previewHeight;
        }
    }

    /**
     * Returns 0 after setting previewWidth and previewHeight, 1 for null parameters or no usable
     * size, 2 for an empty or missing size list. Order: keep the current size if supported, then
     * the preferred size, then the second size, then the largest size of the same aspect ratio.
     */
    private int chooseResolution(Camera.Parameters parameters, boolean isPhoto) {
        int preferredWidth = 0, preferredHeight = 0;
        int secondWidth = 0, secondHeight = 0;
        if (isPhoto) {
            preferredWidth = RES_MID_WIDTH;
            preferredHeight = RES_MID_HEIGHT;
            secondWidth = RES_HIGH_WIDTH;
            secondHeight = RES_HIGH_HEIGHT;
        } else {
            preferredWidth = RES_HIGH_WIDTH;
            preferredHeight = RES_HIGH_HEIGHT;
            secondWidth = RES_MID_WIDTH;
            secondHeight = RES_MID_HEIGHT;
        }
        if (parameters == null) {
            return 1;
        }

        supportedPreviewSizes = parameters.getSupportedPreviewSizes();

        if (supportedPreviewSizes != null && supportedPreviewSizes.size() > 0) {

            // Keeping a supported current size avoids resizing buffers and consumers on reopen.
            if (previewWidth != 0 && previewHeight != 0) {
                for (int i = 0; i < supportedPreviewSizes.size(); ++i) {
                    Camera.Size supportedSize = supportedPreviewSizes.get(i);
                    if (supportedSize.width == previewWidth && supportedSize.height == previewHeight) {
                        return 0;
                    }
                }
            }

            // The preferred size returns as soon as it is seen; the second size is only remembered
            // so the preferred one can still win later in the list. Example for video: sizes
            // 1920x1080 and 640x480 give 640x480.
            boolean hasPreferredSize = false;
            for (int i = 0; i < supportedPreviewSizes.size(); ++i) {
                Camera.Size supportedSize = supportedPreviewSizes.get(i);
                if (supportedSize.width == preferredWidth && supportedSize.height == preferredHeight) {
                    previewWidth = preferredWidth;
                    previewHeight = preferredHeight;
                    return 0;
                } else if (supportedSize.width == secondWidth && supportedSize.height == secondHeight) {
                    hasPreferredSize = true;
                }
            }

            if (hasPreferredSize) {
                previewWidth = secondWidth;
                previewHeight = secondHeight;
                return 0;
            }

            // Ratio reference is always 1280x720: for video it is the preferred size, for photo
            // the second.
            int ratioWidth = preferredWidth;
            int ratioHeight = preferredHeight;

            if (isPhoto) {
                ratioWidth = secondWidth;
                ratioHeight = secondHeight;
            }

            // 同比例中取最大的尺寸
            Camera.Size fitSize = null;
            // Cross-multiplies to test equal aspect ratio without division: 1920x1080 gives 1920 *
            // 720 = 1080 * 1280 = 1382400, a match. A later size replaces the pick only when both
            // sides are larger.
            for (int i = 0; i < supportedPreviewSizes.size(); ++i) {
                Camera.Size supportSize = supportedPreviewSizes.get(i);
                int ratioX = supportSize.width * ratioHeight;
                int ratioY = supportSize.height * ratioWidth;
                if (ratioX == ratioY) {
                    if (fitSize == null) {
                        fitSize = supportSize;
                    } else if (supportSize.width > fitSize.width && supportSize.height > fitSize.height) {
                        fitSize = supportSize;
                    }
                }
            }

            if (fitSize != null) {
                previewWidth = fitSize.width;
                previewHeight = fitSize.height;
                return 0;
            }

            return 1;
        }

        return 2;
    }

    /**
     * Installs the callback once per open; previewCallbackSet stops a repeat call from adding
     * another set of buffers.
     */
    private void startPreviewCallback() {
        if (camera == null || !cameraOpened.get()) {
            return;
        }

        if (previewCallbackSet) {
            return;
        }

        previewCallbackSet = true;
        if (useCallbackBuffer) {
            camera.setPreviewCallbackWithBuffer(this);

            // NV21 takes 12 bits per pixel: 1280x720 gives 1280 * 720 * 3 / 2 = 1382400 bytes per
            // buffer.
            bufferA = new byte[previewHeight * previewWidth * 3 / 2];
            bufferB = new byte[previewHeight * previewWidth * 3 / 2];

            bufferC = new byte[previewHeight * previewWidth * 3 / 2];
            // Three queued buffers let the camera fill one while earlier frames are still being
            // handled; each must come back through addCallbackBuffer or frames stop arriving.
            camera.addCallbackBuffer(bufferA);
            camera.addCallbackBuffer(bufferB);
            camera.addCallbackBuffer(bufferC);
        } else {
            camera.setPreviewCallback(this);
        }
    }

    /**
     * The flag always clears, but callbacks and buffers are dropped only while the camera is
     * marked open.
     */
    private void stopPreviewCallback() {
        previewCallbackSet = false;
        if (camera != null && cameraOpened.get()) {
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            bufferA = null;
            bufferB = null;
            bufferC = null;
            landmarksReady.set(false);
        }
    }

    /**
     * Stores the device rotation in degrees for detectFace.
     */
    @Override
    public void onRotationChanged(int degrees) {
        deviceOrientation = degrees;
    }

    /**
     * Synchronized wrapper around the static QhFaceApi calls, so init, destroy and detection on
     * one tracker never overlap.
     */
    public static class QhTracker {
        public QhTracker() {
        }

        public synchronized void init() {
            // Logs with a fresh exception so the call stack of each init is recorded; uninit does
            // the same.
            LivingLog.logException(TAG, "QhTracker Init", new Exception("log"));
            int state = QhFaceApi.qhFaceDetectInit(AppEnvLite.getDyloadPath(), 1);
        }

        public synchronized void uninit() {
            LivingLog.logException(TAG, "QhTracker Uninit", new Exception("log"));
            QhFaceApi.qhFaceDetectDestroy();
        }

        /**
         * Passes -1 as the direction and returns only the first face, or null when none is found.
         */
        public synchronized QhFaceInfo detectFace(byte[] bufferData, int width, int height) {
            QhFaceInfo[] faceInfos = QhFaceApi.faceDetectYUV(bufferData, width, height, -1);
            if (faceInfos == null || faceInfos.length <= 0) {
                return null;
            }

            return faceInfos[0];
        }

        /**
         * Converts degrees to the direction code the API takes: 0 to 0, 90 to 3, 180 to 2, and
         * anything else, including 270, to 1.
         */
        public synchronized QhFaceInfo detectFaceRotated(byte[] bufferData, int width, int height, int rotate) {
            int direction = 1;
            switch (rotate) {
                case 0:
                    direction = 0;
                    break;
                case 90:
                    direction = 3;
                    break;
                case 180:
                    direction = 2;
                    break;
                default:
                    direction = 1;
                    break;
            }
            QhFaceInfo[] faceInfos = QhFaceApi.faceDetectYUV(bufferData, width, height, direction);
            if (faceInfos == null || faceInfos.length <= 0) {
                return null;
            }

            return faceInfos[0];
        }
    }

    /// ui control

    public void initTracker() {
        // Creates and initializes the tracker once; closeCamera uninits it and clears it, so it
        // must be called again after each close.
        if (qhTracker == null) {
            qhTracker = new QhTracker();
            qhTracker.init();
        }
    }

    /**
     * Drops frames when the manager has no camera, the array is null, or it is not one of the
     * current three buffers, such as an array from before the buffers were reallocated.
     */
    @Override
    public void onPreviewFrame(byte[] bufferData, Camera camera1) {
        if (camera == null) {
            return;
        }
        if(bufferData ==null){
        	return;
        }
        if (bufferData != bufferA && bufferData != bufferB && bufferData != bufferC) {
            return;
        }

        // A refused frame still goes back to the camera so the buffer queue does not drain.
        if (!isPreviewAllowed()) {
            if (useCallbackBuffer) {
                camera.addCallbackBuffer(bufferData);
            }
            return;
        }

        // Odd counts pass and even ones are dropped, so frames 1, 3, 5 are processed and each
        // dropped buffer is requeued.
        if (ecoMode) {
            frameCounter++;
            if (frameCounter % 2 == 0) {
                LivingLog.logVerboseTagged(TAG, "enableEcoMode, drop frame.");
                if (useCallbackBuffer && camera != null) {
                    camera.addCallbackBuffer(bufferData);
                }
                return;
            }
        }
        try {
            processFrame(bufferData, camera1);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Hands the frame to onCapYuv2 with the preview size and current time. A non-null result
     * replaces the matching buffer slot, so when the camera returns that array later the identity
     * check in onPreviewFrame still accepts it.
     */
    private void processFrame(byte[] bufferData, Camera camera1) {
        if (callback != null) {
            byte[] buf = callback.onCapYuv2(bufferData, previewWidth, previewHeight, System.currentTimeMillis());
            if (buf != null) {
                if (bufferData == bufferA) {
                    bufferA = buf;
                } else if (bufferData == bufferB) {
                    bufferB = buf;
                } else if (bufferData == bufferC) {
                    bufferC = buf;
                }
                bufferData = buf;
            }
        }
        // The frame's array, or its replacement, is given back to the camera for reuse.
        if (useCallbackBuffer) {
            camera.addCallbackBuffer(bufferData);
        }
    }

    /**
     * Fills a 95-point template with fixed coordinates for seven points, scaled from a 640 by 360
     * base to the preview size; landscape scales x by width and y by height, portrait swaps the
     * axes.
     */
    private void buildLandmarks() {
        if (landmarks == null) {
            landmarks = new PointF[95];
            for (int i = 0; i < landmarks.length; ++i) {
                landmarks[i] = new PointF();
            }
        }
        if (isLandscape) {
            float scaleX = previewWidth / 640.0f;
            float scaleY = previewHeight / 360.0f;

            landmarks[39].x = 96.98045f * scaleX;
            landmarks[39].y = 36.768097f * scaleY;

            landmarks[45].x = 90.18387f * scaleX;
            landmarks[45].y = 36.525116f * scaleY;

            landmarks[51].x = 80.76038f * scaleX;
            landmarks[51].y = 36.355556f * scaleY;

            landmarks[57].x = 73.83659f * scaleX;
            landmarks[57].y = 36.46944f * scaleY;

            landmarks[66].x = 90.85895f * scaleX;
            landmarks[66].y = 44.215195f * scaleY;

            landmarks[71].x = 80.53021f * scaleX;
            landmarks[71].y = 44.147713f * scaleY;

            landmarks[78].x = 85.84371f * scaleX;
            landmarks[78].y = 50.88611f * scaleY;
        } else {
            float scaleX = previewHeight / 360.0f;
            float scaleY = previewWidth / 640.0f;

            landmarks[39].x = 56.663044f * scaleX;
            landmarks[39].y = 74.875465f * scaleY;

            landmarks[45].x = 49.538357f * scaleX;
            landmarks[45].y = 74.72132f * scaleY;

            landmarks[51].x = 38.892017f * scaleX;
            landmarks[51].y = 74.61875f * scaleY;

            landmarks[57].x = 31.77602f * scaleX;
            landmarks[57].y = 74.484604f * scaleY;

            landmarks[66].x = 49.886257f * scaleX;
            landmarks[66].y = 84.35812f * scaleY;

            landmarks[71].x = 38.576107f * scaleX;
            landmarks[71].y = 84.14751f * scaleY;

            landmarks[78].x = 44.18642f * scaleX;
            landmarks[78].y = 91.90639f * scaleY;
        }

        // For a non-front camera x is mirrored across a quarter of the preview side. Example:
        // landscape 1280 wide gives scale 2 and 1280 / 4 = 320, so x 96.98 * 2 = 193.96 becomes
        // 320 - 193.96 = 126.04.
        if (cameraHelper != null && !cameraHelper.isFrontCamera(cameraId)) {
            if (isLandscape) {
                for (int i = 0; i < landmarks.length; ++i) {
                    landmarks[i].x = (previewWidth / 4) - landmarks[i].x;
                }
            } else {
                for (int i = 0; i < landmarks.length; ++i) {
                    landmarks[i].x = (previewHeight / 4) - landmarks[i].x;
                }
            }
        }

    }

    /**
     * Fills the first entry from fillLandmarks and marks it detected only when a face is found and
     * the preview size equals the last detection size; every later entry is marked not detected.
     */
    public boolean fillFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] faceInfos, boolean force) {
        if (faceInfos == null || faceInfos[0] == null) {
            return false;
        }
        FaceUBaseSurface.FaceUFaceInfo faceInfo = faceInfos[0];
        if (faceInfo.mFacePoints == null) {
            return false;
        }

        boolean isDetected = fillLandmarks(faceInfo.mFacePoints, force);
        if (isDetected && previewWidth != 0 && previewHeight != 0 && previewHeight == lastDetectHeight
                && previewWidth == lastDetectWidth) {
            faceInfo.mDetected = true;
            // The detection frame is a quarter of the preview, with sides swapped in portrait:
            // 1280x720 gives 320x180 in landscape and 180x320 in portrait.
            if (isLandscape) {
                faceInfo.mFaceDetWidth = previewWidth / 4;
                faceInfo.mFaceDetHeight = previewHeight / 4;
            } else {
                faceInfo.mFaceDetWidth = previewHeight / 4;
                faceInfo.mFaceDetHeight = previewWidth / 4;
            }
            faceInfo.mFrontCamera = isFrontCamera();
            faceInfo.mOpenMouth = this.openMouth;
            faceInfo.isHeadUD = headUpDown;
            faceInfo.isHeadLR = headLeftRight;
            faceInfo.isEyeBlink = eyeBlink;
            faceInfo.isEyebrowUp = eyebrowUp;
            faceInfo.mAngleX = faceAngles[0];
            faceInfo.mAngleY = faceAngles[1];
            faceInfo.mAngleZ = faceAngles[2];
        } else {
            faceInfo.mDetected = false;
        }

        // Starts at 1, so only the first face is reported; later entries must be non-null.
        for (int i = 1; i < faceInfos.length; ++i) {
            faceInfos[i].mDetected = false;
        }

        return isDetected;
    }

    /**
     * Copies cached points when landmarksReady is set and a cache exists; otherwise force falls
     * back to the template from computeLandmarks and no force gives false. Only the first element
     * is checked before allocating points.
     */
    public boolean fillLandmarks(PointF[] landmarks, boolean force) {
        if (landmarks == null) {
            landmarks = new PointF[95];
        }

        if (landmarks[0] == null) {
            for (int i = 0; i < 95; ++i) {
                landmarks[i] = new PointF();
            }
        }

        // Checked once without the lock and again inside it, since the flag can be cleared between
        // the two checks.
        if (landmarksReady.get()) {
            synchronized (faceLock) {
                if (landmarksReady.get()) {
                    if (cachedLandmarks != null) {
                        for (int i = 0; i < cachedLandmarks.length; ++i) {
                            landmarks[i].x = cachedLandmarks[i].x;
                            landmarks[i].y = cachedLandmarks[i].y;
                        }

                        return true;
                    } else {
                        if (force) {
                            return computeLandmarks(landmarks);
                        } else {
                            return false;
                        }
                    }
                } else {
                    if (force) {
                        return computeLandmarks(landmarks);
                    } else {
                        return false;
                    }
                }
            }
        } else {
            if (force) {
                return computeLandmarks(landmarks);
            } else {
                return false;
            }
        }
    }

    /**
     * Rebuilds the template only when landmarksDirty is set, then copies all of it into the
     * caller's array, which needs at least as many points.
     */
    private boolean computeLandmarks(PointF[] landmarks) {

        if (landmarksDirty) {
            buildLandmarks();
            landmarksDirty = false;
        }

        if (this.landmarks != null) {
            for (int i = 0; i < this.landmarks.length; ++i) {
                landmarks[i].x = this.landmarks[i].x;
                landmarks[i].y = this.landmarks[i].y;
            }
            return true;
        }

        return false;
    }

    /**
     * Opens the camera if needed, then attaches the texture and starts preview; previewTexture is
     * remembered only after preview starts without error.
     */
    public void startPreview(SurfaceTexture tex, boolean useFront) {
        if (camera == null) {
            openCamera(useFront);
        }

        if (tex == null) {
            return;
        }

        try {
            camera.setPreviewTexture(tex);
            camera.startPreview();
            previewTexture = tex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These zoom getters read live parameters and return false or 0 with no camera or on any
     * error.
     */
    public boolean isZoomSupported() {
        try {
            if (camera != null) {
                return camera.getParameters().isZoomSupported();
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public int getMaxZoom2() {
        try {
            if (camera != null) {
                return camera.getParameters().getMaxZoom();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getZoom2() {
        try {
            if (camera != null) {
                return camera.getParameters().getZoom();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Clamps to 0..max before applying: with a maximum of 30, a request of 45 becomes 30 and -5
     * becomes 0. Returns false when zoom is unsupported or anything fails.
     */
    public boolean setZoom(int zoom) {
        try {
            if (camera != null && camera.getParameters().isZoomSupported()) {
                if (zoom < 0) {
                    zoom = 0;
                } else if (zoom > camera.getParameters().getMaxZoom()) {
                    zoom = camera.getParameters().getMaxZoom();
                }

                Camera.Parameters parameters = camera.getParameters();
                parameters.setZoom(zoom);
                camera.setParameters(parameters);
                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void setFaceTimeout(long faceTimeoutMs) {
        this.faceTimeoutMs = faceTimeoutMs;
    }

    public void setCallback(LiveCameraManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Debounces face presence: a sighting is reported at once, a loss only after faceTimeoutMs
     * with no sighting. The callback hears only real changes.
     */
    private void updateFaceState(boolean found) {
        if (faceFound.get()) {
            if (found) {
                lastFaceTime = System.currentTimeMillis();
            } else {
                long currTime = System.currentTimeMillis();
                // Uses the distance in either direction, so a clock that jumped back by more than
                // the timeout also counts as expired. Example: timeout 1500, last sighting at
                // 10000, a miss at 11000 keeps the face, a miss at 11600 reports loss.
                if (currTime - lastFaceTime > faceTimeoutMs || lastFaceTime - currTime > faceTimeoutMs) {
                    if (callback != null) {
                        callback.onFaceFind(found);
                    }
                    faceFound.set(found);
                }
            }
        } else {
            if (found) {
                if (callback != null) {
                    callback.onFaceFind(found);
                }
                faceFound.set(found);
                lastFaceTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Like setDisplayRotation but only updates the angle, not the camera's display orientation.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        updateCameraAngle();
    }

    public void setGestureEnabled(boolean enabled) {
        LivingLog.logVerboseTagged(TAG, "setGestureFind " + enabled);
        gestureEnabled.set(enabled);
        refreshPreviewCallback();
    }

    /**
     * Runs detection into the preallocated slots and builds JSON from valid gestures; returns null
     * when disabled, uninitialized or nothing valid was found.
     */
    public String getGestureJson(boolean compensated) {
        if (gestureEnabled.get() && gestureDetect != null) {
            int num = gestureDetect.detect(gestureInfos);
            if (num > 0) {
                MTGestureInfo gestureInfo = new MTGestureInfo();
                for (int i = 0; i < num; ++i) {
                    GestureInfo src = gestureInfos[i];
                    MTGestureInfo.GesturesBean resultGesture = null;
                    float normX, normY;
                    // Front camera output uses mirrored coordinates, chosen by orientation and the
                    // compensated flag; portrait also flips y as 1 - mirrorY. The back camera uses
                    // raw x and y.
                    if (isFrontCamera()) {
                        if (isLandscape) {
                            if (compensated) {
                                normX = src.x;
                                normY = src.mirrorY;
                            } else {
                                normX = src.mirrorX;
                                normY = src.mirrorY;
                            }
                        } else {
                            if (compensated) {
                                normX = src.mirrorX;
                                normY = 1.0f - src.mirrorY;
                            } else {
                                normX = src.x;
                                normY = 1.0f - src.mirrorY;
                            }
                        }
                    } else {
                        normX = src.x;
                        normY = src.y;
                    }

                    // Only types 1 to 14 are kept.
                    if (src.type > 0 && src.type < 15) {
                        resultGesture = new MTGestureInfo.GesturesBean(src.type, normX, normY);
                        gestureInfo.gestures.add(resultGesture);
                    }
                }

                if (gestureInfo.gestures.size() > 0) {
                    return JSONUtils.toJson(gestureInfo);
                }
            }
        }

        return null;
    }

    /**
     * An empty config is ignored, and a detector that already exists is kept; a failed init leaves
     * gestureDetect null so later calls try again.
     */
    public void initGesture(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }

        if (gestureDetect == null) {
            for (int i = 0; i < gestureInfos.length; ++i) {
                gestureInfos[i] = new GestureInfo();
            }

            gestureDetect = new GestureDetect();
            if (gestureDetect.init(config) < 0) {
                Log.e(TAG, "getsture detect init fail");
                gestureDetect = null;
            }
        }
    }

    /**
     * Locks on the detector itself and checks again inside, so only one caller releases it.
     */
    public void releaseGesture() {
        if (gestureDetect != null) {
            synchronized (gestureDetect) {
                if (gestureDetect != null) {
                    gestureDetect.release();
                    gestureDetect = null;
                }
            }
        }
    }

    /**
     * The auth key is stored for the lazy detector init in detectFace.
     */
    public void enableFaceDetect(boolean enabled, String authKey) {
        faceDetectEnabled.set(enabled);
        faceAuthKey = authKey;
        refreshPreviewCallback();
    }

    /**
     * Builds the FU detector lazily once the preview size matches the last detection size, then
     * tracks each frame and copies the result into faceInfo. Errors are printed and swallowed.
     */
    private void detectFace(final byte[] bufferData) {
        try {
            if (faceDetectEnabled.get() && cameraOpened.get()) {
                if (faceDetector == null && previewWidth != 0 && previewHeight != 0 && cameraOpened.get()
                        && previewHeight == lastDetectHeight && previewWidth == lastDetectWidth) {
                    faceDetector = new FUFaceDetector();
                    boolean frontCamera = isFrontCamera();
                    String dylibPath = getFaceAuthKey();
                    faceDetector.init(AppEnvLite.getAppContext(), previewWidth, previewHeight, true,
                            frontCamera, dylibPath, Authpack.getAuthPack(faceAuthKey));
                }
                if (faceDetector != null && cameraOpened.get() && previewHeight == lastDetectHeight && previewWidth == lastDetectWidth) {
                    // Example: deviceOrientation 270 gives (270 + 90) % 360 = 0 for the tracker.
                    int orientation = (deviceOrientation + 90) % 360;
                    long startTime = System.currentTimeMillis();
                    boolean frontCamera = isFrontCamera();
                    int result = faceDetector.trackFace(bufferData, previewWidth, previewHeight, orientation, frontCamera);
                    long detectTime = System.currentTimeMillis() - startTime;

                    if (result > 0) {
                        if (faceInfo == null) {
                            faceInfo = new FUFaceInfo();
                        }

                        faceDetected.set(true);
                        // Same lock as getFaceInfoJson, so serialization never reads a half-filled
                        // faceInfo.
                        synchronized (faceInfo) {
                            faceDetector.getFaceInfo(faceInfo);
                        }
                    } else {
                        faceDetected.set(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string, not null, when there is no current face.
     */
    public String getFaceInfoJson() {
        if (faceInfo != null && faceDetected.get()) {
            synchronized (faceInfo) {
                faceInfoJson = FUFaceInfo.serialInfo(faceInfo);
            }
            return faceInfoJson;
        } else {
            return "";
        }
    }

    private String getFaceAuthKey() {
        return AppEnvLite.getDyloadDir();
    }

    /**
     * Clears the field first so no new work uses the detector, then queues the release as a
     * VideoRenderEngine task holding the captured reference.
     */
    private void releaseFaceDetector() {
        final FUFaceDetector detector = faceDetector;
        if (faceDetector != null) {
            faceDetector = null;
            VideoRenderEngine.INSTANCE.addEngineTask(new Function0() {
                @Override
                public Object invoke() {
                    if (detector != null) {
                        detector.release();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Takes effect on the next frame; frameCounter is not reset, so parity carries over.
     */
    public void setEcoMode(boolean enabled) {
        this.ecoMode = enabled;
    }

    /**
     * Replaces the weak reference; the orientation manager from the constructor is not rebuilt.
     */
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }
}
