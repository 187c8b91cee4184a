// Stand-in for the nativecore engine's interface package (not served by any registry here): receives encoded video.
package com.interf;

import java.nio.ByteBuffer;

public interface video_cap_interf {
    int onCapEs(ByteBuffer buffer, int size, long pts, long dts, int flag);

    int onEof();

    int onErr(int error);

    int onFlag(int flag);
}
