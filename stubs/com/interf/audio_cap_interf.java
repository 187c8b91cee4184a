// Stand-in for the nativecore engine's interface package (not served by any registry here): receives encoded audio.
package com.interf;

import java.nio.ByteBuffer;

public interface audio_cap_interf {
    int onCapAAC(ByteBuffer buffer, int size, long pts, int extraLength);

    int onErr(int error);

    int onExtraReady(ByteBuffer buffer, int size);
}
