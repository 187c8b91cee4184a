// Stand-in for the native media core (not served by any registry here): player/encoder engine; plain stand-in, no native work.
package com.nativecore.utils;

public class LogDebug {
    public static void i(String a0, String a1) {}
    public static void e(String a0, String a1) {}
    public static void w(String a0, String a1) {}
    public static void w(String a0, String a1, Exception a2) {}
    public static void d(String a0, String a1) {}
    public static void SetDebug() {}
}
