package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * The byte counts of a WebRTC session, filled in by the native engine.
 */
public class GPRtcState {
    private long bytesSent;
    private long bytesRecv;

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesRecv() {
        return bytesRecv;
    }
}
