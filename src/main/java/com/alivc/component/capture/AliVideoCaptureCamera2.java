/*
 * Captures video from the device's front or back camera with the Camera2 API and hands each frame
 * to a listener, either as a byte array read from an ImageReader or as an OES texture drawn
 * through a SurfaceTexture. init resolves the application context, the CameraManager, the first
 * back and first front camera ids, and a dedicated handler thread. start then calls openCamera,
 * whose asynchronous onOpened reads the camera's capabilities and builds the capture session; once
 * that session is configured, the shared preview request builder is filled with defaults and sent
 * as a repeating request by updateCaptureRequest. Zoom, focus, exposure, torch and face-focus
 * calls all edit that same builder and resend it, so they only take effect after a session exists.
 * Camera state is guarded by mLock, and closeCamera resets both the handles and the capability
 * fields so the next open starts from scratch. An activity lifecycle hook reopens the camera on
 * resume after a disconnect or a listed camera error.
 */
package com.alivc.component.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.ali.ContextUtils;
import org.webrtc.ali.RendererCommon;
import org.webrtc.ali.SurfaceTextureHelper;
import org.webrtc.utils.AlivcLog;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AliVideoCaptureCamera2 extends AliVideoCapture {
    private final static String TAG = "AliVideoCaptureCamera2";
    /**
     * camera device information
     */
    private CameraManager         mCameraManager;
    /**
     * Set in onOpened and cleared by closeCamera, onError, or any callback that finds the camera
     * no longer enabled; a null value tells onConfigured that the device went away before the
     * session was ready.
     */
    private CameraDevice          mCameraDevice;
    /**
     * One builder is shared by all controls: each setter changes a key on it and calls
     * updateCaptureRequest to rebuild and resend the repeating request, so settings made earlier
     * carry into later requests. It is created in startCaptureSession and nulled in closeCamera,
     * which is why most setters return -1 before the camera is open.
     */
    private CaptureRequest.Builder        mPreviewRequestBuilder;
    /**
     * Assigned only in onConfigured; updateCaptureRequest and triggerAutoFocusOnce return -1 while
     * it is null.
     */
    private CameraCaptureSession          mCaptureSession;
    /**
     * Handler of the camera2 thread started in init; the device state callbacks, ImageReader
     * callbacks and capture results all run on it.
     */
    private Handler                       mHandler;
    /**
     * Created only when there is neither a texture helper nor a texture id; it is reused across
     * sessions and closed in closeCamera.
     */
    private ImageReader                   mImageReader;
    private CameraCharacteristics  mCharacteristics;
    private HandlerThread                 mHandlerThread;

    /**
     * These capability fields are filled from CameraCharacteristics in getCameraCharacteristics
     * and reset to their defaults by closeCamera, so the isSupport and getMax getters report
     * nothing until a camera has opened.
     */
    private boolean mFlashSupported = false;
    private int     mSensorOrientation = 0;
    private boolean mExposureSupported = false;
    private boolean mAutoFocusSupported = false;
    /**
     * Number of autofocus and auto-exposure metering regions the camera accepts; zero makes
     * setFocusPoint and setExposurePoint return -1.
     */
    private int     mMaxRegionsAF = 0;
    private int     mMaxRegionsAE = 0;
    private float   mMaxZoom = 1.0f;
    /**
     * Sensor active array, the full-field coordinate space used for crop regions and metering
     * rectangles.
     */
    private Rect    mZoomActiveArraySize = null;
    /**
     * Crop region in effect. It starts as the full active array and is replaced by the crop
     * reported in each capture result, so tap positions map into the zoomed view.
     */
    private Rect    mCurrentZoomRegion = null;

    private int mMaxDetectedFaceNum = 0;

    /**
     * Facing index rather than a camera2 id string: 0 is the back camera and 1 the front.
     * getCameraId translates it to the id found by readCameraIds.
     */
    private int                mCameraId = 0;
    private SurfaceTextureHelper mSurfaceTextureHelper = null;
    private SurfaceTexture       mSurfaceTexture = null;
    /**
     * init stores the requested size with the longer side as width; startCaptureSession overwrites
     * both with the chosen output size in the texture modes.
     */
    private int                mCaptureWidth = 0;
    private int                mCaptureHeight = 0;
    /**
     * UI rotation in degrees; it drives both the texture matrix rotation and the frame orientation
     * computed in updateFrameOrientation.
     */
    private int                mUIOrientation = 0;
    private int                mFrameOrientation = 0;      // frame image orientation
    private Range<Integer>     mAeFpsRange;                // set by target fps
    /**
     * Requested frame rate; a negative value skips setting an AE target fps range.
     */
    private int                mTargetFps = 15;
    private VideoSourceListener mVideoSourceListener = null;
    private VideoSourceTextureListener mVideoSourceTextureListener = null;
    private Context mContext = null;

    /**
     * camera features
     */
    private boolean mFlashOn = false;
    /**
     * Applied in onConfigured as well as by its setter, so the choice survives a camera reopen.
     */
    private boolean mAutoFocusFaceModeEnabled = false;
    /**
     * OES texture name handed to start in surface-callback mode. -1 means the camera does not
     * render into a texture of its own, and onFrameAvailable then ignores frames.
     */
    private int mSurfaceTextureId = -1;
    private boolean mSurfaceCbMode = false;
    /**
     * Last exposure compensation reported by a capture result; a result without that key leaves it
     * null, which getCurrentExposure turns into 0.
     */
    private Integer mCurrentExposure = 0;
    private boolean mAutoFocusing = false;
    /**
     * Time of the last focus request; face-driven refocus waits at least 5000 ms after it.
     */
    private long mLastFocusTime = System.currentTimeMillis();
    /**
     * Set by onDisconnected and by the listed onError codes; the next activity resume clears it
     * and reopens the camera.
     */
    private boolean mCameraDisConnected = false;
    /**
     * Set when the system disabled the camera; closeCamera then skips closing the capture session.
     */
    private boolean mCameraDisabled = false;
    /**
     * True from the moment an open request is accepted until closeCamera runs. Callbacks that
     * arrive while it is false close what they received instead of using it, and openCamera and
     * closeCamera use it to return early on repeated calls.
     */
    private boolean mCameraEnabled = false;
    /**
     * Set by pause; resume reopens the camera only when it is set.
     */
    private boolean mPause = false;
    /**
     * preview status
     */
    private boolean  mPreviewRunning;
    /**
     * AE compensation range of the open camera; setExposure clamps its argument into it.
     */
    Range<Integer> mExposureRange;
    /**
     * Guards the device, the session and the enabled state between callbacks on the camera2 thread
     * and calls from the caller's thread.
     */
    private Object mLock = new Object();

    /**
     * Static, so the camera count and the two ids are computed once per process and shared by
     * every instance; readCameraIds returns at once when either id is already known.
     */
    private static int        mCameraNum       = 0;
    private static String     mBackCameraId;
    private static String     mFrontCameraId;

    /**
     * Wall-clock time of the last ImageReader frame.
     */
    private long mLastTime = 0;

    // Reopen the camera on activity resume after a disconnect
    private Application.ActivityLifecycleCallbacks mActivityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AlivcLog.i(TAG, "onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            AlivcLog.i(TAG, "onActivityStarted");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AlivcLog.i(TAG, "onActivityResumed");
            // Only a prior disconnect or listed error triggers a reopen. closeCamera is called
            // first because mCameraEnabled may still be true, and openCamera would otherwise
            // return at once without opening. Any exception from the reopen is dropped.
            if (mCameraDisConnected) {
                mCameraDisConnected = false;
                closeCamera();
                try {
                    openCamera();
                }catch (Exception e) {

                }
                return;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AlivcLog.i(TAG, "onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            AlivcLog.i(TAG, "onActivityStopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            AlivcLog.i(TAG, "onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AlivcLog.i(TAG, "onActivityDestroyed");
        }
    };

    /**
     * camera device callback
     */
    private CameraDevice.StateCallback mCameraDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            AlivcLog.i(TAG, "CameraDevice.StateCallback onOpened " + cameraDevice.getId());

            // If closeCamera ran while the open was pending, mCameraEnabled is false, and the
            // freshly opened device is closed rather than kept.
            synchronized (mLock) {
                if (!mCameraEnabled) {
                    AlivcLog.e(TAG,"onOpened camera not enabled");
                    if (cameraDevice != null) {
                        cameraDevice.close();
                        mCameraDevice = null;
                    }
                    return;
                }

                mCameraDisabled = false;
                mCameraDevice = cameraDevice;
                // Characteristics must be read before the session starts, because
                // chooseOptimalSize and the fps range placed in the request builder depend on
                // them.
                getCameraCharacteristics();
                startCaptureSession();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            AlivcLog.i(TAG, "CameraDevice.StateCallback onDisconnected " + cameraDevice.getId());
            synchronized (mLock) {
                // Marks the disconnect so the lifecycle hook can reopen later; closeCamera is
                // skipped when the camera was already closed.
                mCameraDisConnected = true;
                if (mCameraEnabled)
                    closeCamera();
            }
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            AlivcLog.e(TAG, "CameraDevice.StateCallback onError " + cameraDevice.getId() + " error:" + error);
            synchronized (mLock) {
                // These four error codes are treated like a disconnect, so the next activity
                // resume reopens the camera.
                if (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE ||
                        error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED ||
                        error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE ||
                        error == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE) {
                    mCameraDisConnected = true;
                }
                if (error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
                    mCameraDisabled = true;
                }
                // Only the device is closed here; mCameraEnabled keeps its value, so a later
                // closeCamera still runs its full cleanup.
                if (mCameraDevice != null) {
                    AlivcLog.i(TAG, "CameraDevice.StateCallback close camera device");
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
            }
        }
    };

    /**
     * Used only when the camera renders into the caller's own texture id. It forwards each frame's
     * transform matrix and timestamp into the same handler that receives helper-delivered frames.
     */
    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Without a texture id there is no texture to report, so the frame is dropped.
            if (mSurfaceTextureId < 0)
               return;
            float[] mtx = new float[16];
            surfaceTexture.getTransformMatrix(mtx);
            long timestampNs = surfaceTexture.getTimestamp();
            mOnTextureFrameAvailableListener.onTextureFrameAvailable(mSurfaceTextureId, mtx, timestampNs);
        }
    };

    private final int TIME_MILLISECOND = 1000;
    private int mCustomRotation = 0;
    private long mTimeDelta = 0;
    private boolean mFistFrameCaptured = false;
    private long mLastCaptureTime = 0;
    private int mLastFpsCounter = 0;

    /**
     * Receives OES texture frames, either from the SurfaceTextureHelper or relayed by
     * onFrameAvailable. It adjusts the transform matrix for mirroring and UI rotation, then passes
     * the frame with its upright size to the texture listener.
     */
    private SurfaceTextureHelper.OnTextureFrameAvailableListener mOnTextureFrameAvailableListener = new SurfaceTextureHelper.OnTextureFrameAvailableListener() {

        @Override
        public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
            if (mVideoSourceTextureListener != null) {
                // Computed once, on the first frame: wall-clock time in microseconds minus
                // monotonic time in microseconds.
                if (mTimeDelta == 0) {
                    mTimeDelta = System.currentTimeMillis() * 1000 - System.nanoTime() / 1000;
                }
                /**
                    Use the front-facing camera in the portrait, we need to mirror flip the preview to keep consistent effect.
                    Th relationship between front and back camera mirroring is:
                          #     !
                          |    !#
                          |  !  |
                          #!    |
                */
                float[] finalMatrix = null;
                if (mCameraId == 1) {
                    // 先做水平方向镜像翻转
                    finalMatrix = RendererCommon.multiplyMatrices(transformMatrix, RendererCommon.horizontalFlipMatrix());
                    // then rotate by the UI orientation
                    finalMatrix = RendererCommon.rotateTextureMatrix(finalMatrix, mUIOrientation);
                } else {
                    // The back camera is not mirrored and is rotated the opposite way, by minus
                    // the UI orientation.
                    finalMatrix = RendererCommon.rotateTextureMatrix(transformMatrix,0 - mUIOrientation);
                }

                if (!mFistFrameCaptured) {
                    AlivcLog.i(TAG, "first texture frame arrived width " + mCaptureWidth + " height " + mCaptureHeight);
                    mFistFrameCaptured = true;
                }
                //if the mFrameOrientation is 90 or 270, we also need to exchange width and height
                int tempWidth = mCaptureWidth;
                int tempHeight = mCaptureHeight;
                // A frame oriented at 90 or 270 degrees reports swapped sizes: a 1280x720 capture
                // is passed on as 720 wide and 1280 high.
                if (mFrameOrientation == 90 || mFrameOrientation == 270) {
                    tempWidth = mCaptureHeight;
                    tempHeight = mCaptureWidth;
                }
                // A positive custom rotation from init is passed on; otherwise rotation 0 is
                // passed and only the matrix rotation applies. The format argument is always NV21
                // on this path.
                if (0 < mCustomRotation) {
                    mVideoSourceTextureListener.onVideoFrame(oesTextureId, timestampNs, mCameraId, mCustomRotation, tempWidth, tempHeight, ImageFormat.NV21, finalMatrix);
                } else {
                    mVideoSourceTextureListener.onVideoFrame(oesTextureId, timestampNs, mCameraId , 0 , tempWidth, tempHeight, ImageFormat.NV21, finalMatrix);
                }
            }
            // The frame is handed back to the helper whether or not a listener consumed it, so the
            // helper can deliver the next one.
            if (mSurfaceTextureHelper != null) {
                mSurfaceTextureHelper.returnTextureFrame();
            }

            // Time and count of delivered texture frames.
            mLastCaptureTime = System.currentTimeMillis();
            mLastFpsCounter++;
        }
    };

    /**
     * createCaptureSession is given a null handler, so these callbacks use the looper of the
     * thread that called it; when called from onOpened, that is the camera2 thread.
     */
    private CameraCaptureSession.StateCallback mCaptureStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            AlivcLog.i(TAG, "CameraCaptureSession onConfigured");
            // The camera is already closed
            synchronized (mLock) {
                // A null device means closeCamera or onError ran before configuration finished, so
                // the session is not kept.
                if (null == mCameraDevice) {
                    AlivcLog.e(TAG, "mCameraDevice null");
                    return;
                }

                if (!mCameraEnabled) {
                    AlivcLog.e(TAG, "onConfigured camera not enabled");
                    if (mCameraDevice != null) {
                        mCameraDevice.close();
                        mCameraDevice = null;
                    }
                    return;
                }

                // When the state is the preview display is started
                mCaptureSession = cameraCaptureSession;

                /*
                 * The default operation mode
                 */
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                // Continuous video autofocus is the default; setAutoFocus(true) or a focus point
                // later switches to single-shot AUTO mode.
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);

                // Face detection and flash are reapplied from the stored flags, because each new
                // session starts with a fresh builder from startCaptureSession.
                if (mAutoFocusFaceModeEnabled) {
                    mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
                } else {
                    mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
                }
                
                if (mFlashSupported) {
                    if (mFlashOn) {
                        mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    } else {
                        mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    }
                }

                // Orientation depends on mSensorOrientation, which is only known after
                // getCameraCharacteristics, so it is computed here; updateCaptureRequest then
                // starts the repeating preview.
                updateFrameOrientation();
                updateCaptureRequest();
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            // Nothing is retried: the camera stays open without a session, and the setters keep
            // returning -1 until it is reopened.
            AlivcLog.e(TAG, "CameraCaptureSession onConfigureFailed");
        }
    };

    /**
     * All setup happens in init; the constructor sets nothing.
     */
    protected AliVideoCaptureCamera2() {

    }

    /**
     * Stores the capture settings and prepares the manager, camera ids and handler thread without
     * opening a camera. Returns 0 on success, or -1 when no CameraManager or no camera with a
     * known facing is found. A null context falls back to the application context kept by
     * ContextUtils.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int init(int cameraId, int width, int height, int targetFps, int rotationMode, int outputRotation, boolean surfaceCBMode, boolean focusBySensor, Context context, SurfaceTextureHelper surfaceTextureHelper) {
        AlivcLog.i(TAG, "init cameraId:" + cameraId + ", width: " + width + ", height:" + height + ", fps:" + targetFps + ", rotationMode:" + rotationMode + ", customRotation:" + outputRotation + ", surfaceCBMode: " + surfaceCBMode + ", focusBySensor:" + focusBySensor);
        mContext = (context != null) ? context.getApplicationContext() : null;
        if (null == mContext) {
            mContext = ContextUtils.getApplicationContext();
            Log.d(TAG, "init context is null, use util save context : " + mContext);
        }
        super.init(cameraId, width, height, targetFps, rotationMode, outputRotation, surfaceCBMode, focusBySensor, mContext, surfaceTextureHelper);
        mCameraId = cameraId;

        // The size is normalized to landscape, longer side first: a request of 720x1280 is stored
        // as width 1280 and height 720.
        if (width > height) {
            mCaptureWidth = width;
            mCaptureHeight = height;
        } else {
            mCaptureWidth = height;
            mCaptureHeight = width;
        }
        mTargetFps = targetFps;
        mCustomRotation = outputRotation;
        mUIOrientation = rotationMode;
        mSurfaceCbMode = surfaceCBMode;
        // The helper is kept only in surface-callback mode; otherwise frames come from the
        // ImageReader or from the caller's texture id.
        if (surfaceTextureHelper != null && mSurfaceCbMode) {
            mSurfaceTextureHelper = surfaceTextureHelper;
        }

        mCameraManager = (CameraManager)mContext.getSystemService(Context.CAMERA_SERVICE);
        // init stores an application context, so the lifecycle hook is normally registered here
        // and removed again in destroy.
        if (mContext instanceof Application) {
            ((Application)mContext).registerActivityLifecycleCallbacks(mActivityCallbacks);
        }
        // Get and check the CameraManager
        if (null == mCameraManager) {
            AlivcLog.i(TAG, "init fail, get CameraManager fail");
            return -1;
        }

        // Read the camera list
        readCameraIds();
        // getCameraNums counts only the ids found by readCameraIds, so a device whose cameras all
        // lack a facing value fails here. The handler thread is started only after both checks, so
        // the -1 returns leave mHandler null.
        if (getCameraNums() <= 0) {
            AlivcLog.i(TAG, "init fail, no camera found");
            return -1;
        }

        mHandlerThread = new HandlerThread("camera2 thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        return 0;
    }

    /**
     * Records the texture id in surface-callback mode and opens the camera. The return value is
     * openCamera's, which reports only whether the asynchronous open request was accepted.
     */
    @Override
    public int start(int surfaceId) {
        AlivcLog.i(TAG, "start surfaceId:" + surfaceId);
        super.start(surfaceId);
        if (mSurfaceCbMode && surfaceId >= 0) {
            mSurfaceTextureId = surfaceId;
        }
        return openCamera();
    }

    /**
     * Closes the camera but keeps the handler thread and the lifecycle hook, so start may be
     * called again.
     */
    @Override
    public int stop() {
        AlivcLog.i(TAG, "stop");
        super.stop();
        closeCamera();
        return 0;
    }

    /**
     * Only flags the pause; the camera keeps running until resume closes and reopens it.
     */
    @Override
    void pause(boolean mute) {
        AlivcLog.i(TAG, "pause");
        mPause = true;
    }

    @Override
    void resume() {
        AlivcLog.i(TAG, "resume");
        if (!mPause) {
            return;
        }

        // The camera is closed and reopened to rebuild the session; the flag is cleared only after
        // openCamera returns.
        closeCamera();
        openCamera();
        mPause = false;
    }

    /**
     * Releases everything init set up; quitSafely lets camera messages already queued finish
     * before the thread stops.
     */
    @Override
    public void destroy() {
        AlivcLog.i(TAG, "destroy");
        if (mContext instanceof Application) {
            ((Application)mContext).unregisterActivityLifecycleCallbacks(mActivityCallbacks);
        }
        closeCamera();
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        mHandler = null;
    }

    /**
     * Toggles between the back (0) and front (1) facing index and reopens; with one camera it
     * returns 0 without doing anything. Any other index is left unchanged and simply reopened.
     */
    @Override
    public int switchCamera() {
        if (getCameraNums() == 1) {
            AlivcLog.e(TAG,"switchCamera cancel, because only 1 camera");
            return 0;
        }

        AlivcLog.i(TAG, "switchCamera from " + mCameraId);
        closeCamera();
        if (mCameraId == 0) {
            mCameraId = 1;
        } else if (mCameraId == 1) {
            mCameraId = 0;
        }

        AlivcLog.i(TAG, "switchCamera to " + mCameraId);
        return openCamera();
    }

    /**
     * Only the frame orientation used for delivered frames is recomputed; the capture request
     * itself is not resent.
     */
    @Override
    public int setOrientation(int orientation) {
        AlivcLog.i(TAG, "setOrientation:" + orientation);
        mUIOrientation = orientation;
        updateFrameOrientation();
        return 0;
    }

    /**
     * enable selects single-shot AUTO mode, which focuses only when triggered, and disable returns
     * to continuous video focus. The change reaches the camera through updateCaptureRequest, so it
     * returns -1 before the session is configured.
     */
    @Override
    public int setAutoFocus(boolean enable) {
        AlivcLog.i(TAG, "setAutoFocus:" + enable);
        if(mPreviewRequestBuilder == null) {
            Log.e(TAG, "setAutoFocus fail, capture request not created");
            return -1;
        }
        if (enable) {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        } else {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        }
        return updateCaptureRequest();
    }

    @Override
    public boolean isSupportFocusPoint() {
        return (mMaxRegionsAF > 0);
    }

    /**
     * Maps a tap given as fractions of the view into fractions of the sensor frame, for the
     * current facing and UI orientation, before zoomRect2OriginRect turns it into sensor pixels.
     * For example, on the back camera with UI orientation 0, (0.2, 0.3) becomes (0.3, 0.8).
     */
    private PointF adjustPoint(float x, float y) {
        PointF  p = new PointF(x, y);

        if (mCameraId == 1) {
            // E.g: (x=0.2, y=0.3)
            if (mUIOrientation == 90) {
                p.x = (1 - x);  // 0.8
                p.y = y;
            } else if (mUIOrientation == 270) {
                p.x = x;        // 0.2
                p.y = (1 - y);  // 0.7
            } else if (mUIOrientation == 180) {
                // The front camera at 180 swaps the axes without inverting them: (0.2, 0.3)
                // becomes (0.3, 0.2).
                p.x = y;
                p.y = x;
            } else {
                p.x = 1 - y;
                p.y = 1 - x;
            }
        } else {
            // The back camera at 90 keeps the point as given.
            if (mUIOrientation == 90) {
                p.x = x;
                p.y = y;
            } else if (mUIOrientation == 270) {
                p.x = 1 - x;
                p.y = 1 - y;
            } else if (mUIOrientation == 180) {
                p.x = 1 - y;
                p.y = x;
            } else {
                p.x = y;
                p.y = 1 - x;
            }
        }

        return p;
    }

    /**
     * Needs AF region support, a request builder and a known crop region, which exist only once a
     * camera has opened. The tap is mapped through adjustPoint and then into the current crop, so
     * focus follows the zoomed view.
     */
    @Override
    public int setFocusPoint(float x, float y) {
        if (mMaxRegionsAF == 0) {
            AlivcLog.i(TAG,"setFocusPoint fail, not support focus point");
            return -1;
        }
        if (mPreviewRequestBuilder == null) {
            Log.e(TAG, "setFocusPoint fail, capture request not created");
            return -1;
        }
        if (mCurrentZoomRegion == null) {
            Log.e(TAG, "setFocusPoint fail, no zoom Region");
            return -1;
        }

        PointF p = adjustPoint(x, y);

        Rect newRegion = zoomRect2OriginRect(mCurrentZoomRegion, p.x, p.y);
        return setFocusPoint(newRegion);
    }

    @Override
    public boolean isSupportExposurePoint() {
        return (mMaxRegionsAE > 0);
    }

    /**
     * Builds one metering rectangle of weight 1 around the mapped tap and sends it as the AE
     * region. Unlike focus, no trigger is sent; the auto-exposure loop picks the region up from
     * the repeating request.
     */
    @Override
    public int setExposurePoint(float x, float y) {
        if (mMaxRegionsAE == 0) {
            AlivcLog.i(TAG, "setExposurePoint fail, not support exposure point");
            return -1;
        }

        if (mPreviewRequestBuilder == null) {
            Log.e(TAG, "setExposurePoint fail, capture request not created");
            return -1;
        }

        if (mCurrentZoomRegion == null) {
            Log.e(TAG, "setExposurePoint fail, no zoom Region");
            return -1;
        }

        PointF     p = adjustPoint(x, y);
        Rect newRegion;

        newRegion = zoomRect2OriginRect(mCurrentZoomRegion, p.x, p.y);

        MeteringRectangle rc = new MeteringRectangle(newRegion, 1);
        MeteringRectangle[] array = {rc};

        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, array);
        int ret = updateCaptureRequest();
        if (ret < 0) {
            AlivcLog.e(TAG, "setExposurePoint:(" + x + "x" + y + ") fail, rect:" + rc);
        } else {
            AlivcLog.i(TAG, "setExposurePoint:(" + x + "x" + y + ") ok, rect:" + rc);
        }
        return ret;
    }

    /**
     * Requires a face count above zero and continuous video autofocus, both read from the open
     * camera, so it is false while the camera is closed.
     */
    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {
        return (mMaxDetectedFaceNum > 0) && mAutoFocusSupported;
    }

    @Override
    public int setCameraAutoFocusFaceModeEnabled(boolean enable) {
        AlivcLog.i(TAG, "setCameraAutoFocusFaceModeEnabled:" + enable);
        // The flag is stored before the checks, so even a call that returns -1 takes effect in
        // onConfigured of the next session.
        mAutoFocusFaceModeEnabled = enable;

        if (mPreviewRequestBuilder == null) {
            Log.e(TAG, "setCameraAutoFocusFaceModeEnabled fail, capture request not created");
            return -1;
        }

        if (!isCameraAutoFocusFaceModeSupported()) {
            Log.e(TAG, "setCameraAutoFocusFaceModeEnabled fail, not support");
            return -1;
        }

        int ret;
        if (enable) {
            mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
            ret = updateCaptureRequest();
        } else {
            mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
            // Turning face mode off also leaves AF in single-shot AUTO mode; setAutoFocus(true)
            // sends the updated request, including the face-detect change.
            ret = setAutoFocus(true);
        }

        if (ret < 0) {
            AlivcLog.e(TAG,"setCameraAutoFocusFaceModeEnabled:(" + enable + ") fail");
        } else {
            AlivcLog.i(TAG,"setCameraAutoFocusFaceModeEnabled:(" + enable + ") ok");
        }
        return ret;
    }

    @Override
    public float getMaxZoom() {
        // Before a camera opens the active array is unknown, and 1 is reported, meaning no zoom.
        if (mZoomActiveArraySize == null) {
            return 1;
        }
        return (mMaxZoom);
    }

    /**
     * Zooms digitally by cropping a centered rectangle of the active array, with the factor
     * clamped to 1..mMaxZoom. For an active array of 4000x3000 and a factor of 2, the crop is
     * 2000x1500 at left 1000, top 750. The crop the camera reports is read back into
     * mCurrentZoomRegion by the capture results.
     */
    @Override
    public int setZoom(float zoomFactor) {
        if (mPreviewRequestBuilder == null) {
            Log.e(TAG, "setZoom fail, capture request not created");
            return -1;
        }

        if (mMaxZoom <= 1 || mZoomActiveArraySize == null) {
            Log.e(TAG, "setZoom fail, not support zoom");
            return -1;
        }

        if (zoomFactor < 1.0f) {
            zoomFactor = 1.0f;
        }

        if (zoomFactor > mMaxZoom) {
            zoomFactor = mMaxZoom;
        }

        int newWidth;
        int newHeight;
        int left;
        int top;
        Rect rect;

        newWidth = (int) ((float) mZoomActiveArraySize.width() / zoomFactor);
        newHeight = (int) ((float) mZoomActiveArraySize.height() / zoomFactor);
        left = (mZoomActiveArraySize.width() - newWidth) / 2;
        top = (mZoomActiveArraySize.height() - newHeight) / 2;

        rect = new Rect(left, top, left + newWidth, top + newHeight);
        mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);

        int ret = updateCaptureRequest();

        if (ret < 0) {
            AlivcLog.e(TAG, "setZoom fail, zoom:" + zoomFactor + ", crop:" + rect);
        } else {
            AlivcLog.i(TAG, "setZoom ok, zoom:" + zoomFactor + ", crop:" + rect);
        }

        return ret;
    }

    @Override
    public float getCurrentZoom() {
        // Returns 0, not 1, when nothing is known yet; otherwise it returns the ratio of widths,
        // for example 4000 / 2000 = 2.
        if ((mCurrentZoomRegion == null) || (mZoomActiveArraySize  == null)) {
            return 0;
        }
        return (float) mZoomActiveArraySize.width() / (float)mCurrentZoomRegion.width();
    }

    @Override
    public int getCameraId() {
        return mCameraId;
    }

    /**
     * Sets AE exposure compensation in the camera's own steps, clamped into mExposureRange: with a
     * range of -12..12, a request of 20 becomes 12.
     */
    @Override
    public int setExposure(int value) {
        if (!mExposureSupported) {
            AlivcLog.i(TAG,"setExposure fail, not support");
            return -1;
        }

        if (mPreviewRequestBuilder == null) {
            Log.e(TAG, "setExposure fail, capture request not created");
            return -1;
        }

        if (value < mExposureRange.getLower()) {
            value = mExposureRange.getLower();
        } else if (value > mExposureRange.getUpper()) {
            value = mExposureRange.getUpper();
        }

        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                value);
        int ret = updateCaptureRequest();

        if (ret < 0) {
            AlivcLog.e(TAG, "setExposure fail, exposure:" + value);
        } else {
            AlivcLog.i(TAG, "setExposure ok, exposure:" + value);
        }
        return ret;
    }

    /**
     * Reports the compensation last seen in a capture result, or 0 before any result.
     */
    @Override
    public int getCurrentExposure() {
        if (mCurrentExposure == null) {
            return 0;
        }
        return (mCurrentExposure);
    }

    @Override
    public int setTorch(boolean enable) {
        AlivcLog.i(TAG, "setTorch:" + enable);
        // The flag is stored first, so a torch request made before the session exists is applied
        // by onConfigured. Flash is only reported as supported for the back camera.
        mFlashOn = enable;
        if (!mFlashSupported) {
            Log.e(TAG, "setTorch fail, flash not support");
            return -1;
        }

        if(mPreviewRequestBuilder == null) {
            Log.e(TAG, "setTorch fail, capture request not created");
            return -1;
        }
        if (mFlashOn) {
            mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
        return updateCaptureRequest();
    }

    @Override
    public boolean isSupportAutoFocus() {
        return mAutoFocusSupported;
    }

    @Override
    public boolean isSupportFlash() {
        return mFlashSupported;
    }

    @Override
    public boolean isPreviewRunning() {
        return mPreviewRunning;
    }

    @Override
    public void setVideoSourceListener(VideoSourceListener videoCaptureListener) {
        this.mVideoSourceListener = videoCaptureListener;
    }

    @Override
    public void setVideoSourceTextureListener(VideoSourceTextureListener videoSourceTextureListener) {
        this.mVideoSourceTextureListener = videoSourceTextureListener;
    }

    /**
     * Both sensor-change callbacks lead to cameraAutoFocus.
     */
    @Override
    void onMagneticChanged() {
        Log.d(TAG, "onMagneticChanged");
        cameraAutoFocus();
    }

    @Override
    void onAccelerometerChanged() {
        Log.d(TAG, "onAccelerometerChanged");
        cameraAutoFocus();
    }

    /**
     * Only meaningful in own-texture mode, where mSurfaceTexture exists; otherwise it returns -1.
     * SurfaceTexture requires this call on the thread whose GL context owns the texture.
     */
    @Override
    int updateTexImage() {
        if (mSurfaceTexture == null) {
            return -1;
        }
        mSurfaceTexture.updateTexImage();
        return 0;
    }

    /**
     * Copies the transform of the latest image latched by updateTexImage; without a texture, the
     * array is left untouched.
     */
    @Override
    void getTransformMatrix(float[] mtx) {
        if (mSurfaceTexture == null) {
            AlivcLog.i("AliVideoCaptureCamera2", "getTransformMatrix return null !");
            return;
        }
        mSurfaceTexture.getTransformMatrix(mtx);
    }

    /******************************************************************
     *                          Instance Methods                      *
     ******************************************************************/

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private int openCamera() {
        // Requests the device for mCameraId, falling back to whichever facing exists, and returns
        // 0 once the request is accepted. The device itself arrives later in mCameraDeviceCallback
        // on the camera2 thread, which builds the session. A second call while enabled returns 0
        // without doing anything.
        AlivcLog.i(TAG, "openCamera " + mCameraId);

        synchronized (mLock) {
            if (mCameraEnabled) {
                AlivcLog.i(TAG, "camera aliready opened");
                return 0;
            }

            mCameraDisConnected = false;
            String cameraIdToOpen = "";
            long startAt = System.currentTimeMillis();
            int ret = -1;
            try {
                // choose the camera id to open
                do {
                    // When the requested facing is missing, mCameraId is rewritten to the facing
                    // actually opened, so getCameraId and the mirroring logic match the real
                    // camera.
                    cameraIdToOpen = getCameraId(mCameraId);
                    if (cameraIdToOpen == null) {
                        if (mBackCameraId != null) {
                            AlivcLog.w(TAG, "openCamera: only back camera can be used");
                            mCameraId = 0;
                            cameraIdToOpen  = mBackCameraId;
                        } else if (mFrontCameraId != null) {
                            AlivcLog.w(TAG, "openCamera: only front camera can be used");
                            mCameraId = 1;
                            cameraIdToOpen = mFrontCameraId;
                        } else {
                            AlivcLog.e(TAG, "openCamera: no valid camera");
                            return -1;
                        }
                    }
                } while (false);

                // retrieve the characteristics of the camera
                mCharacteristics = mCameraManager.getCameraCharacteristics(cameraIdToOpen);

                // open camera
                mCameraManager.openCamera(cameraIdToOpen, mCameraDeviceCallback, mHandler);

                // mCharacteristics is already set at this point, before onOpened, which relies on
                // it. Any exception leaves ret at -1 and mCameraEnabled false.
                ret = 0;
            } catch (CameraAccessException cae) {
                AlivcLog.e(TAG,"openCamera: got exception: " + cae.toString());
            } catch (Exception e) {
                AlivcLog.e(TAG,"openCamera: got exception: " + e.toString());
            }

            int costMs = (int)(System.currentTimeMillis() - startAt);
            mCameraEnabled = (ret == 0);

            if (ret < 0) {
                AlivcLog.e(TAG, "openCamera (" + mCameraId + "," + cameraIdToOpen + ") failed, cost:" + costMs);
            } else {
                AlivcLog.i(TAG, "openCamera (" + mCameraId + "," + cameraIdToOpen + ") success, cost:" + costMs);
            }
            return ret;
        }
    }

    /**
     * Maps facing index 0 to the back id and 1 to the front id; any other index, or a missing
     * camera, gives null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private String getCameraId(int facing) {
        String id = null;

        if (facing == 0) {
            if (mBackCameraId != null) {
                id = mBackCameraId;
            }
        } else if (facing == 1) {
            if (mFrontCameraId != null) {
                id = mFrontCameraId;
            }
        }

        return id;
    }

    /**
     * Focuses once on a sensor rectangle: the AF region and AUTO mode go into the repeating
     * request with an idle trigger, then triggerAutoFocusOnce sends a single START capture.
     * Returns 0 without doing anything when continuous AF is unavailable. Used both for taps and
     * for detected faces.
     */
    private int setFocusPoint(@NonNull Rect rect) {
        if(mPreviewRequestBuilder == null) {
            return -1;
        }
        if (!mAutoFocusSupported) {
            Log.d(TAG,"setFocusPoint cancel, not support focus");
            return 0;
        }
        MeteringRectangle   rc = new MeteringRectangle(rect, 1);
        MeteringRectangle[] array = {rc};

        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, array);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        int ret = updateCaptureRequest();
        if (ret >= 0) {
            ret = triggerAutoFocusOnce();
        }

        if (ret < 0) {
            AlivcLog.e(TAG, "setFocusPoint fail, rect:" + rect);
        } else {
            AlivcLog.i(TAG, "setFocusPoint ok, rect:" + rect);
        }

        // Updated even when sending failed, so face-driven refocus is held off for the next 5000
        // ms either way.
        mLastFocusTime = System.currentTimeMillis();
        return ret;
    }

    /**
     * Sends one capture with the AF trigger set to START. The trigger is reset to IDLE in finally,
     * so later repeating requests built from the shared builder do not restart focus on every
     * frame.
     */
    private int triggerAutoFocusOnce() {
        synchronized (mLock) {
            if (null == mCaptureSession || null == mPreviewRequestBuilder) {
                return -1;
            }
            try {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                mCaptureSession.capture(mPreviewRequestBuilder.build(), null, mHandler);
                return 0;
            } catch (CameraAccessException e) {
                AlivcLog.e(TAG, "af trigger capture fail: " + e.toString());
                return -1;
            } finally {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            }
        }
    }

    /**
     * Called on sensor changes. It marks focusing as in progress and does nothing further in
     * continuous video mode, where the camera refocuses by itself; otherwise it switches to AUTO
     * mode with a START trigger in the repeating request.
     */
    private void cameraAutoFocus() {
        if (mPreviewRequestBuilder == null) {
            return;
        }

        mAutoFocusing = true;
        if (mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
            // 连续模式驱动自动对焦
            return;
        }

        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_AUTO);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_START);
        updateCaptureRequest();
    }

    /**
     * Copies the open camera's capabilities into fields; called from onOpened before
     * startCaptureSession.
     */
    private void getCameraCharacteristics() {
        mSensorOrientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        AlivcLog.i(TAG, "SENSOR_ORIENTATION:" + mSensorOrientation);
        do {
            List<Range<Integer>> fpsList = Arrays.asList(mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES));
            // A negative target fps or an empty list leaves the AE fps range unset, so the camera
            // keeps its template default.
            if (mTargetFps < 0 || fpsList.size() == 0) {
                mAeFpsRange = null;
                AlivcLog.i(TAG, "target fps=" + mTargetFps + ", fps range size=" + fpsList.size() + ", " +
                        "don't set fps");
                break;
            }
            if (fpsList != null && fpsList.size() > 0) {
                for (Range<Integer> range : fpsList) {
                    AlivcLog.i(TAG, "supported fps: " + range);
                }

                // ranges above 1000 are scaled by 1000
                int times = fpsList.get(0).getUpper() > 1000 ? 1000 : 1;
                // Picks the range whose bounds sit closest to the target, scoring each as |lower -
                // target| + |upper - target|, with the target scaled by 1000 when the first
                // range's upper bound exceeds 1000. For a target of 15 and ranges [15,15], [7,30],
                // [30,30], the scores are 0, 23 and 30, so [15,15] wins; ties keep the earlier
                // range.
                Range<Integer> fpsRange = fpsList.get(0);
                int currentDiff = Math.abs(fpsRange.getLower() - mTargetFps * times) + Math.abs(fpsRange.getUpper() - mTargetFps * times);
                for (int i = 1; i < fpsList.size(); i++) {
                    Range<Integer> tmpRange = fpsList.get(i);
                    int tmpDiff = Math.abs(tmpRange.getLower() - mTargetFps * times) + Math.abs(tmpRange.getUpper() - mTargetFps * times);
                    if (tmpDiff < currentDiff) {
                        fpsRange = tmpRange;
                        currentDiff = tmpDiff;
                    }
                }

                mAeFpsRange = fpsRange;
                AlivcLog.i(TAG, "fps set to " + String.valueOf(mAeFpsRange.getLower()) + "-" + String.valueOf(mAeFpsRange.getUpper()));
            } else {
                mAeFpsRange = null;
                AlivcLog.i(TAG, "not support set fps");
            }
        } while(false);

        // check if support flash
        if(mCameraId == 0) {
            // Flash counts only for facing index 0; a missing key reads as unsupported.
            Boolean available = mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            mFlashSupported = (available == null) ? false : available;
        }
        else
        mFlashSupported = false;
        Log.d(TAG, "FLASH_INFO_AVAILABLE: " + mFlashSupported);

        // Check if the support range is correct
        mExposureRange = mCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        Log.d(TAG, "CONTROL_AE_COMPENSATION_RANGE: " + mExposureRange);
        // A zero-width compensation range counts as no exposure control.
        if ((mExposureRange != null) && (mExposureRange.getLower() < mExposureRange.getUpper())) {
            mExposureSupported = true;
        } else {
            mExposureSupported = false;
        }

        // Check if you support auto focus
        mAutoFocusSupported = false;
        // Autofocus is reported only when continuous video mode is available, which is the mode
        // onConfigured sets by default.
        int[] modes = mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (modes != null) {
            for (int mode : modes) {
                if (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                    mAutoFocusSupported = true;
                    break;
                }
            }
        }
        Log.d(TAG, "support auto focus: " + mAutoFocusSupported);

        mMaxRegionsAF = mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        Log.d(TAG, "CONTROL_MAX_REGIONS_AF: " + mMaxRegionsAF);

        // A missing face count means face mode is unsupported.
        Integer maxNumDetctedFace = mCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
        Log.d(TAG, "STATISTICS_INFO_MAX_FACE_COUNT: " + maxNumDetctedFace);
        if (maxNumDetctedFace == null) {
            mMaxDetectedFaceNum = 0;
        } else {
            mMaxDetectedFaceNum = maxNumDetctedFace;
        }

        mMaxRegionsAE = mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        Log.d(TAG, "CONTROL_MAX_REGIONS_AE: " + mMaxRegionsAE);

        // Without a max zoom value the camera is treated as unable to zoom, and setZoom refuses to
        // act while the maximum is 1 or lower.
        Float maxZoom = mCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        Log.d(TAG, "SCALER_AVAILABLE_MAX_DIGITAL_ZOOM: " + maxZoom);
        if (maxZoom != null) {
            mMaxZoom = maxZoom;
        } else {
            mMaxZoom = 1;
        }

        mZoomActiveArraySize = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // The crop starts as the whole active array, so focus and exposure taps map correctly
        // before the first capture result reports a crop.
        mCurrentZoomRegion = mZoomActiveArraySize;
        Log.d(TAG, "SENSOR_INFO_ACTIVE_ARRAY_SIZE: " + mZoomActiveArraySize);
    }

    /**
     * Chooses the output size, creates the preview request builder and one output surface, then
     * asks for a capture session whose result arrives in mCaptureStateCallback. The surface
     * depends on the mode: an ImageReader when there is neither a helper nor a texture id, a
     * SurfaceTexture on the caller's texture id, or the helper's SurfaceTexture.
     */
    private void startCaptureSession() {
        Size captureSize = chooseOptimalSize();
        Log.d(TAG, "startCaptureSession capture size: " + captureSize.toString());

        try {
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // mAeFpsRange is null when no range was chosen, and then the template default stays.
            if (null != mAeFpsRange) {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mAeFpsRange);
            }

            List<Surface> surfaceList = new ArrayList<Surface>();
            if (mSurfaceTextureHelper == null && mSurfaceTextureId < 0) {
                if (mImageReader == null) {
                    // YUV_420_888 buffers at the chosen size, with at most two images held at
                    // once; the reader and its listener survive until closeCamera.
                    mImageReader = ImageReader.newInstance(captureSize.getWidth(), captureSize.getHeight(), ImageFormat.YUV_420_888, 2);
                    mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                        @Override
                        public void onImageAvailable(ImageReader imageReader) {
                            // Runs on the camera2 thread under mLock, so it cannot overlap
                            // closeCamera. Frames that arrive after the camera was disabled
                            // release the device and the reader instead.
                            synchronized (mLock) {
                                if (imageReader == null) {
                                    AlivcLog.e(TAG,"onImageAvailable reader is null");
                                    return;
                                }

                                if (!mCameraEnabled) {
                                    AlivcLog.i(TAG,"onImageAvailable camera not enabled");
                                    if (mCameraDevice != null) {
                                        mCameraDevice.close();
                                        mCameraDevice = null;
                                    }

                                    if (mImageReader != null) {
                                        mImageReader.close();
                                        mImageReader = null;
                                    }
                                    return;
                                }

                                if (!mFistFrameCaptured) {
                                    AlivcLog.i(TAG, "first buffer frame arrived width " + mCaptureWidth + " height " + mCaptureHeight);
                                    mFistFrameCaptured = true;
                                }
                                mLastTime = System.currentTimeMillis();
                                // acquireNextImage returns null when no image is queued, and then
                                // nothing is delivered.
                                Image image = imageReader.acquireNextImage();
                                if (image != null && image.getFormat() == ImageFormat.YUV_420_888) {
                                    Image.Plane yPlane = image.getPlanes()[0];
                                    Image.Plane uPlane = image.getPlanes()[1];
                                    Image.Plane vPlane = image.getPlanes()[2];

                                    // Fast path for tightly packed planes: luma rows exactly width
                                    // bytes long, and both chroma planes half width with no
                                    // interleaving.
                                    boolean isSupportNV21 = (yPlane.getRowStride() == image.getWidth() && yPlane.getPixelStride() == 1 &&
                                            uPlane.getRowStride() == image.getWidth()/2 && uPlane.getPixelStride() == 1 &&
                                            vPlane.getRowStride() == image.getWidth()/2 && vPlane.getPixelStride() == 1);
                                    if (isSupportNV21) {
                                        // Copies Y, U and V one after another. For 640x480, that
                                        // is 307200 luma bytes, with U at offset 307200 and V at
                                        // offset 384000, each 76800 bytes, in a 460800-byte array.
                                        byte[] temp = new byte[image.getWidth() * image.getHeight() * 3 / 2];
                                        yPlane.getBuffer().get(temp, 0, image.getWidth() * image.getHeight());
                                        uPlane.getBuffer().get(temp, image.getWidth() * image.getHeight(), image.getWidth() * image.getHeight() / 4);
                                        vPlane.getBuffer().get(temp, image.getWidth() * image.getHeight() * 5 / 4, image.getWidth() * image.getHeight() / 4);

                                        // A positive custom rotation overrides the computed frame
                                        // orientation for the listener.
                                        if (0 < mCustomRotation) {
                                            mVideoSourceListener.onVideoFrame(temp, image.getTimestamp(), mCameraId, mCustomRotation, image.getWidth(), image.getHeight(), ImageFormat.YUV_420_888);
                                        } else {
                                            mVideoSourceListener.onVideoFrame(temp, image.getTimestamp(), mCameraId, mFrameOrientation, image.getWidth(), image.getHeight(), ImageFormat.YUV_420_888);
                                        }

                                    } else {
                                        //Do the different NV12, NV21, I420 conversions in image.getPlanes()
                                        byte[] NV21 = generateNV21Data(image);
                                        // Other layouts are repacked by generateNV21Data; a null
                                        // result from a failed read drops the frame.
                                        if (NV21 != null) {
                                            if (0 < mCustomRotation) {
                                                mVideoSourceListener.onVideoFrame(NV21, image.getTimestamp(), mCameraId, mCustomRotation, image.getWidth(), image.getHeight(),ImageFormat.NV21);
                                            } else {
                                                mVideoSourceListener.onVideoFrame(NV21, image.getTimestamp(), mCameraId, mFrameOrientation, image.getWidth(), image.getHeight(),ImageFormat.NV21);
                                            }
                                        }
                                    }
                                    // Closing the image returns its buffer to the reader, which
                                    // holds at most two.
                                    image.close();
                                }
                            }
                        }
                    }, mHandler);
                }

                surfaceList.add(mImageReader.getSurface());
                mPreviewRequestBuilder.addTarget(mImageReader.getSurface());
            } else {
                // In texture modes, the chosen output size becomes the reported capture size,
                // replacing what init stored.
                mCaptureWidth = captureSize.getWidth();
                mCaptureHeight = captureSize.getHeight();
                // The caller's texture: any SurfaceTexture from an earlier session is released,
                // and a new one is built on the texture id, with onFrameAvailable forwarding its
                // frames.
                if (mSurfaceTextureId >=  0) {
                    if (mSurfaceTexture != null) {
                        mSurfaceTexture.release();
                        mSurfaceTexture = null;
                    }
                    mSurfaceTexture = new SurfaceTexture(mSurfaceTextureId);
                    mSurfaceTexture.setDefaultBufferSize(mCaptureWidth, mCaptureHeight);
                    Surface surface = new Surface(mSurfaceTexture);
                    mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
                    surfaceList.add(surface);
                    mPreviewRequestBuilder.addTarget(surface);
                } else {
                    // Helper mode: the helper's own SurfaceTexture is sized and wrapped, and
                    // listening is restarted so frames go to mOnTextureFrameAvailableListener.
                    SurfaceTexture surfaceTexture = mSurfaceTextureHelper.getSurfaceTexture();
                    surfaceTexture.setDefaultBufferSize(mCaptureWidth, mCaptureHeight);
                    Surface surface = new Surface(surfaceTexture);
                    surfaceList.add(surface);
                    mSurfaceTextureHelper.stopListening();
                    mSurfaceTextureHelper.startListening(mOnTextureFrameAvailableListener);
                    mPreviewRequestBuilder.addTarget(surface);
                }
            }

            // No handler is given, so session state callbacks use the looper of the calling
            // thread, which is the camera2 thread when called from onOpened. An access failure is
            // only logged, leaving no session.
            mCameraDevice.createCaptureSession(surfaceList, mCaptureStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to start camera session");
        }
    }

    /**
     * Computes the rotation attached to delivered frames from the sensor orientation and the UI
     * orientation. Front camera: (sensor + UI) mod 360, mirrored to (360 - value) mod 360 in
     * surface-callback mode. Back camera: (sensor - UI + 360) mod 360.
     */
    private void updateFrameOrientation() {
        if (mCameraId == 1) {
            mFrameOrientation = (mSensorOrientation + mUIOrientation) % 360;

            if (mSurfaceCbMode) {
                mFrameOrientation = (360 - mFrameOrientation) % 360;
            }

            // fall back to fixed orientations for unexpected combinations
            if (mUIOrientation == 0 && mFrameOrientation == 0) {
                mFrameOrientation = 270;
            } else if (mUIOrientation != 0 && (mFrameOrientation == 0 || mFrameOrientation != 180)) {
                mFrameOrientation = 0;
            }
        } else {
            // Example: a back sensor mounted at 90 with UI orientation 0 gives 90.
            mFrameOrientation = (mSensorOrientation - mUIOrientation + 360) % 360;
            if (mUIOrientation == 0 && mFrameOrientation == 0) {
                mFrameOrientation = 90;
            } else if (mUIOrientation != 0 && (mFrameOrientation == 0 || mFrameOrientation != 180)) {
                mFrameOrientation = 0;
            }
        }
        Log.d(TAG, "updateFrameOrientation: " + mFrameOrientation);
    }

    /**
     * Returns the capture size for the session: the exact requested size when it is listed for
     * YUV_420_888; otherwise the smallest listed size whose area is at least the requested area;
     * otherwise the first listed size. A zero width or height yields 0x0.
     */
    private Size chooseOptimalSize() {
        if (mCaptureWidth == 0 || mCaptureHeight == 0) {
            return new Size(0, 0);
        }
        if (mCaptureWidth < mCaptureHeight) {
            mCaptureWidth = mCaptureHeight;
        }

        // Reads the stream map of the open camera, so mCharacteristics must already be set, which
        // openCamera does before opening.
        StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        // If there is no valid output size, set to the specified size
        if (sizes == null || sizes.length == 0) {
            return new Size(mCaptureWidth, mCaptureHeight);
        }

        for (Size size : sizes) {
            Log.d(TAG, "supported frame size:" + size);
            if (size.getWidth() == mCaptureWidth &&  size.getHeight() == mCaptureHeight) {
                return size;
            }
        }

        // For a request of 1280x720 (921600 pixels) and sizes 1920x1080, 1280x960 and 640x480, the
        // 640x480 entry is skipped as too small, and 1280x960 wins with the smaller surplus. If
        // every size is smaller, sizes[0] is kept.
        int   expectArea        = mCaptureWidth * mCaptureHeight;
        int   currentSizeArea   = Integer.MAX_VALUE;
        Size  bestSize          = sizes[0];

        for (Size size: sizes) {
            int   tmpSizeArea = size.getWidth() * size.getHeight();

            if (tmpSizeArea < expectArea) {
                continue;
            }

            if (tmpSizeArea - expectArea < currentSizeArea - expectArea) {
                currentSizeArea = tmpSizeArea;
                bestSize = size;
            }
        }
        return  bestSize;
    }

    /**
     * Repacks a YUV_420_888 image of any row and pixel stride into NV21: the cropped luma plane
     * first, then V and U bytes interleaved. Plane 1 (U) is written from offset width*height+1 and
     * plane 2 (V) from width*height, both to every second byte, which gives V,U pairs. Returns
     * null on any exception, including a buffer that is no longer accessible.
     */
    private static byte[] generateNV21Data(final Image image) {
        try {
            final Rect crop = image.getCropRect();
            final int format = image.getFormat();
            final int width = crop.width();
            final int height = crop.height();
            final Image.Plane[] planes = image.getPlanes();
            // getBitsPerPixel is 12 for this format, so a 640x480 crop needs 460800 bytes: 307200
            // for luma and 153600 for interleaved chroma.
            final byte[] data = new byte[width * height * ImageFormat.getBitsPerPixel(format) / 8];
            // Scratch row for strided copies, sized by the luma row stride.
            final byte[] rowData = new byte[planes[0].getRowStride()];

            int channelOffset = 0;
            int outputStride = 1;
            for (int i = 0; i < planes.length; i++) {
                switch (i) {
                    case 0:
                        channelOffset = 0;
                        outputStride = 1;
                        break;
                    case 1:
                        channelOffset = width * height + 1;
                        outputStride = 2;
                        break;
                    case 2:
                        channelOffset = width * height;
                        outputStride = 2;
                        break;
                    default:
                        break;
                }
                final ByteBuffer buffer = planes[i].getBuffer();
                final int rowStride = planes[i].getRowStride();
                final int pixelStride = planes[i].getPixelStride();
                // Chroma planes are half size in both directions: for a 640x480 crop, each covers
                // 320x240.
                final int shift = (i == 0) ? 0 : 1;
                final int w = width >> shift;
                final int h = height >> shift;
                // Starts at the crop's top-left corner within the plane, with the crop offsets
                // halved for chroma.
                buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
                for (int row = 0; row < h; row++) {
                    int length;
                    // Packed luma rows are copied in one bulk get; other rows are read into
                    // rowData, and every pixelStride-th byte is placed at the output stride.
                    if (pixelStride == 1 && outputStride == 1) {
                        length = w;
                        buffer.get(data, channelOffset, length);
                        channelOffset += w;
                    } else {
                        // Only the bytes up to the last pixel are read, (w - 1) * pixelStride + 1
                        // of them, since the plane buffer may end right after that pixel.
                        length = (w - 1) * pixelStride + 1;
                        buffer.get(rowData, 0, length);
                        for (int col = 0; col < w; col++) {
                            data[channelOffset] = rowData[col * pixelStride];
                            channelOffset += outputStride;
                        }
                    }
                    // Skips the row padding to reach the next row, but not after the last row,
                    // where the buffer may have no padding left.
                    if (row < h - 1) {
                        buffer.position(buffer.position() + rowStride - length);
                    }
                }
            }
            return data;
        } catch(IllegalStateException e) {
            Log.e(TAG,"generateNV21Data IllegalStateException buffer is inaccessible");
        } catch(Exception e) {
        }
        return null;
    }

    /**
     * Tears down in order, under mLock: image reader, session, device, then texture resources.
     * Capability fields are reset so the getters report nothing until the next open; the method
     * returns at once when the camera is already closed.
     */
    private void closeCamera() {
        AlivcLog.i(TAG, "closeCamera");
        synchronized (mLock) {
            if (!mCameraEnabled) {
                AlivcLog.i(TAG, "camera aliready closed");
                return;
            }
            mCameraEnabled = false;
            mSensorOrientation = 0;
            mFlashSupported = false;
            mExposureSupported = false;
            mExposureRange = null;
            mCurrentExposure = 0;
            mAutoFocusSupported = false;
            mMaxRegionsAF = 0;
            mMaxDetectedFaceNum = 0;
            mMaxRegionsAE = 0;
            mMaxZoom = 1.0f;
            mZoomActiveArraySize = null;
            mCurrentZoomRegion = null;

            if (mImageReader != null) {
                // The listener is removed before close, so no frame callback runs against a closed
                // reader.
                mImageReader.setOnImageAvailableListener(null, null);
                mImageReader.close();
                mImageReader = null;
            }

            // Errors while stopping or closing the session are only logged, so the device and
            // texture cleanup below still runs.
            if (mCaptureSession != null) {
                try {
                    if (mCaptureSession.isReprocessable()) {
                        mCaptureSession.stopRepeating();
                    }
                    // When the system disabled the camera, the session is not closed here; the
                    // device close below still runs.
                    if (!mCameraDisabled)
                        mCaptureSession.close();
                } catch (CameraAccessException ex) {
                    AlivcLog.e(TAG, ex.toString());
                } catch (IllegalStateException ex) {
                    AlivcLog.e(TAG, ex.toString());
                } catch (Exception ex) {
                    AlivcLog.e(TAG, ex.toString());
                }
                mCaptureSession = null;
            }

            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            mCharacteristics = null;
            // Nulling the builder makes every setter return -1 until a new session exists.
            mPreviewRequestBuilder = null;
            mPreviewRunning = false;
            mAeFpsRange = null;

            // Stops helper delivery; the helper itself belongs to the caller and is not released
            // here.
            if (mSurfaceTextureHelper != null) {
                mSurfaceTextureHelper.stopListening();
            }

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }

            mFistFrameCaptured = false;
        }
        AlivcLog.i(TAG, "closeCamera end");
    }

    /**
     * Builds the shared builder's current state and installs it as the repeating request,
     * replacing the previous one. Returns -1 before a session exists or when the camera rejects
     * the request. The results of every frame are read on the camera2 thread to track exposure,
     * crop, focus state and face-driven focus.
     */
    private int updateCaptureRequest() {
        synchronized (mLock) {
            if (null == mCaptureSession) {
                AlivcLog.e(TAG, "CameraCaptureSession is null !!!");
                return -1;
            }

            try {
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
                        super.onCaptureProgressed(session, request, partialResult);
                    }

                    @Override
                    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                        super.onCaptureCompleted(session, request, result);
                        // These keep getCurrentExposure, getCurrentZoom and the tap mapping in
                        // step with what the camera reports.
                        mCurrentExposure = result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
                        mCurrentZoomRegion = result.get(CaptureResult.SCALER_CROP_REGION);

                        Integer  afState = result.get(CaptureResult.CONTROL_AF_STATE);
                        // A settled autofocus state clears the in-progress flag set by
                        // cameraAutoFocus.
                        if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED ||
                                afState  == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                                afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                            mAutoFocusing = false;
                        }

                        // With face mode on, the bounds of the first detected face, already in
                        // active array coordinates, become a focus region at most once per 5000
                        // ms. setFocusPoint called from here replaces the repeating request with a
                        // new one.
                        if (mAutoFocusFaceModeEnabled) {
                            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);

                            if ((faces != null) && (faces.length > 0)) {
                                if (System.currentTimeMillis() - mLastFocusTime >= 5000) {
                                    setFocusPoint(faces[0].getBounds());
                                }
                            }
                        }
                    }
                }, mHandler);

                // mPreviewRunning tracks whether the last repeating request was accepted.
                mPreviewRunning = true;
                return 0;
            } catch (CameraAccessException e) {
                e.printStackTrace();
                AlivcLog.e(TAG, "setRepeatingRequest fail: " + e.toString());
                mPreviewRunning = false;
                return -1;
            }
        }
    }

    /**
     * Records the first back-facing and the first front-facing camera id into static fields; other
     * facings, and ids without a facing, are ignored. An exception keeps whichever ids were found
     * before it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void readCameraIds() {
        boolean gotFrontCamera = false;
        boolean gotBackCamera = false;

        // Already done once in this process, so the static ids are reused.
        if ((mBackCameraId != null) || (mFrontCameraId != null)) {
            return;
        }

        try {
            String[] ids = mCameraManager.getCameraIdList();

            for (String id : ids) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                Integer facingValue = characteristics.get(CameraCharacteristics.LENS_FACING);

                if ((facingValue == null)) {
                    continue;
                }

                AlivcLog.e(TAG, "readCameraIds,  " + id + " facing " + facingValue);

                if (facingValue == CameraCharacteristics.LENS_FACING_BACK && !gotBackCamera) {
                    mBackCameraId = id;
                    gotBackCamera = true;
                } else if (facingValue == CameraCharacteristics.LENS_FACING_FRONT && !gotFrontCamera) {
                    mFrontCameraId = id;
                    gotFrontCamera = true;
                }
            }
        } catch (CameraAccessException e) {
            AlivcLog.w(TAG,"readCameraIds: CameraAccessException: " + e.toString());
        } catch (Exception e) {
            AlivcLog.i(TAG,"readCameraIds: got exception: " + e.toString());
        }
    }

    /**
     * Counts the known front and back ids, giving 0 to 2, and caches a positive count statically;
     * a zero count is recomputed on the next call.
     */
    private int getCameraNums() {
        if (mCameraNum > 0) {
            return (mCameraNum);
        }

        mCameraNum = 0;
        if (mFrontCameraId != null) {
            mCameraNum += 1;
        }

        if (mBackCameraId != null) {
            mCameraNum += 1;
        }

        return (mCameraNum);
    }

    private static float clamp(float x, float min, float max) {
        if (x > max) {
            return (max);
        }
        if (x < min) {
            return (min);
        }
        return (x);
    }

    /**
     * Turns a normalized point into a sensor rectangle inside zoomRect. The point is shifted by
     * half of tapAreaRatio on each axis, every edge is clamped to 0..1, and the fractions are
     * scaled by the zoom rectangle's size and offset by its origin, so the region lands where the
     * user sees it when zoomed. With a crop at (1000, 750) of size 2000x1500 and point (0.5, 0.5),
     * left becomes 0.45, which maps to 1000 + 900 = 1900.
     */
    private static  Rect zoomRect2OriginRect(Rect zoomRect, float pointX, float pointY) {
        Rect originRect = null;

        float tapAreaRatio = 0.1f;
        float left = clamp(pointX - tapAreaRatio / 2, 0f, 1f);
        float top = clamp(pointY - tapAreaRatio / 2, 0f, 1f);
        float right = clamp(left + tapAreaRatio / 2, 0f, 1f);
        float bottom = clamp(top + tapAreaRatio / 2, 0f, 1f);

        int tmpOriginLeft = (int)(zoomRect.width() * left) + zoomRect.left;
        int tmpOriginTop = (int)(zoomRect.height() * top ) + zoomRect.top;
        int tmpOriginRight = (int)(zoomRect.width() * right) + zoomRect.left;
        int tmpOriginBottom = (int)(zoomRect.height() * bottom) + zoomRect.top;

        originRect = new Rect(tmpOriginLeft, tmpOriginTop, tmpOriginRight, tmpOriginBottom);;

        return (originRect);
    }

    /**
     * Looks up characteristics by treating the number as a camera2 id string, "0", "1" or "2",
     * unlike the facing index used elsewhere. Any other number, an unknown id or an exception
     * gives null.
     */
    private static CameraCharacteristics getCameraCharacteristics(Context context, int cameraId) {
        Context appContext;
        appContext = (context != null) ? context.getApplicationContext() : null;
        if (null == appContext) {
            appContext = ContextUtils.getApplicationContext();
            Log.d(TAG, "getCameraCharacteristics context is null, use util save context : " + appContext);
        }
        if (cameraId != 0 && cameraId != 1 && cameraId != 2) {
            Log.i("CAMERA2", "getCameraCharacteristics error,  camera id: " + cameraId);
            return (null);
        }

        CameraManager cameraManager= (CameraManager)appContext.getSystemService(Context.CAMERA_SERVICE);

        try {
            String[] ids = cameraManager.getCameraIdList();
            for (String id: ids) {
                if (id.equals(Integer.toString(cameraId))) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(Integer.toString(cameraId));
                    return (characteristics);
                }
            }
        } catch (CameraAccessException cae) {
            AlivcLog.i("CAMERA2","getNumberOfCameras: getCameraIdList(): " + cae.toString());
        } catch (Exception e) {
            AlivcLog.i("CAMERA2","getNumberOfCameras: got exception: " + e.toString());
        }

        return (null);
    }

    /**
     * Per-id cache of output sizes, filled by getSupportedResolutions and shared by all instances;
     * failed lookups are not stored, so they are retried.
     */
    private static Map<Integer, List<Size>> sSupportedResolutionMap = new HashMap<>();
    /**
     * Returns the YUV_420_888 output sizes for the numbered camera id, copied into new Size
     * objects. The list is cached, so later calls return the same list object.
     */
    public static List<Size> getSupportedResolutions(int cameraId, Context context) {
        if (sSupportedResolutionMap.containsKey(cameraId)) {
            return  (sSupportedResolutionMap.get(cameraId));
        }

        Context appContext;
        appContext = (context != null) ? context.getApplicationContext() : null;
        if (null == appContext) {
            appContext = ContextUtils.getApplicationContext();
            Log.d(TAG, "getSupportedResolutions context is null, use util save context : " + appContext);
        }

        CameraCharacteristics cameraCharacteristics = getCameraCharacteristics(appContext, cameraId);

        if (cameraCharacteristics == null) {
            return (null);
        }

        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            AlivcLog.e("CAMERA2", "Failed to create capabilities");
            return (null);
        }

        AlivcLog.i("CAMERA2", "dump configuration map:"+ map.toString());
        Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        List<Size> showSizes = new ArrayList<>();
        for (Size size : sizes) {
            showSizes.add(new Size(size.getWidth(), size.getHeight()));
        }

        sSupportedResolutionMap.put(cameraId, showSizes);
        return (showSizes);
    }
}
