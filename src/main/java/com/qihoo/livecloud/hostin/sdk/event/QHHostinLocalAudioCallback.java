package com.qihoo.livecloud.hostin.sdk.event;

/** Sees the local microphone's PCM before it is sent and gives back the PCM to send. */
public interface QHHostinLocalAudioCallback {
    byte[] onLocalAudioFrame(byte[] data, int sampleRate, int channels, int bitDepth);
}
