// Stand-in for the Alibaba WebRTC fork (not served by any registry here): camera/texture helpers.
package org.webrtc.ali;

public class SurfaceTextureHelper {
    public void startListening(Object a0) {}
    public void getSurfaceTexture() {}
    public void stopListening() {}
    public void returnTextureFrame() {}

    public interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int a0, float[] a1, long a2);
    }
}
