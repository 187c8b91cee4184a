package com.bralefen.video_render;

import java.nio.ByteBuffer;

/**
 * 视频编码输出：编码好的一帧、标志、出错与结束
 */
public interface IVideoRecordListener {
    void onCapEs(ByteBuffer buffer, int size, long pts, long dts, int flag);

    int onFlag(int flag);

    void onError(int error);

    void onEof();
}
