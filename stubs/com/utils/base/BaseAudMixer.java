// Stand-in for the native media core's audio mixer (mixes PCM channels and encodes AAC; its library is not served by any registry here): no mixer exists on this machine, so every call reports failure (-1) and no audio is delivered to the listener.
package com.utils.base;

import java.nio.ByteBuffer;

public class BaseAudMixer {

    /** What the mixer reports: the encoder's extra data, each AAC frame, errors and the end. */
    public interface aud_mix_listen {
        int onExtraReady(ByteBuffer csd, int size);

        int onCapAAC(ByteBuffer frame, int size, long time, int flag);

        int onErr(int what, int extra);

        int onComplete();
    }

    private static final int NO_MIXER = -1;

    public int init(aud_mix_listen listener) {
        return NO_MIXER;
    }

    public int begin() {
        return NO_MIXER;
    }

    public int mixEncInit(int style, int channels, int sampleRate) {
        return NO_MIXER;
    }

    public int mixOpenChannel(int channel, int type, int channels, int sampleRate, int bits) {
        return NO_MIXER;
    }

    public int mixSetData(int channel, ByteBuffer data, int length, long pts, int flag) {
        return NO_MIXER;
    }

    public int mixCloseChannel(int channel) {
        return NO_MIXER;
    }

    public void release() {
    }
}
