package com.qihoo.livecloud.livekit.api;

/** Gets each camera preview frame (NV21) of a live session. */
public interface QHVCCloudPreviewCallback {
    void onPreviewFrame(byte[] data, int width, int height);
}
