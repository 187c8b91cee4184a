package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * The video-sending figures of a WebRTC session, filled in by the native engine.
 */
public class GPVideoSendState {
    private int encodeFrameRate;
    private int mediaBitrateBps;

    public int getEncodeFrameRate() {
        return encodeFrameRate;
    }

    public int getMediaBitrateBps() {
        return mediaBitrateBps;
    }
}
