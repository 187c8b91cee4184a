// Stand-in for the native media core callback interfaces (not served by any registry here): callbacks the media engines call back into.
package com.interf;

import java.nio.ByteBuffer;

public interface video_cap_interf {
    int onCapEs(ByteBuffer a0, int a1, long a2, long a3, int a4);
    int onEof();
    int onErr(int a0);
    int onFlag(int a0);
    default void onCapEs(ByteBuffer a0, int a1, int a2, int a3, int a4) {}
}
