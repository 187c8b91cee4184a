package com.qihoo.livecloud.hostin.sdk.event;

/** Gets the co-hosting session's mixed audio as PCM. */
public interface QHHostinAudioFrameCallback {
    void onAudioFrame(byte[] data, int sampleRate, int numOfChannels, int bitDepth);
}
