package com.qihoo.livecloud.hostin.sdk.event;

/** Gets the side information (extra data) that a user sends along with the media. */
public interface QHLiveCloudMediaSideCallback {
    void onRecvMediaSideInfo(String uid, byte[] content, long timeStampMs);
}
