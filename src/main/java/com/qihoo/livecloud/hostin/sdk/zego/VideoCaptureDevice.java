/*
 * Zego capture device paired with QHLiveCloudVideoSourceForZego. Zego passes it a client in
 * allocateAndStart, and the factory then uses that client for frames and surface textures.
 * stopAndDeAllocate destroys and clears the client. supportBufferType reads the factory's transfer
 * mode to tell Zego which buffer kind to expect, and the camera, preview and view hooks return 0
 * without doing anything.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.view.View;

import com.qihoo.livecloud.tools.Logger;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;

/***
 * 这个类用于配合ZegoVideoCaptureFactory类一起实现Zego 外部滤镜
 *
 * 录制视频发送支持以下多种格式，可通过supportBufferType接口进行配置
 * （1）Surface，获取Surface后需要显式创建一个SurfaceTexture，然后直接交给系统录制视频编码器进行编码。
 * （2）SurfaceTexture，实现该接口之后 ZEGO SDK 会调用实现者传入的 SurfaceTexture，采集到的图像将直接输送到编码器中。
 * （3）VideoBuffer，用于将未编码的 YUV 图像法送给 SDK。
 * （4）GLTexture2D，用于将 GL 环境的纹理直接传递给编码器。
 *
 * Surface与SurfaceTexture区别：
 *  Surface和SurfaceTexture不是同一样东西。
 *  Surface 是一个真实的内存映射buffer。
 *  SurfaceTexture 是一个图像流。SurfaceTexture把提供的图像映射到Surface上，并且翻译成一种GLES的纹理。
 */
public class VideoCaptureDevice extends ZegoVideoCaptureDevice {

    /**
     * Null until allocateAndStart and again after a successful stopAndDeAllocate; while it is null
     * the factory returns no texture and drops frames.
     */
    private ZegoVideoCaptureDevice.Client mClient = null;

    private QHLiveCloudVideoSourceForZego mVideoSource;

    /**
     * Single-bit flag values; this class only ever returns MEM or SURFACE_TEXTURE.
     */
    public static final int PIXEL_BUFFER_TYPE_UNKNOWN         = 0;
    public static final int PIXEL_BUFFER_TYPE_MEM             = 1;
    public static final int PIXEL_BUFFER_TYPE_CV_PIXEL_BUFFER = 2;
    public static final int PIXEL_BUFFER_TYPE_SURFACE_TEXTURE = 4;
    public static final int PIXEL_BUFFER_TYPE_GL_TEXTURE_2D   = 8;

    public static final String TAG = "QHLiveCloudVideoSourceForZego";

    public VideoCaptureDevice(QHLiveCloudVideoSourceForZego videoSource) {
        this.mVideoSource = videoSource;
    }

    /**
     * 系统调用该接口申请资源并开始推流，用户在该接口初始化摄像头
     *
     * @param client 该参数用于发送采集的视频帧
     */
    @Override
    protected void allocateAndStart(ZegoVideoCaptureDevice.Client client){
        mClient = client;
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, TAG + ", allocateAndStart.....");
        }
    }

    /**
     * 系统调用该接口in Zego内部做资源清理
     */
    @Override
    protected void stopAndDeAllocate(){
        // If no client was set, or destroy throws, the exception is logged and mClient keeps its
        // value.
        try {
            mClient.destroy();
            mClient = null;
        } catch (Exception e) {
            Logger.e("LiveCloudHostIn", e.getMessage());
        }
    }

    /**
     * 供Zego 外部滤镜方式使用，get client ，需要在allocateAndStart接口中通过传入的参数获取
     */
    public ZegoVideoCaptureDevice.Client getClient() {
        return mClient;
    }

    /**
     * 支持视频帧的各种类型，也可以设置多种类型
     */
    @Override
    protected int supportBufferType() {
        // Mode 2 means surface texture and mode 1 memory buffers; with no video source it falls
        // back to surface texture.
        if (mVideoSource != null) {
            if (mVideoSource.getVideoTransMode() == 2) {
                if (Logger.LOG_ENABLE) {
                    Logger.d(TAG, TAG + ", supportBufferType: " + PIXEL_BUFFER_TYPE_SURFACE_TEXTURE);
                }
                return PIXEL_BUFFER_TYPE_SURFACE_TEXTURE;
            }
            if (Logger.LOG_ENABLE) {
                Logger.d(TAG, TAG + ", supportBufferType: " + PIXEL_BUFFER_TYPE_MEM);
            }
            return PIXEL_BUFFER_TYPE_MEM;
        }
        return PIXEL_BUFFER_TYPE_SURFACE_TEXTURE;
    }

    /**
     * 底层调用该接口通知外部滤镜模块开始推流
     * 客户可以启动摄像头进行采集
     */
    @Override
    protected int startPreview()
    {
        // Delegates to startCapture, which returns 0 without acting; stopPreview mirrors this with
        // stopCapture.
        return startCapture();
    }

    /**
     * 底层调用该接口通知外部滤镜模块停止推流
     * 客户可以停止摄像头采集
     */
    @Override
    protected int stopPreview()
    {
        return stopCapture();
    }


    /**
     * This and every hook below return 0 and change nothing, so snapshot, camera, torch,
     * resolution, frame rate, view, rotation and power-line requests have no effect here.
     */
    @Override
    protected int takeSnapshot() {

        return 0;
    }


    @Override
    protected int setFrontCam(int front) {
        return 0;
    }

    @Override
    protected int enableTorch(boolean enable) {
        return 0;
    }

    @Override
    protected int startCapture() {
        return 0;
    }

    @Override
    protected int stopCapture() {
        return 0;
    }
    @Override
    protected int setResolution(int width, int height) {
        return 0;
    }
    @Override
    protected int setFrameRate(int frameRate) {
        return 0;
    }
    @Override
    protected int setView(View view) {
        return 0;
    }
    @Override
    protected int setViewMode(int mode) {
        return 0;
    }
    @Override
    protected int setViewRotation(int rotation) {
        return 0;
    }
    @Override
    protected int setCaptureRotation(int rotation) {
        return 0;
    }
    @Override
    protected int setPowerlineFreq(int freq) {
        return 0;
    }

}
