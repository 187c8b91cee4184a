package com.bralefen.video_render;

import java.nio.ByteBuffer;

/**
 * Receives the events that the render items (players and cameras) forward.
 */
public interface IVideoRenderItemCallback {
    void onSizeChanged(int width, int height);

    void onBufferingStart();

    void onBufferingProgress(int progress);

    void onBufferingStop();

    void onCompletion();

    void onError(int what, long extra);

    void onInfo(int what, long extra);

    void onSeiMeta(String uid, int playerId, long timestamp, byte[] sei);

    void onCustomizeSeiMeta(int playerId, byte[] sei, byte[] extra);

    void onCapAudioPCM(int handle, int size, ByteBuffer data, long pts, int channels, int sampleRate, int bitsPerSample);

    void onCapAudioPCM(byte[] data, int sampleRate, int channels, int bitsPerSample);

    void onPlayerNetStats(int type, long minNetSpeed, long maxNetSpeed, long avgNetSpeed,
                          long minRtmpDelay, long maxRtmpDelay, long avgRtmpDelay,
                          long minSdkRecvSize, long maxSdkRecvSize, long avgSdkRecvSize);

    void onTargetFrame(byte[] data, int width, int height);

    void onByteEffectError(int code, Object params);

    void onBlurStarted();

    void onBlurStoped();
}
