/*
 * Drives a device camera for a render pipeline and relays its output. Before start, setActivity,
 * setSurface and optionally setLandMode and setRenderInfo store the activity, surface texture,
 * output sizes and camera facing. start then gets the shared MyCameraManager, waits until the
 * display rotation matches the chosen orientation, configures the manager and reports the preview
 * size to the IVideoRenderItemCallback. Preview frames reach that callback through onTargetFrame;
 * once startRecordAudio registers this object with the host-in engine, PCM audio reaches it
 * through onAudioFrame. stop cancels any pending retry and tears down the camera, the preview
 * callback and the manager. Many interface methods here are empty or return fixed values.
 */
package com.bralefen.video_render;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.camera.CameraConfig;
import com.bralefen.camera.CameraHelper;
import com.bralefen.camera.MyCameraManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bribenor.BaseRender;
import com.bribenor.FaceUBaseSurface;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.alberen.utils.EffectParams;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class CameraLinkRender implements
        QHHostinAudioFrameCallback,
        MyCameraManager.OnPreviewCallBack,
        MyCameraManager.PreviewSizeChangeListener,
        IVideoDoRenderItem,
        IBaseCameraControl {

    private MyCameraManager cameraManager;
    private CameraConfig cameraConfig;
    private boolean frontCamera = true;
    private IVideoRenderItemCallback renderCallback;
    private SurfaceTexture surfaceTexture;
    /**
     * Weak so this object does not keep the activity alive; start dereferences it, so setActivity
     * must be called before start.
     */
    private WeakReference<Activity> activityRef;
    private boolean landMode;
    private final static String TAG = "CameraLinkRender";
    /**
     * Main-thread handler used only to post restartRunnable for orientation retries.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable restartRunnable;
    /**
     * Orientation retries since the last successful start or stop; start allows at most six.
     */
    private int retryCount = 0;

    public void setCallback(IVideoRenderItemCallback callback) {
        renderCallback = callback;
    }

    @Override
    public void setSurface(SurfaceTexture surfaceTexture, int width, int height) {
        // width and height are ignored; only the texture is kept for start.
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void setRenderInfo(RenderItemInfo renderInfo) {
        // Only the camera facing is taken from the render info, and it is applied on the next
        // start.
        frontCamera = renderInfo.frontCamera;
    }

    @Override
    public IBaseCameraControl getCameraControl() {
        return this;
    }

    @Override
    public void start(int flag) {
        // The manager is fetched once and kept until releaseCameraManager, so a start after stop
        // fetches it again and re-registers the size listener.
        if (cameraManager == null) {
            cameraManager = MyCameraManager.getInstance(activityRef.get());
            cameraManager.setPreviewSizeChangeListener((MyCameraManager.PreviewSizeChangeListener) this);
        }
        // Without a surface texture nothing is configured and no retry is scheduled, so start has
        // to be called again after setSurface.
        if (cameraManager != null && surfaceTexture != null) {
            try {
                int rotation = activityRef.get().getWindowManager().getDefaultDisplay().getRotation();
                // Rotation 0 or 2 (0 or 180 degrees) gives true and 1 or 3 gives false, so
                // equality means the screen does not yet match the requested mode. For example,
                // with landMode true and rotation 0 the check is true and start is retried 500 ms
                // later. Calls one to six raise retryCount to 6, and the seventh call goes ahead
                // regardless.
                if (landMode == ((rotation % 2) == 0 ? true : false) && retryCount < 6) {
                    //匹配方向有误，延迟后重试
                    if (restartRunnable == null) {
                        // Created once per retry sequence and reused, so stop can cancel exactly
                        // the posted instance with removeCallbacks.
                        restartRunnable = new Runnable() {
                            @Override
                            public void run() {
                                start(0);
                            }
                        };
                    }
                    retryCount++;
                    handler.postDelayed(restartRunnable, 500);
                    return;
                }
                LivingLog.e(TAG, "start land=" + landMode + "  rotation=" + rotation);
                // Clearing both lets the next start begin a fresh retry sequence.
                retryCount = 0;
                restartRunnable = null;
                cameraManager.setDisplayRotation(rotation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sizes stored by setLandMode or setCameraCondfig reach the manager before it is given
            // the surface and preview callback.
            if (cameraConfig != null) {
                cameraManager.setCameraConfig(cameraConfig);
            }
            cameraManager.setFrontCamera(frontCamera);
            cameraManager.setSurfaceTexture(surfaceTexture);
            cameraManager.setPreviewCallback((MyCameraManager.OnPreviewCallBack) this);
            // Read back from the manager, so the size reported below comes from the manager's
            // config rather than only from what was set here.
            cameraConfig = cameraManager.getCameraConfig();
            if (renderCallback != null) {
                renderCallback.onSizeChanged(cameraConfig.previewPortraitWidth, cameraConfig.previewPortraitHeight);
            }
        }
    }

    @Override
    public void stop(int retCode) {
        // Resetting the count and removing the posted runnable keep a pending orientation retry
        // from reopening the camera after stop.
        retryCount = 0;
        if (restartRunnable != null) {
            handler.removeCallbacks(restartRunnable);
            restartRunnable = null;
        }
        closeCameraAndReleaseManager();
    }

    @Override
    public void muteLocalVideoStream(boolean mute) {
        // Muting only closes the camera and keeps the manager and its callbacks; unmuting reruns
        // start, which reuses that manager.
        if (mute) {
            closeCamera();
        } else {
            start(0);
        }
    }

    @Override
    public void startRecordAudio() {
        // Registers this object for host-in audio frames, which then arrive in onAudioFrame.
        QHLiveCloudHostInEngine engine = VideoRenderEngine.INSTANCE.getHostInEngine();
        if (engine != null) {
            engine.setAudioFrameCallback(this);
        }
    }

    @Override
    public void stopRecordAAC() {
        QHLiveCloudHostInEngine engine = VideoRenderEngine.INSTANCE.getHostInEngine();
        if (engine != null) {
            // Passing null unregisters this object, so onAudioFrame stops receiving frames.
            engine.setAudioFrameCallback(null);
        }
    }

    @Override
    public void onTargetFrame(byte[] data, int tType, int crop) {
        if (renderCallback != null) {
            // Preview frames are passed on unchanged and are dropped while no render callback is
            // set.
            renderCallback.onTargetFrame(data, tType, crop);
        }
    }

    @Override
    public void closeCamera() {
        if (cameraManager != null) {
            cameraManager.closeCamera();
        }
    }

    public void closeCameraAndReleaseManager() {
        // The camera is closed first, then the preview callback is cleared, then the manager is
        // released and dropped.
        closeCamera();
        releaseSurface();
        releaseCameraManager();
    }

    public void releaseSurface() {
        if (cameraManager != null) {
            cameraManager.setPreviewCallback((MyCameraManager.OnPreviewCallBack) null);
        }
    }

    public void releaseCameraManager() {
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
    }

    public boolean isSupportedFlash() {
        if (cameraManager != null) {
            // Asks the manager, unlike the interface method isSupportFlash, which always answers
            // false.
            return cameraManager.isSupportedFlash();
        }
        return false;
    }

    @Override
    public void switchCamera(ISwitchCamemaListener mISwitchCamemaListener) {
        // The field flips even without a manager, so the next start opens the other camera; the
        // listener is notified in every case.
        frontCamera = !frontCamera;
        if (cameraManager != null) {
            cameraManager.switchCamera();
        }
        if (mISwitchCamemaListener != null) {
            mISwitchCamemaListener.onCameraSwitched();
        }
    }

    @Override
    public void turnOnFlash() {
        if (cameraManager != null) {
            cameraManager.turnOnFlash();
        }
    }

    @Override
    public void turnOffFlash() {
        if (cameraManager != null) {
            cameraManager.turnOffFlash();
        }
    }

    @Override
    public boolean hasFrontCamera() {
        return CameraHelper.hasFrontCamera();
    }

    @Override
    public boolean isSupportFlash() {
        return false;
    }

    @Override
    public boolean isFlashOn() {
        return false;
    }

    @Override
    public boolean isFrontCamera() {
        // Reports the manager's facing, not the frontCamera field, and false when no manager
        // exists.
        if (cameraManager != null) {
            return cameraManager.isFrontCamera();
        }
        return false;
    }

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
            return cameraManager.getMaxZoom();
        }
        return 0;
    }

    @Override
    public int getZoom() {
        if (cameraManager != null) {
            return cameraManager.getZoom();
        }
        return 0;
    }

    @Override
    public boolean setZoom(int newZoom) {
        if (cameraManager != null) {
            return cameraManager.setZoom(newZoom);
        }
        return false;
    }

    @Override
    public void setActivityRotation(int rotation) {
        if (cameraManager != null) {
            cameraManager.setActivityRotation(rotation);
        }
    }

    @Override
    public void dismissPelnotec() {

    }

    @Override
    public void seekTo(long pos) {

    }

    @Override
    public void setLoopInfo(long start, long end) {

    }

    @Override
    public void setEndPos(long end) {

    }

    @Override
    public void updataBlurCallback() {

    }

    @Override
    public boolean isInverse() {
        return false;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void setLiquifyShader(String shader) {

    }

    @Override
    public void reversePlay(boolean reverse) {

    }

    @Override
    public Map<String, Object> getMediaInformation() {
        return null;
    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        return null;
    }

    @Override
    public void showPelnotec(String pelnotec) {

    }

    public boolean onOriginalFrame(byte[] videoDatas, int mVideoDataFormat, int mVideoRotation) {
        return false;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    @Override
    public void setFocusTouch(int screenW, int screenH, int x, int y) {

    }

    @Override
    public void setBeauty(float smooth, float whiten, float ruddy, float thin, float eye, Map<String, Float> thinArray, int cushionValue) {

    }

    @Override
    public void setBeauty(EffectParams params) {

    }

    @Override
    public void setBeautyProtect(boolean isProtect) {

    }

    @Override
    public void setFilter(int filterFlag, String FilterName, float rate) {

    }

    @Override
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        if (cameraManager != null) {
            cameraManager.setActivity(activity);
        }
    }

    @Override
    public void setLandMode(boolean isLand) {
        // landMode also decides which display rotation start waits for, and the sizes take effect
        // on the next start. Both modes use a 1280x720 video size and differ only in the portrait
        // size: 640x360 in landscape and 360x640 in portrait.
        landMode = isLand;
        if (isLand) {
            setCameraCondfig(1280, 720, 640, 360);
        } else {
            setCameraCondfig(1280, 720, 360, 640);
        }
    }

    public void setCameraCondfig(int videoWidth, int videoHeight, int videoPortraitWidth, int videoPortraitHeight) {
        // Created lazily here; after a start this field holds whatever the manager's
        // getCameraConfig returned.
        if (cameraConfig == null) {
            cameraConfig = new CameraConfig();
        }
        cameraConfig.videoWidth = videoWidth;
        cameraConfig.videoHeight = videoHeight;
        cameraConfig.videoPortraitWidth = videoPortraitWidth;
        cameraConfig.videoPortraitHeight = videoPortraitHeight;
    }

    @Override
    public void setEffectSurfaceViewport(BaseRender.DisplayMode displayMode, int x, int y, int width,
                                         int height) {

    }

    @Override
    public void setEffectViewLayout(int left, int top, int right, int bottom) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {

    }

    @Override
    public long getCurrentStreamTime() {
        return 0;
    }

    @Override
    public void stopCamera() {
        // Runs the full stop teardown, cancelling retries and releasing the manager.
        stop(5);
    }

    @Override
    public void openEffect(String effectPath) {
    }

    @Override
    public void changeVirtualLiveMode(int mode) {
    }

    @Override
    public String getFuface() {
        return "";
    }

    @Override
    public int getID() {
        return this.hashCode();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        return false;
    }

    @Override
    public void enableMPHandsDetection(boolean enable) {
    }

    @Override
    public void enableMPFacesDetection(boolean enable) {
    }

    @Override
    public void enableFUFacesDetection(boolean enable) {
    }

    @Override
    public boolean getFacePointF(FaceUBaseSurface.FaceUFaceInfo[] info, boolean isSymmetry) {
        return false;
    }

    @Override
    public void setFaceFind(int findFace, boolean isPortrait) {

    }

    @Override
    public String getGesture(boolean isPortrait) {
        return null;
    }

    @Override
    public void onConfigurationChanged() {

    }

    @Override
    public void onChange(int width, int height) {

    }

    @Override
    public void setGestureFind(boolean isGestureFind) {

    }


    @Override
    public int getRotate() {
        return 0;
    }

    @Override
    public void setMute(boolean b) {
    }

    @Override
    public void setPluginsDownloadFinished(boolean b) {

    }

    @Override
    public int getRealHeight() {
        return 0;
    }

    @Override
    public int getRealWidth() {
        return 0;
    }


    @Override
    public void enableAudioVolumeIndication(boolean enable) {
    }

    @Override
    public int getAudioVolumeIndication() {
        return -1;
    }

    @Override
    public void enableEcoMode(boolean enable) {
    }

    @Override
    public void setInBackground(boolean inBackground) {
    }

    @Override
    public void enableRIFacesDetection(boolean enable) {
    }

    @Override
    public void setAwLighting(boolean isOpen) {

    }

    @Override
    public void setAwLightingLevel(float value) {

    }

    @Override
    public int getCameraPreviewWidth() {
        return 0;
    }

    @Override
    public int getCameraPreviewHeight() {
        return 0;
    }

    @Override
    public void openCamera(boolean open) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
    }


    @Override
    public void onAudioFrame(byte[] audioData, int sampleRateInHz, int channelCount, int bit) {
        // Logs every frame, then forwards the raw PCM bytes and their format to the render
        // callback if one is set.
        LivingLog.e(TAG, "onAudioFrame audioDatalen=" + audioData.length + " sampleRate=" + sampleRateInHz + " numOfChannels=" +
                channelCount + " bitDepth=" + bit);
        if (renderCallback != null) {
            renderCallback.onCapAudioPCM(audioData, sampleRateInHz, channelCount, bit);
        }
    }
}
