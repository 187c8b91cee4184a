package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

/**
 * A renderer that the WebRTC manager releases when its remote stream goes away.
 */
public interface GPReleaseAble {
    void release();
}
