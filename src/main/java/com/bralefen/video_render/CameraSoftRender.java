/*
 * Drives an Android camera preview into a SurfaceTexture as one render item. Start opens the
 * camera, picks a preview size into a VideoConfig, sets the focus mode and NV21 format, and starts
 * the preview, while stop and stopCamera release the camera. The surface and any rotation must be
 * set before start, because both are read only while opening and starting the camera. The camera
 * handle, the cached list of supported sizes and the started flag persist across calls, so a later
 * start reuses the cached sizes. Most other render-item methods are empty or return fixed values
 * such as 0, null or false.
 */
package com.bralefen.video_render;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.live.camera.CameraHelper;
import com.bralefen.live.camera.VideoConfig;
import com.bralefen.video_render.base.IBaseCameraControl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CameraSoftRender implements Camera.PreviewCallback, IVideoDoRenderItem {
    private static final String TAG = "CameraSoftRender";
    private SurfaceTexture surfaceTexture;
    private CameraHelper cameraHelper = new CameraHelper();
    private VideoConfig videoConfig = new VideoConfig();
    private IVideoRenderItemCallback callback;
    private Camera camera;
    /**
     * Camera to open. The value -1 makes openCamera ask the helper for the back camera, and the
     * value 1 also triggers the flash-mode probe.
     */
    private int cameraId = 0;
    /**
     * When true, the first startCapture replaces cameraId with the helper's result for facing
     * value 1.
     */
    private boolean frontCamera = false;
    private int displayOrientation = 0;
    private int rotation = 0;
    private WeakReference<Context> contextRef;
    /**
     * Copy of the camera's supported preview sizes, filled on the first successful query and
     * reused by later startPreview calls.
     */
    private List<Camera.Size> previewSizes;
    static {
        // Models whose name contains any listed string get auto focus. Because contains matches
        // substrings, a suffixed model name still matches, and SM-N9008 is excluded explicitly
        // because it also contains SM-N900.
        if ( Build.MODEL.contains("GT-I9505") ||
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
                Build.MODEL.contains("LG-D801")
           ) {
            if (! Build.MODEL.contains("SM-N9008")) {
                //上述机型默认使用auto聚焦，剩下的机型优先使用continuous-video
                useAutoFocusMode = true;
            }
            else {
                useAutoFocusMode = false;
            }
        }
        else {
            useAutoFocusMode = false;
        }
    }

    /**
     * Assigned by the static block above, which may write it before this declaration. The field
     * has no initializer; adding one here would run after that block and overwrite its value.
     */
    private static boolean useAutoFocusMode;

    public void setRenderCallback(IVideoRenderItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void stop(int err) {
        releaseCamera();
    }

    @Override
    public void changeVirtualLiveMode(int virtualMode) {

    }

    @Override
    public void start(int err) {
        startCapture();
    }

    @Override
    public boolean isInverse() {
        return false;
    }

    @Override
    public void setSurface(SurfaceTexture surface, int width, int height) {
        this.surfaceTexture = surface;
    }

    public void setContext(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public int getRotate() {
        return 0;
    }

    /**
     * Read only when the camera is opened, so a change has no effect until the camera is released
     * and reopened.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public IBaseCameraControl getCameraControl() {
        return null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(int textureWidth, int textureHeight) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        return false;
    }

    @Override
    public void setEndPos(long endPos) {

    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        return null;
    }

    @Override
    public long getCurrentStreamTime() {
        return 0;
    }

    @Override
    public void setLandMode(boolean isLand) {

    }

    @Override
    public void reversePlay(boolean reverse) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void seekTo(long pos) {

    }

    @Override
    public Map<String, Object> getMediaInformation() {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setLoopInfo(long startPos, long endPos) {

    }

    @Override
    public void setMute(boolean mute) {

    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void muteLocalVideoStream(boolean mute) {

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
    public void startRecordAudio() {

    }

    @Override
    public void stopRecordAAC() {

    }

    @Override
    public int getID() {
        return hashCode();
    }

    @Override
    public void setInBackground(boolean inBackground) {

    }

    @Override
    public void enableAudioVolumeIndication(boolean enable) {

    }

    @Override
    public int getAudioVolumeIndication() {
        return -1;
    }

    @Override
    public void setRenderInfo(RenderItemInfo renderInfo) {

    }

    @Override
    public void stopCamera() {
        // Same as stop; the code 5 is passed through but not used.
        stop(5);
    }

    /**
     * Returns 0 only for a null or empty size list and 1 otherwise, writing the chosen size and a
     * fallback size into videoConfig.
     */
    private int selectPreviewSize() {
        if (previewSizes == null || previewSizes.size() == 0) {
            return 0;
        }
        //查询默认分辨率
        for (int i = 0; i < previewSizes.size(); ++i) {
            Camera.Size size = previewSizes.get(i);
            // An exact 1280x720 wins outright, with a 640x360 fallback.
            if (size.width == 1280 && size.height == 720) {
                videoConfig.width = size.width;
                videoConfig.height = size.height;
                videoConfig.fallbackHeight = 360;
                videoConfig.fallbackWidth = 640;
                return 1;
            }
        }

        //查询16:9且宽度最大的分辨率
        Camera.Size bestSize = null;
        for (int i = 0; i < previewSizes.size(); ++i) {
            Camera.Size size = previewSizes.get(i);
            // Cross-multiplication tests for exactly 16:9 without division. For 1920x1080,
            // 1920*720 = 1382400 and 1080*1280 = 1382400, so it matches, while 1280x768 gives
            // 921600 against 983040 and does not.
            if ((size.width * 720 == size.height * 1280)
                    && (bestSize == null
                    || size.width > bestSize.width)) {
                bestSize = size;
            }
        }
        if (bestSize != null) {
            videoConfig.width = bestSize.width;
            videoConfig.height = bestSize.height;
            videoConfig.fallbackHeight = 360;
            videoConfig.fallbackWidth = 640;
        } else {
            for (int i = 0; i < previewSizes.size(); ++i) {
                Camera.Size size = previewSizes.get(i);
                // With no 16:9 size, take the first size in list order that is at least 640 wide
                // and at most 640 high, such as 640x480, and use it as its own fallback.
                if (size.width >= 640 && size.height <= 640) {
                    videoConfig.width = size.width;
                    videoConfig.height = size.height;
                    videoConfig.fallbackHeight = size.height;
                    videoConfig.fallbackWidth = size.width;
                    return 1;
                }
            }
            // Nothing qualified, so the first supported size is used as it is.
            Camera.Size defSize = previewSizes.get(0);
            videoConfig.width = defSize.width;
            videoConfig.height = defSize.height;
            videoConfig.fallbackHeight = defSize.height;
            videoConfig.fallbackWidth = defSize.width;
        }
        return 1;
    }


    /**
     * Returns false if the camera cannot be opened, reports no sizes, or fails to start the
     * preview. In the last case the camera is released and nulled, so a later call opens it again.
     */
    private boolean startPreview() {
        openCamera();
        if (camera == null) {
            return false;
        }
        Camera.Parameters newCameraParameters = camera.getParameters();
        // Sizes are copied from the camera only once. Later calls, even after a reopen, reuse this
        // list.
        if (previewSizes == null || previewSizes.size() == 0) {
            List<Camera.Size> list = newCameraParameters.getSupportedPreviewSizes();
            if (list == null) {
                return false;
            }
            previewSizes = new ArrayList<Camera.Size>();
            for (Camera.Size size : list) {
                previewSizes.add(size);
            }
            if (previewSizes.size() == 0) {
                return false;
            }
        }

        int result = selectPreviewSize();
        if (result == 0) {
            return false;
        }
        // Focus is set on the same parameters object and applied by configureFocusMode itself. Its
        // result is ignored, so an unsupported focus mode does not stop the preview.
        configureFocusMode(camera, newCameraParameters);

        newCameraParameters.setPreviewSize(videoConfig.width, videoConfig.height);
        newCameraParameters.setPreviewFormat(ImageFormat.NV21);
        // This second apply carries the chosen size and NV21 format along with the focus mode set
        // above.
        camera.setParameters(newCameraParameters);

        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
        } catch (Throwable e) {
            camera.release();
            camera = null;
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Picks auto only on the flagged models, otherwise continuous-video, then infinity, and
     * returns true only if a mode was applied. If applying throws, the parameters object gets its
     * previous mode back, so the later setParameters in startPreview does not resend the rejected
     * mode.
     */
    private boolean configureFocusMode(Camera camera, Camera.Parameters cameraParameters) {
        List<String> focusModes = cameraParameters.getSupportedFocusModes();
        if (focusModes == null) {
            return false;
        }
        String modeToBeSet = null;
        String previousMode = cameraParameters.getFocusMode();
        if (useAutoFocusMode && focusModes.contains("auto")) {
            modeToBeSet = "auto";
        } else if (focusModes.contains("continuous-video")) {
            modeToBeSet = "continuous-video";
        } else if (focusModes.contains("infinity")) {
            modeToBeSet = "infinity";
        }
        try {
            if (!TextUtils.isEmpty(modeToBeSet)) {
                cameraParameters.setFocusMode(modeToBeSet);
                camera.setParameters(cameraParameters);
                return true;
            }
        } catch (Exception e) {
            cameraParameters.setFocusMode(previousMode);
        }
        return false;
    }

    /**
     * Opens only when no camera is held, using cameraId unless it is -1. The display orientation
     * is computed from cameraId and rotation at that moment, and if setting it throws, the camera
     * is released.
     */
    private void openCamera() {
        if (camera == null) {
            CameraHelper helper = new CameraHelper();
            if (this.cameraId != -1) {
                this.camera = helper.openCamera(this.cameraId);
            } else {
                this.camera = helper.openBackCamera();
            }
            if (camera == null) {
                return;
            } else {
                try {
                    displayOrientation = CameraHelper.calculateDisplayOrientation(cameraId, rotation);
                    camera.setDisplayOrientation(displayOrientation);
                } catch (Throwable e) {
                    releaseCamera();
                }
            }
        }

        // For camera 1, flashSupported becomes true if auto or torch flash is listed. Any
        // exception, such as a null mode list, sets it false; nothing else clears it.
        if (this.cameraId == 1) {
            try {
                List<String> list = camera.getParameters().getSupportedFlashModes();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO) || list.get(i).equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
                        this.flashSupported = true;
                        return;
                    }
                }
            } catch (Throwable e) {
                flashSupported = false;
            }
        }
    }

    /**
     * Returns null when no context was set or the context has been collected.
     */
    public Context getContext() {
        if (contextRef != null) {
            return contextRef.get();
        }
        return null;
    }

    private boolean flashSupported = false;

    public boolean isFlashSupported() {
        return flashSupported;
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                // Each step has its own try, so release still runs if stopping the preview throws.
                // Nulling camera lets openCamera open a fresh one.
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Throwable ignore) {
            }
            try {
                camera.release();
            } catch (Throwable ignore) {
            }
            camera = null;
        }
    }

    private boolean started = false;

    /**
     * The first call marks started, optionally switches to the front camera id, and starts the
     * preview. Later calls, such as a start after stop, rerun startPreview, which reopens the
     * camera if it was released. They then rerun selectPreviewSize on the cached list, writing
     * videoConfig again.
     */
    private void startCapture() {
        if (!started) {
            started = true;
            if (frontCamera) {
                cameraId = cameraHelper.findCameraIdByFacing(1);
            }
            startPreview();
        } else {
            this.startPreview();
            this.selectPreviewSize();
        }
    }


    /**
     * Called by the camera with frames delivered through the buffered callback registered in
     * startPreview; the frame data is not used here.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }
}
