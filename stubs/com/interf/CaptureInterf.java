// Stand-in for the native media core callback interfaces (not served by any registry here): callbacks the media engines call back into.
package com.interf;

import java.nio.ByteBuffer;

public class CaptureInterf {
    public void onErr(int a0, int a1) {}
    public void onCapAAC(ByteBuffer a0, int a1, int a2, long a3, int a4) {}
}
