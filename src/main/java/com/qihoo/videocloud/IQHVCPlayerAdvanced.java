package com.qihoo.videocloud;

import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;

/** The live-cloud player's further controls: drawing into a surface, audio data, SEI and network statistics. */
public interface IQHVCPlayerAdvanced extends IQHVCPlayer {

    interface OnAudioPCMListener {
        void onAudioPCM(int playerId, int channelId, ByteBuffer pcmBuf, long timeUs, int samplesPerSec,
                        int channelCount, int bitsPerSample);
    }

    interface OnAudioVolumeListener {
        void onAudioVolume(int playerId, int volume);
    }

    interface OnSeiMetaListener {
        void onSeiMeta(int playerId, long timestamp, byte[] sei);
    }

    interface OnCustomizeSeiMetaListener {
        void onCustomizeSeiMeta(int playerId, byte[] sei, byte[] extra);
    }

    interface OnPlayerNetStatsListener {
        void onPlayerNetStats(int playerId, long v0, long v1, long v2, long v3, long v4, long v5, long v6, long v7,
                              long v8);
    }

    void setSurface(String tag, SurfaceTexture surfaceTexture);

    void setSurfaceViewport(int x, int y, int width, int height);

    int getRenderMode();

    int getPropertyRotate();
}
