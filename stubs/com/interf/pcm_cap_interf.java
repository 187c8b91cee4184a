// Stand-in for the nativecore engine's interface package (not served by any registry here): receives PCM audio.
package com.interf;

import java.nio.ByteBuffer;

public interface pcm_cap_interf {
    int onCapPCM(ByteBuffer buffer, int length, long ptsMillis, int flag);

    int onErr(int error);

    int onPCMInfoReady(int channels, int sampleRate, int samples);
}
