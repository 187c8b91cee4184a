/*
 * Shows a camera preview and records short MP4 clips with MediaRecorder, then hands each finished
 * clip to a preview screen. A control fragment, added one second after creation, drives everything
 * through two listener objects. One answers the fragment's queries with camera availability, torch
 * and zoom state and actions; the other turns its record callbacks into startRecording and
 * stopRecording calls. startRecording unlocks the camera held by CameraPreview and builds a
 * recorder from a high-quality profile overridden with the preview size. A local
 * ACTION_JUMP_FINISH broadcast closes the activity; its receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.bralefen.effvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.effvideo.view.CameraPreview;
import com.bralefen.localvideosdk.R;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

public class LocalVideoLowActivity extends BaseFragmentActivity implements WeakHandler.IHandler {

    /**
     * statReceiver finishes this activity whenever it receives this action; sendJumpFinish
     * broadcasts it in-process.
     */
    public static final String ACTION_JUMP_FINISH = "com.bralefen.effvideo.JUMPFINISH";

    public static final String CAN_SHOW_CAMERA_KEY = "canshow_camera";

    RelativeLayout rootLayout;
    LocalVideoControlFragment controlFragment;
    private CameraPreview cameraPreview;

    /**
     * Used for the delayed fragment start and passed on to the preview screen; handleMessage
     * ignores every message.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Set by each startRecording call and read by openPreview once a recording completes
     * successfully.
     */
    String outputPath = null;

    /**
     * Comes from the "isFrontCamera" extra, default true; the front lens is chosen only if the
     * device also has one.
     */
    public boolean frontCamera = true;
    private String label = "";

    private String source = null;

    /**
     * The "mode" extra, default 1, is passed to the fragment as its video type and to the preview
     * screen.
     */
    private int mode = 1;

    /**
     * Each method answers with camera state despite its name: isMuted reports whether the front
     * lens is active, onReset switches lenses, onRelease toggles the torch, and the zoom methods
     * follow below.
     */
    LiveControlListener liveControlListener = new LiveControlListener() {

        @Override
        public boolean isLiveStarted() {
            return LocalVideoLowActivity.this.isFrontCameraAvailable();
        }

        @Override
        public boolean isRecording() {
            return LocalVideoLowActivity.this.isRecordingSupported();
        }

        @Override
        public boolean isMuted() {
            return LocalVideoLowActivity.this.isBackCameraSelected();
        }

        @Override
        public void onReset() {
            LocalVideoLowActivity.this.switchCamera();
        }

        @Override
        public void onRelease() {
            LocalVideoLowActivity.this.toggleTorch();
        }

        @Override
        public void onLiveStateChanged(int status) {
            LocalVideoLowActivity.this.showCloseDialog(status);
        }

        @Override
        public boolean isPaused() {
            try {
                // camera is assigned only in startRecording, so before the first recording these
                // zoom queries return false or 0.
                if (camera != null) {
                    return camera.getParameters().isZoomSupported();
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public int getFrameRate() {
            try {
                if (camera != null) {
                    return camera.getParameters().getMaxZoom();
                }
            } catch (Exception e) {
            }
            return 0;
        }

        @Override
        public int getBitrate() {
            try {
                if (camera != null) {
                    return camera.getParameters().getZoom();
                }
            } catch (Exception e) {
            }
            return 0;
        }

        // Sets the zoom index after clamping it, e.g. with max zoom 30 a request of 45 becomes 30
        // and -3 becomes 0; returns false when there is no camera, zoom is unsupported or a camera
        // call throws.
        @Override
        public boolean isFeatureEnabled(int position) {
            try {
                if (camera != null && camera.getParameters().isZoomSupported()) {
                    // clamp the requested zoom to the supported range
                    if (position < 0) {
                        position = 0;
                    } else if (position > camera.getParameters().getMaxZoom()) {
                        position = camera.getParameters().getMaxZoom();
                    }
                    // A fresh Parameters object is changed and written back, since the zoom takes
                    // effect only through setParameters.
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setZoom(position);
                    camera.setParameters(parameters);
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public int getCameraId() {
            // Reports the front-facing constant whichever lens is active.
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

    };


    /**
     * Decides which dialog onBackPressed shows; set in onRecordSaved and cleared in
     * onRecordComplete.
     */
    private boolean recording = false;

    private LocalVideoControlFragment.OnStateListener stateListener = new LocalVideoControlFragment.OnStateListener() {
        @Override
        public void onRecordStarted(String outputpath) {
            // Stops any active recorder with no preview and no toast.
            stopRecording(false, false);
        }

        @Override
        public void onRecordSaved(String outputpath) {
            startRecording(outputpath);
            // A failed start nulls mediaRecorder through stopRecording, so this flag is true only
            // if prepare and start succeeded.
            recording = mediaRecorder != null;
        }

        @Override
        public void onRecordComplete(boolean isFinishing) {
            // success=true makes stopRecording open the preview screen for outputPath.
            stopRecording(true, false);
            recording = false;
        }

        @Override
        public boolean canRecord() {
            return true;
        }
    };

    private MediaRecorder mediaRecorder = null;
    private CamcorderProfile profile = null;
    private Camera camera = null;

    /**
     * Passed to CameraPreview as its requested size; the recorded size is read from the camera's
     * actual preview size when recording starts.
     */
    private int previewWidth = 640;
    private int previewHeight = 480;

    /**
     * Handed to the preview screen; this class never adds to it.
     */
    ArrayList<LocalVideoInfo> videoList = new ArrayList<LocalVideoInfo>();

    public void startControlFragment() {
        controlFragment = LocalVideoControlFragment.newInstance();
        controlFragment.setLiveControlListener(liveControlListener);
        controlFragment.setVideoType(mode);
        // commitAllowingStateLoss keeps the delayed commit from throwing if the activity state was
        // already saved.
        getSupportFragmentManager().beginTransaction().add(R.id.rl_main, controlFragment).commitAllowingStateLoss();
        controlFragment.setStateListener(stateListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is set, or the window request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_low);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerJumpReceiver();
        Intent intent = getIntent();
        if (intent != null) {
            // If reading the extras throws, the remaining fields keep their defaults.
            try {
                frontCamera = intent.getBooleanExtra("isFrontCamera", true);
                String labelSrc = intent.getStringExtra("label");
                if (!TextUtils.isEmpty(labelSrc)) {
                    label = labelSrc;
                }
                source = intent.getStringExtra("source");
                mode = intent.getIntExtra("mode", 1);
            } catch (Exception e) {
            }
        }
        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
        cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
        cameraPreview.setCameraCondfig(previewWidth, previewHeight, previewWidth, previewHeight);

        // Camera id 1 is used for front, 0 otherwise, including when front was asked for but the
        // device has none.
        if (frontCamera && cameraPreview.hasFrontCamera())
            cameraPreview.setCameraId(1);
        else
            cameraPreview.setCameraId(0);

        // Until this fires, controlFragment is null, so switchCamera and toggleTorch return early.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startControlFragment();
            }
        }, 1000);

        // warn when little storage is left
        if (GlobalFunctionsLite.getAvailableStorageMb(this) < 200) {
            ToastUtils.showToast(this, StringUtilsLite.getString(R.string.videocontrol_disk_need_check, new Object[0]));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the recorder without opening the preview; the recording flag keeps its value.
        stopRecording(false, false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterJumpReceiver();
    }

    @Override
    public void onBackPressed() {
        // While recording, OK asks the fragment to stop instead of closing; otherwise OK finishes
        // the activity.
        if (recording) {
            final CustomDialogNew cdn = new CustomDialogNew(this);
            cdn.setContent(StringUtilsLite.getString(R.string.videocontrol_finish_tips, new Object[0]));
            cdn.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    controlFragment.stopRecording(false);
                }

                @Override
                public void Trigger(Object dialogResult) {

                }

                @Override
                public void onClickCancel() {

                }
            });
            cdn.show();
        } else {
            final CustomDialogNew cdn = new CustomDialogNew(this);
            cdn.setContent(StringUtilsLite.getString(R.string.videocontrol_close_tips, new Object[0]));
            cdn.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    finish();
                }

                @Override
                public void Trigger(Object dialogResult) {

                }

                @Override
                public void onClickCancel() {

                }
            });
            cdn.show();
        }
    }

    private void startRecording(String outputpath) {
        // Only one recorder exists at a time; an active one is stopped silently first.
        if (mediaRecorder != null) {
            stopRecording(false, false);
        }
        outputPath = outputpath;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        // Refreshed on every start; the zoom callbacks use this reference.
        camera = cameraPreview.getCamera();

        if (camera != null) {
            try {
                Camera.Size size = camera.getParameters().getPreviewSize();
                // The camera must be unlocked before MediaRecorder can take it through setCamera.
                camera.unlock();
                mediaRecorder.setCamera(camera);
                // Audio and video sources must be set before setProfile.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                // The high-quality profile is then overwritten: H.264 at 1024*1024 = 1,048,576
                // bit/s, the preview dimensions, mono AAC at 64 kbit/s and 16 kHz, in an MPEG-4
                // container.
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

                profile.videoBitRate = 1024 * 1024;
                profile.videoCodec = MediaRecorder.VideoEncoder.H264;

                profile.videoFrameHeight = size.height;
                profile.videoFrameWidth = size.width;
                int degress = cameraPreview.getCameraOrientation();
                // At 90 or 270 degrees the axes swap: a 640x480 preview is reported as 480 wide
                // and 640 high; at 0 or 180 it stays 640x480.
                if (degress % 180 == 0) {
                    LocalVideoManager.setVideoWidth(size.width);
                    LocalVideoManager.setVideoHeight(size.height);
                } else {
                    LocalVideoManager.setVideoWidth(size.height);
                    LocalVideoManager.setVideoHeight(size.width);
                }
                profile.audioChannels = 1;
                profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
                profile.audioBitRate = 64000;
                profile.audioSampleRate = 16000;
                profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;

                mediaRecorder.setProfile(profile);
                // Caps a clip at 60 seconds; this class sets no listener for when the cap is
                // reached.
                mediaRecorder.setMaxDuration(60 * 1000);
                mediaRecorder.setOrientationHint(degress);
                mediaRecorder.setOutputFile(outputpath);

                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                stopRecording(false, true);
            }
        } else {
            stopRecording(false, true);
        }
    }

    /**
     * success opens the preview and takes precedence over error; error alone shows a camera-error
     * toast. If stop throws, the finally block still releases the recorder and nulls it, the
     * preview is skipped, and the outer catch shows the permission toast only when error is set.
     */
    private void stopRecording(boolean success, boolean error) {
        try {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } finally {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
            if (success) {
                openPreview();
            } else {
                if (error) {
                    ToastUtils.showToast(this, StringUtilsLite.getString(R.string.videocontrol_camera_error, new Object[0]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (error) {
                ToastUtils.showToast(this, StringUtilsLite.getString(R.string.videocontrol_recording_error_permission, new Object[0]));
            }
        }
    }

    private void openPreview() {
        // Passes the clip path, clip list, active lens, label, handler, source and mode; the other
        // arguments are fixed.
        LocalVideoManager.startPreviewActivity(this, outputPath, videoList, true, null, null, cameraPreview.isFrontCamera(), label, null, -1, null, null, handler, source, mode);
    }

    public boolean isFrontCameraAvailable() {
        if (cameraPreview != null) {
            return cameraPreview.hasFrontCamera();
        }
        return false;
    }

    /**
     * Returns whether the front lens is active, and true when there is no preview.
     */
    public boolean isBackCameraSelected() {
        if (cameraPreview != null) {
            return cameraPreview.isFrontCamera();
        }
        return true;
    }

    public void switchCamera() {
        if (controlFragment == null || cameraPreview == null) {
            return;
        }
        // The lens is switched before the front-camera check, so the toast follows a switch
        // attempt. After a switch the torch is marked off, and the flash button shows only on the
        // back lens.
        cameraPreview.switchCamera();
        if (!isFrontCameraAvailable()) {
            ToastUtils.showToast(this, StringUtilsLite.getString(R.string.videocontrol_no_camrea_front, new Object[0]));
            return;
        }
        controlFragment.setFlashBackground(false);
        flashOn = false;
        if (cameraPreview.isFrontCamera()) {
            controlFragment.setFlashVisible(false);
        } else {
            controlFragment.setFlashVisible(true);
        }
    }


    /**
     * Tracked here, not read from the camera; switchCamera resets it to false.
     */
    boolean flashOn = false;

    public void toggleTorch() {
        if (controlFragment == null || cameraPreview == null) {
            return;
        }
        if (flashOn) {
            controlFragment.setFlashBackground(false);
            cameraPreview.closeFlash();
        } else {
            controlFragment.setFlashBackground(true);
            cameraPreview.openFlash();
        }
        // The flag flips only after the fragment background and the camera flash have both been
        // changed.
        flashOn = !flashOn;
    }

    /**
     * status is ignored; OK reports a finished recording to the fragment, then closes the
     * activity.
     */
    public void showCloseDialog(int status) {
        final CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent(StringUtilsLite.getString(R.string.dialog_close_tips, new Object[0]));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (controlFragment != null)
                    controlFragment.onRecordFinished(true, false);
                dialog.dismiss();
                LocalVideoLowActivity.this.finish();
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void Trigger(Object dialogResult) {

            }
        });
        dialog.show();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    public void onCaptureProgress(float percentage) {
    }

    public boolean isRecordingSupported() {
        // The fragment's isRecording query therefore always receives false.
        return false;
    }

    public class ActivityStatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // TextUtils.equals also handles a null action.
            if (TextUtils.equals(ACTION_JUMP_FINISH, intent.getAction())) {
                LocalVideoLowActivity.this.finish();
            }
        }
    }

    ActivityStatReceiver statReceiver = new ActivityStatReceiver();


    public static void sendJumpFinish(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_JUMP_FINISH);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void registerJumpReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_JUMP_FINISH);
            // Registration failures are swallowed, in which case the jump broadcast will not close
            // this screen.
            android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(statReceiver, filter);
        } catch (Exception e) {
        }
    }

    public void unregisterJumpReceiver() {
        try {
            // Called from onDestroy; a failed unregister is only logged.
            android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(statReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Only delegates to the superclass, so closing behaves as in a plain activity.
        super.finish();
    }
}
