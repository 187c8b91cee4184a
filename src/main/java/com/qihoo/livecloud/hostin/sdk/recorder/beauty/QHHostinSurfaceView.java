/*
 * Sets up a GLSurfaceView whose rendering setup is handed to a recorder controller. The controller
 * is created during construction and told to resume the camera at once. Preview start and stop,
 * the Agora video source and teardown are passed on to that controller, and after destroy() most
 * calls do nothing.
 */
package com.qihoo.livecloud.hostin.sdk.recorder.beauty;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudVideoSourceForAgora;

/**
 * <p/>
 * Desc: gl surfaceview
 */
public class QHHostinSurfaceView extends GLSurfaceView {

    private QHHostInRecorderController mRecorderController;
    private QHLiveCloudVideoSourceForAgora mLiveCloudVideoSourceForAgora;
    private Activity mActivity;

    public QHHostinSurfaceView(Activity ctx) {
        super(ctx);
        // Assigned before init(), which passes this activity to the controller.
        mActivity = ctx;
        init();
    }

    /**
     * init
     */
    private void init() {
        mRecorderController = new QHHostInRecorderController(mActivity);
        mRecorderController.initGLSurfaceView(this);
        mRecorderController.resumeCamera();
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * start preview
     */
    public void startPreview() {
        if (mRecorderController != null) {
            mRecorderController.startCameraRecorder();
        }
    }

    public void stopPreview() {
        if (mRecorderController != null) {
            mRecorderController.releaseCamera();
        }
    }

    public void setLiveCloudVideoSourceForAgora(QHLiveCloudVideoSourceForAgora liveCloudVideoSourceForAgora) {
        // Stored even when the controller is gone, so the getter still returns it after destroy().
        mLiveCloudVideoSourceForAgora = liveCloudVideoSourceForAgora;
        if (mRecorderController != null) {
            mRecorderController.setLiveCloudVideoSourceForAgora(mLiveCloudVideoSourceForAgora);
        }
    }

    public QHLiveCloudVideoSourceForAgora getLiveCloudVideoSourceForAgora() {
        return mLiveCloudVideoSourceForAgora;
    }

    public void destroy() {
        if (mRecorderController != null) {
            mRecorderController.destroy();
            // Nulling the controller makes the null guards in the other methods skip their calls
            // after destroy, and a second destroy() does nothing.
            mRecorderController = null;
        }
    }
}
