// Stand-in for the Alibaba WebRTC fork (not served by any registry here): the camera texture helper that the capture core hands in
// (that core is not part of this build, so nothing here makes one).
package org.webrtc.ali;

import android.graphics.SurfaceTexture;

public interface SurfaceTextureHelper {
    SurfaceTexture getSurfaceTexture();

    void startListening(OnTextureFrameAvailableListener listener);

    void stopListening();

    void returnTextureFrame();

    interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs);
    }
}
