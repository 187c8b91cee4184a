// Stand-in for the Alibaba WebRTC fork (not served by any registry here): camera/texture helpers.
package org.webrtc.ali;

public class RendererCommon {
    public static void horizontalFlipMatrix() {}
    public static void rotateTextureMatrix(float[] a0, int a1) {}

    public interface RendererEvents {
        void onFirstFrameRendered();
        void onFrameResolutionChanged(int a0, int a1, int a2);
    }
}
