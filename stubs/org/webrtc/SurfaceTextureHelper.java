// Stand-in for the live-cloud WebRTC fork (not served by any registry here): camera SurfaceTexture helper; plain stand-in: the camera gets a detached SurfaceTexture to
// fill, and as no GL thread is here to latch its images, no frame is handed to the listener.
package org.webrtc;

import android.graphics.SurfaceTexture;

public class SurfaceTextureHelper {
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(false);

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void startListening(OnTextureFrameAvailableListener listener) {
    }

    public void stopListening() {
    }

    public void returnTextureFrame() {
    }

    public void dispose() {
        surfaceTexture.release();
    }

    public interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs);
    }
}
