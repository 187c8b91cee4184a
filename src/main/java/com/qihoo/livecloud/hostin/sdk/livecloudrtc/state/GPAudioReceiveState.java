package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * The audio-receiving figures of one remote user, filled in by the native engine.
 */
public class GPAudioReceiveState {
    private int delayEstimateMs;

    public int getDelayEstimateMs() {
        return delayEstimateMs;
    }
}
