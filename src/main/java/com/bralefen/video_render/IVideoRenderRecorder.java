package com.bralefen.video_render;

/**
 * 直播画面录屏
 */
public interface IVideoRenderRecorder {
    void setListener(IVideoRenderRecorderListener listener);

    void start(String path);

    /**
     * @param save   是否保存录好的文件
     * @param reason 停止的原因，成功时原样交给 onSuccess
     */
    void stop(boolean save, int reason);

    void setRecordOffsetY(int offsetY);

    void setEncoderType(int encoderType);

    void setAACStyle(int aacStyle);

    void startRecordVideo(int bitrate, int fps, int mode, int offsetY, int encodeType);

    void stopRecordVideo(boolean save);
}
