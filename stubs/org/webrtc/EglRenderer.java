// Stand-in for the live-cloud WebRTC fork (not served by any registry here): renderer, EGL and drawer helpers; plain stand-in.
package org.webrtc;

import android.view.Surface;

public class EglRenderer {
    public void createEglSurface(Surface a0) {}
    public void surfaceSizeChanged(int a0, int a1) {}
    public void releaseEglSurface() {}
    public void release() {}
}
