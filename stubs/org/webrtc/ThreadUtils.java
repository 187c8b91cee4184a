// Stand-in for the live-cloud WebRTC fork (not served by any registry here): renderer, EGL and drawer helpers; plain stand-in.
package org.webrtc;

import android.os.Handler;

public class ThreadUtils {
    public static void invokeAtFrontUninterruptibly(Handler a0, Runnable a1) {}
}
