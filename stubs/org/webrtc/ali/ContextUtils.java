// Stand-in for the Alibaba WebRTC fork (not served by any registry here): camera/texture helpers.
package org.webrtc.ali;

public class ContextUtils {
    public static void getApplicationContext() {}
}
