// Stand-in for the Alibaba RTC SDK's video capture base (no registry serves the SDK): it keeps the
// settings init and start are given; the camera work is its subclasses'.
package com.alivc.component.capture;

import android.content.Context;

import org.webrtc.ali.SurfaceTextureHelper;

public abstract class AliVideoCapture {
    public interface VideoSourceListener {
        void onVideoFrame(byte[] data, long timestampNs, int cameraId, int rotation, int width, int height, int format);
    }

    public interface VideoSourceTextureListener {
        void onVideoFrame(int textureId, long timestampNs, int cameraId, int rotation, int width, int height, int format, float[] transformMatrix);
    }

    protected int cameraId;
    protected int width;
    protected int height;
    protected int targetFps;
    protected int rotationMode;
    protected int outputRotation;
    protected boolean surfaceCBMode;
    protected boolean focusBySensor;
    protected Context context;
    protected SurfaceTextureHelper surfaceTextureHelper;
    protected int surfaceId = -1;
    protected boolean started = false;

    public int init(int cameraId, int width, int height, int targetFps, int rotationMode, int outputRotation, boolean surfaceCBMode, boolean focusBySensor, Context context, SurfaceTextureHelper surfaceTextureHelper) {
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
        this.targetFps = targetFps;
        this.rotationMode = rotationMode;
        this.outputRotation = outputRotation;
        this.surfaceCBMode = surfaceCBMode;
        this.focusBySensor = focusBySensor;
        this.context = context;
        this.surfaceTextureHelper = surfaceTextureHelper;
        return 0;
    }

    public int start(int surfaceId) {
        this.surfaceId = surfaceId;
        started = true;
        return 0;
    }

    public int stop() {
        started = false;
        return 0;
    }

    abstract void pause(boolean mute);

    abstract void resume();

    public abstract void destroy();

    public abstract int switchCamera();

    public abstract int setOrientation(int orientation);

    public abstract int setAutoFocus(boolean enable);

    public abstract boolean isSupportFocusPoint();

    public abstract int setFocusPoint(float x, float y);

    public abstract boolean isSupportExposurePoint();

    public abstract int setExposurePoint(float x, float y);

    public abstract boolean isCameraAutoFocusFaceModeSupported();

    public abstract int setCameraAutoFocusFaceModeEnabled(boolean enable);

    public abstract float getMaxZoom();

    public abstract int setZoom(float zoomFactor);

    public abstract float getCurrentZoom();

    public abstract int getCameraId();

    public abstract int setExposure(int value);

    public abstract int getCurrentExposure();

    public abstract int setTorch(boolean enable);

    public abstract boolean isSupportAutoFocus();

    public abstract boolean isSupportFlash();

    public abstract boolean isPreviewRunning();

    public abstract void setVideoSourceListener(VideoSourceListener listener);

    public abstract void setVideoSourceTextureListener(VideoSourceTextureListener listener);

    abstract void onMagneticChanged();

    abstract void onAccelerometerChanged();

    abstract int updateTexImage();

    abstract void getTransformMatrix(float[] mtx);
}
