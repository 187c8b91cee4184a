// Stand-in for the live-cloud SDK's camera recorder (capture and GL drawing of the local camera), a device and renderer that is not rebuilt: it keeps what it is given and captures nothing.
package com.qihoo.livecloud.hostin.sdk.recorder.general;

import android.content.Context;
import android.view.View;

import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;

public class QHVideoRecorder {

    private Object videoSource;
    private QHLocalVideoRenderCallback localVideoCallback;
    private View view;
    private boolean frontCamera = true;

    public QHVideoRecorder(Context context) {
    }

    public void setVideoSource(Object videoSource) {
        this.videoSource = videoSource;
    }

    public void setLocalVideoCallback(QHLocalVideoRenderCallback callback) {
        this.localVideoCallback = callback;
    }

    public void initGLSurfaceView(View view) {
        this.view = view;
    }

    public void preview() {
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void destroy() {
        view = null;
        videoSource = null;
        localVideoCallback = null;
    }
}
