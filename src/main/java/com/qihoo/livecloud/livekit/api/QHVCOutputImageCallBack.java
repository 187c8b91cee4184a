package com.qihoo.livecloud.livekit.api;

/** Receives a captured output image of the live kit. */
public interface QHVCOutputImageCallBack {
    void onOutputImage(byte[] imgData, int width, int height, int imageFormat);
}
