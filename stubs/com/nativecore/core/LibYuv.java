// Stand-in for the native media core (not served by any registry here): player/encoder engine; plain stand-in, no native work.
package com.nativecore.core;

public class LibYuv {
    public static void turnAndRotation(byte[] a0, int a1, int a2, byte[] a3, int a4, int a5, int a6, int a7, int a8) {}
    public static void init() {}
    public static void uninit() {}
}
