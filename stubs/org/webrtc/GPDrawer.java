// Stand-in for the live-cloud WebRTC fork (not served by any registry here): renderer, EGL and drawer helpers; plain stand-in.
package org.webrtc;

import android.graphics.PointF;

public class GPDrawer {
    public void drawOESTexture(int a0, float[] a1, int a2, int a3, int a4, int a5, int a6, int a7) {}
    public void drawRGBTexture(int a0, float[] a1, int a2, int a3, int a4, int a5, int a6, int a7) {}
    public void drawYUVTexture(int[] a0, float[] a1, int a2, int a3, int a4, int a5, int a6, int a7) {}
    public void release() {}
    public void setFacePositions(PointF[] a0, float[] a1, int a2) {}
}
