package com.qihoo.livecloud.recorder.callback;

/**
 * Receives a captured output image.
 */
public interface RecorderOutputImageCallBack {

    void onOutputImage(byte[] imgData, int width, int height, int imageFormat);
}
