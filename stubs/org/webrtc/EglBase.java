// Stand-in for the live-cloud WebRTC fork (not served by any registry here): EGL context holder; plain stand-in (no EGL context is made, nothing here draws).
package org.webrtc;

public class EglBase {
    public static final int[] CONFIG_PLAIN = new int[0];

    private final Context eglBaseContext = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    /** The context that renderers and codecs share. */
    public interface Context {
    }
}
