// Stand-in for the native media core (not served by any registry here): player/encoder engine; plain stand-in, no native work.
package com.nativecore.core;

import java.nio.ByteBuffer;

public class pngcodec {
    public void init(String a0) {}
    public void width(long a0) {}
    public void height(long a0) {}
    public void decode(long a0, ByteBuffer a1, int a2, int a3) {}
    public void release(long a0) {}
}
