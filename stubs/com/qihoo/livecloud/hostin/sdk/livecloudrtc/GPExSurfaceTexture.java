// Stand-in for the live-cloud SDK's external-capture SurfaceTexture (an OES texture on the WebRTC EGL context whose frames go to GPWebRtcManager.onTextureFrame), a renderer that is not rebuilt: it offers a detached SurfaceTexture and forwards nothing.
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.graphics.SurfaceTexture;

public class GPExSurfaceTexture {

    private final Object rtcManager;
    private final int orientation;
    private SurfaceTexture surfaceTexture;

    public GPExSurfaceTexture(Object rtcManager, int width, int height, int orientation) {
        this.rtcManager = rtcManager;
        this.orientation = orientation;
        surfaceTexture = new SurfaceTexture(false);
        surfaceTexture.setDefaultBufferSize(width, height);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
