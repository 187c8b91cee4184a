// Stand-in for the live-cloud WebRTC fork (not served by any registry here): renderer, EGL and drawer helpers; plain stand-in.
package org.webrtc;

import android.content.Context;

public abstract class EglBase {
    public static EglBase create() { return null; }
    public void getEglBaseContext() {}
    public static int CONFIG_PLAIN;

    public static class Context {

    }
}
