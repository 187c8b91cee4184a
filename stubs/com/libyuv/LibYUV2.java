// Stand-in for the native libyuv wrapper (not served by any registry here): YUV conversion core.
package com.libyuv;

public class LibYUV2 {
    public void a(byte[] a0, int a1, int a2, byte[] a3, int a4, int a5, int a6) {}
    public void a() {}
}
