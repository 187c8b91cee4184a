// Stand-in for the live-cloud WebRTC fork (not served by any registry here): renders frames to a Surface through EGL; plain stand-in (draws nothing, hands each frame back).
package org.webrtc;

import android.view.Surface;

public class EglRenderer {
    public EglRenderer(String name) {
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, GlRectDrawer drawer, boolean usePresentationTimeStamp) {
    }

    public void createEglSurface(Surface surface) {
    }

    public void surfaceSizeChanged(int surfaceWidth, int surfaceHeight) {
    }

    public void renderFrame(VideoRenderer.I420Frame frame) {
        VideoRenderer.renderFrameDone(frame);
    }

    public void releaseEglSurface() {
    }

    public void release() {
    }
}
