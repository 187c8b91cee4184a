// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2;

import android.graphics.SurfaceTexture;
import android.view.View;

import java.nio.ByteBuffer;

/** An external video source that the SDK drives; the app's subclass hands frames to its Client. */
public abstract class ZegoVideoCaptureDevice {

    public static final int PIXEL_BUFFER_TYPE_UNKNOWN = 0;
    public static final int PIXEL_BUFFER_TYPE_MEM = 1;
    public static final int PIXEL_BUFFER_TYPE_CV_PIXEL_BUFFER = 2;
    public static final int PIXEL_BUFFER_TYPE_SURFACE_TEXTURE = 4;
    public static final int PIXEL_BUFFER_TYPE_GL_TEXTURE_2D = 8;

    public static class VideoCaptureFormat {
        public int width;
        public int height;
        public int[] strides = new int[4];
        public int rotation;
        public int pixel_format;
    }

    /** The SDK's side of a capture device. */
    public interface Client {
        void destroy();

        SurfaceTexture getSurfaceTexture();

        void onByteBufferFrameCaptured(byte[] data, int size, VideoCaptureFormat format, long referenceTimeMs, int referenceTimeScale);

        void onByteBufferFrameCaptured(ByteBuffer data, int size, VideoCaptureFormat format, long referenceTimeMs, int referenceTimeScale);
    }

    protected abstract void allocateAndStart(Client client);
    protected abstract void stopAndDeAllocate();
    protected abstract int startCapture();
    protected abstract int stopCapture();
    protected abstract int supportBufferType();
    protected abstract int setFrameRate(int framerate);
    protected abstract int setResolution(int width, int height);
    protected abstract int setFrontCam(int bFront);
    protected abstract int setView(View view);
    protected abstract int setViewMode(int nMode);
    protected abstract int setViewRotation(int nRotation);
    protected abstract int setCaptureRotation(int nRotation);
    protected abstract int startPreview();
    protected abstract int stopPreview();
    protected abstract int enableTorch(boolean bEnable);
    protected abstract int takeSnapshot();
    protected abstract int setPowerlineFreq(int nFreq);
}
