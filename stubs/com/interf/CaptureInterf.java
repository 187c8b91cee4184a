// Stand-in for the nativecore engine's interface package (not served by any registry here): told of captured AAC audio and capture errors.
package com.interf;

import java.nio.ByteBuffer;

public interface CaptureInterf {
    void onErr(int type, int code);

    void onCapAAC(ByteBuffer buffer, int offset, int length, long pts, int index);
}
