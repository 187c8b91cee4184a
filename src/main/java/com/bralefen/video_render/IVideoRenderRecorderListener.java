package com.bralefen.video_render;

/**
 * 录屏结果：成功时给出视频路径、封面路径与时长；失败时给出出错环节与错误码
 */
public interface IVideoRenderRecorderListener {
    enum ErrorType {
        RecordError,
        RenderError
    }

    void onSuccess(String path, String safePath, int duration);

    void onFailed(ErrorType type, int e, int e2);
}
