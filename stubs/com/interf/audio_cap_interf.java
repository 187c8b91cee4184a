// Stand-in for the native media core callback interfaces (not served by any registry here): callbacks the media engines call back into.
package com.interf;

import java.nio.ByteBuffer;

public interface audio_cap_interf {
    int onCapAAC(ByteBuffer a0, int a1, long a2, int a3);
    int onErr(int a0);
    int onExtraReady(ByteBuffer a0, int a1);
}
