// Stand-in for the live-cloud SDK's beauty camera controller (camera capture drawn through GL into a GLSurfaceView), a device and renderer that is not rebuilt: it keeps what it is given and captures nothing.
package com.qihoo.livecloud.hostin.sdk.recorder.beauty;

import android.app.Activity;
import android.opengl.GLSurfaceView;


public class QHHostInRecorderController {

    private GLSurfaceView surfaceView;
    private Object videoSource;
    private boolean cameraOpen;

    public QHHostInRecorderController(Activity activity) {
    }

    public void initGLSurfaceView(GLSurfaceView view) {
        surfaceView = view;
    }

    public void setLiveCloudVideoSourceForAgora(Object source) {
        videoSource = source;
    }

    public void resumeCamera() {
        cameraOpen = true;
    }

    public void startCameraRecorder() {
        cameraOpen = true;
    }

    public void releaseCamera() {
        cameraOpen = false;
    }

    public void destroy() {
        releaseCamera();
        surfaceView = null;
        videoSource = null;
    }
}
