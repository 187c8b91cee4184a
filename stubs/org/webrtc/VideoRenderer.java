// Stand-in for the live-cloud WebRTC fork (not served by any registry here): renderer, EGL and drawer helpers; plain stand-in.
package org.webrtc;

public class VideoRenderer {

    public interface Callbacks {
        void release();
        void renderFrame(org.webrtc.VideoRenderer.I420Frame a0);
    }

    public static class I420Frame {

    }
}
