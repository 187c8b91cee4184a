package com.bralefen.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.bralefen.utils.LivingLog;

import java.util.List;

/**
 * The live camera: opens the front or back camera, previews into the given SurfaceTexture with the
 * config's preview size and hands each NV21 frame to the preview callback. Flash and zoom go to the
 * open camera.
 */
public class MyCameraManager {

    private static final String TAG = "MyCameraManager";

    public interface OnPreviewCallBack {
        void onTargetFrame(byte[] data, int tType, int crop);
    }

    public interface PreviewSizeChangeListener {
        void onChange(int width, int height);
    }

    private static MyCameraManager instance;

    private final CameraHelper cameraHelper = new CameraHelper();
    private Activity activity;
    private Camera camera;
    private CameraConfig cameraConfig = new CameraConfig();
    private boolean frontCamera = true;
    private int displayRotation;
    private SurfaceTexture surfaceTexture;
    private OnPreviewCallBack previewCallback;
    private PreviewSizeChangeListener sizeChangeListener;

    public static synchronized MyCameraManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new MyCameraManager();
        }
        instance.activity = activity;
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPreviewSizeChangeListener(PreviewSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    public void setDisplayRotation(int rotation) {
        this.displayRotation = rotation;
    }

    public void setActivityRotation(int rotation) {
        this.displayRotation = rotation;
        if (camera != null) {
            camera.setDisplayOrientation(CameraHelper.getDisplayOrientation(cameraId(), rotation));
        }
    }

    public void setCameraConfig(CameraConfig config) {
        if (config != null) {
            this.cameraConfig = config;
        }
    }

    public CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    public void setFrontCamera(boolean front) {
        this.frontCamera = front;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Opens the camera and starts the preview into this texture. A null texture closes the camera.
     */
    public void setSurfaceTexture(SurfaceTexture texture) {
        this.surfaceTexture = texture;
        if (texture == null) {
            closeCamera();
        } else {
            openCamera();
        }
    }

    public void setPreviewCallback(OnPreviewCallBack callback) {
        this.previewCallback = callback;
    }

    private int cameraId() {
        return CameraHelper.findCameraIdByFacing(frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private void openCamera() {
        closeCamera();
        camera = cameraHelper.openCamera(cameraId());
        if (camera == null) {
            LivingLog.e(TAG, "openCamera failed, front=" + frontCamera);
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null && (size.width != cameraConfig.previewWidth || size.height != cameraConfig.previewHeight)) {
                cameraConfig.previewWidth = size.width;
                cameraConfig.previewHeight = size.height;
                cameraConfig.previewPortraitWidth = size.height;
                cameraConfig.previewPortraitHeight = size.width;
                if (sizeChangeListener != null) {
                    sizeChangeListener.onChange(size.width, size.height);
                }
            }
            parameters.setPreviewSize(cameraConfig.previewWidth, cameraConfig.previewHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(CameraHelper.getDisplayOrientation(cameraId(), displayRotation));
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    OnPreviewCallBack callback = previewCallback;
                    if (callback != null && data != null) {
                        callback.onTargetFrame(data, ImageFormat.NV21, 0);
                    }
                }
            });
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            LivingLog.e(TAG, "openCamera error " + e);
            closeCamera();
        }
    }

    /**
     * The supported size closest to the config's preview size, or null when the camera lists none.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            int d = Math.abs(s.width - cameraConfig.previewWidth) + Math.abs(s.height - cameraConfig.previewHeight);
            int bestD = Math.abs(best.width - cameraConfig.previewWidth) + Math.abs(best.height - cameraConfig.previewHeight);
            if (d < bestD) {
                best = s;
            }
        }
        return best;
    }

    public void closeCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception e) {
                LivingLog.e(TAG, "closeCamera error " + e);
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Closes the camera and drops the shared instance, so the next getInstance builds a new one.
     */
    public void release() {
        closeCamera();
        previewCallback = null;
        sizeChangeListener = null;
        surfaceTexture = null;
        activity = null;
        synchronized (MyCameraManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        if (camera != null && surfaceTexture != null) {
            openCamera();
        }
    }

    public boolean isSupportedFlash() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnOnFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnOffFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera != null && isSupportedFlash()) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public boolean isZoomSupported() {
        return camera != null && camera.getParameters().isZoomSupported();
    }

    public int getMaxZoom() {
        return isZoomSupported() ? camera.getParameters().getMaxZoom() : 0;
    }

    public int getZoom() {
        return isZoomSupported() ? camera.getParameters().getZoom() : 0;
    }

    /**
     * Returns false when zoom is unsupported or the value is outside 0..max.
     */
    public boolean setZoom(int zoom) {
        if (!isZoomSupported() || zoom < 0 || zoom > getMaxZoom()) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
        return true;
    }
}
