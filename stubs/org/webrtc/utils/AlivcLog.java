// Stand-in for the Alibaba WebRTC fork (not served by any registry here): log helper.
package org.webrtc.utils;

public class AlivcLog {
    public static void i(String a0, String a1) {}
    public static void e(String a0, String a1) {}
    public static void w(String a0, String a1) {}
}
