package com.bralefen.video_render;

import java.nio.ByteBuffer;

/**
 * 录屏时的音频输入：AAC 编码的配置与数据，以及采集或播放器的 PCM
 */
public interface RenderRecorderListener {
    int onExtraReady(ByteBuffer extra, int size);

    void onCapAudioAAC(ByteBuffer outputFrame, int size, long pts, int flag);

    void onCapAudioPCM(byte[] audioData, int channels, int sampleRate, int sampleFormat);

    void onCapAudioPCM(int playerId, int streamType, ByteBuffer pData, long offset, int nPcmSize, int sampleRate, int channel);
}
