package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * The audio-sending figures of a WebRTC session, filled in by the native engine.
 */
public class GPAudioSendState {
    private float fractionLost;

    public float getFractionLost() {
        return fractionLost;
    }
}
