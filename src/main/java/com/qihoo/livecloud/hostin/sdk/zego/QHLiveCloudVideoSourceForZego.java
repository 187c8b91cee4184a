/*
 * Acts as a Zego capture factory that hands out one VideoCaptureDevice and feeds the frames given
 * to deliverFrame into that device's Zego client. The device's supportBufferType reads back the
 * stored transfer mode to choose between surface-texture and memory buffers. Frames and
 * surface-texture requests reach Zego only after create has made the device and Zego has passed it
 * a client. Before that, frames are dropped and getSurfaceTexture returns null.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.tools.Logger;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

/**
 * 该类实现了ZegoVideoCaptureFactory类，用于Zego SDK的外部滤镜方式。
 * 这里需要设置外部打开、关闭、拍摄、停止接口。
 * 拿到视频帧数据后，调用deliverFrame接口抛出
 */
public class QHLiveCloudVideoSourceForZego extends ZegoVideoCaptureFactory implements QHLiveCloudVideoSourceEvent {

    /**
     * Holds only 1 or 2. The default, 2, makes the device ask for a surface texture; any other
     * value makes it ask for memory buffers.
     */
    private int mVideoTransMode = 2;

    public VideoCaptureDevice mDevice = null;

    public QHLiveCloudVideoSourceForZego() {

    }

    /**
     * cameraId is ignored; the same device is returned on every call until destroy releases it.
     */
    @Override
    protected ZegoVideoCaptureDevice create(String cameraId) {
        if (mDevice == null) {
            mDevice = new VideoCaptureDevice(this);
        }
        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, " + "QHLiveCloudVideoSourceForZego create().....");
        }
        return mDevice;
    }

    @Override
    protected void destroy(ZegoVideoCaptureDevice zegoVideoCaptureDevice) {
        // Clears the field only for the device this factory holds, so destroying some other device
        // keeps the current one.
        if (zegoVideoCaptureDevice == mDevice) {
            mDevice = null;
        }
    }

    @Override
    public void attach() {
    }

    @Override
    public void detach() {
    }

    @Override
    public void setVideoTransMode(int mode) {
        // Other values are ignored and the previous mode stays.
        if (mode == 2 || mode == 1) {
            mVideoTransMode = mode;
        }
    }

    public int getVideoTransMode() {
        return mVideoTransMode;
    }

    /**
     * 本函数用于获取 SurfaceTexture 实例并使用。仅供 ZEGO 内部使用，请勿调用。
     * 用于获取 SurfaceTexture 实例。
     * surface texture 在这里用于连接采集到的数据和显示窗口或者编码器。
     *
     * @return SurfaceTexture
     */
    @Override
    public SurfaceTexture getSurfaceTexture(int width, int height) {
        // width and height are not used; the texture comes from the client Zego passed to the
        // device.
        if(mDevice != null) {
            ZegoVideoCaptureDevice.Client client = mDevice.getClient();
            if(client != null) {
                return client.getSurfaceTexture();
            } else {
                Logger.e("LiveCloudHostIn", "LiveCloudHostIn,"+ "getSurfaceTexture failed in QHLiveCloudVideoSourceForZego, client is null!");
            }
        } else {
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn,"+ "getSurfaceTexture failed in QHLiveCloudVideoSourceForZego, mDevice is null!");
        }
        return null;
    }

    @Override
    public void deliverFrame(byte[] buf, int width, int height, int reserved0, int reserved1, int reserved2, int reserved3, int rotation, long currentTime, int format) {

        ZegoVideoCaptureDevice.VideoCaptureFormat videoCaptureFormat = new ZegoVideoCaptureDevice.VideoCaptureFormat();
        videoCaptureFormat.width = width;
        videoCaptureFormat.height = height;
        int size;
        // size is the byte count handed to Zego. Codes 1 and 3 and unknown codes assume 12 bits
        // per pixel, e.g. 640x480 gives 460800, while code 4 maps to Zego format 5 at one byte per
        // pixel.
        switch (format) {
            case 1:
                videoCaptureFormat.pixel_format = 1;
                // Luma stride is width rounded down to even, and each chroma stride is width/4*2,
                // e.g. width 641 gives 640, 320 and 320.
                videoCaptureFormat.strides[0] = (width % 2 == 1) ? width - 1 : width;
                videoCaptureFormat.strides[1] = width / 4 * 2;
                videoCaptureFormat.strides[2] = videoCaptureFormat.strides[1];
                videoCaptureFormat.strides[3] = 0;
                size = width * height * 3 / 2;
                break;
            case 3:
                videoCaptureFormat.width = width;
                videoCaptureFormat.height = height;
                videoCaptureFormat.strides[0] = width;
                videoCaptureFormat.strides[1] = width;
                // Only this case forwards rotation.
                videoCaptureFormat.rotation = rotation;
                videoCaptureFormat.pixel_format = 3;
                size = width * height * 3 / 2;
                break;
            case 4:
                videoCaptureFormat.width = width;
                videoCaptureFormat.height = height;
                videoCaptureFormat.strides[0] = width;
                videoCaptureFormat.strides[1] = 0;
                videoCaptureFormat.strides[2] = 0;
                videoCaptureFormat.strides[3] = 0;
                videoCaptureFormat.pixel_format = 5;
                size = width * height;
                break;
            // Unknown codes leave pixel format and strides at their defaults.
            default:
                size = width * height * 3 / 2;
                break;
        }

        // reserved0 to reserved3 are never used; frames are dropped silently while no device or
        // client exists.
        if (mDevice != null) {
            ZegoVideoCaptureDevice.Client client = mDevice.getClient();
            if (client != null) {
                client.onByteBufferFrameCaptured(buf, size, videoCaptureFormat, currentTime, 1000);
            }
        }
    }
}
