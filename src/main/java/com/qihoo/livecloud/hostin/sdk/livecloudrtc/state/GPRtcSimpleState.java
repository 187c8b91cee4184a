package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * The network quality and frame rate of a WebRTC session, filled in by the native engine.
 */
public class GPRtcSimpleState {
    private int state;
    private double averageFPS;

    public int getState() {
        return state;
    }

    public double getAverageFPS() {
        return averageFPS;
    }
}
