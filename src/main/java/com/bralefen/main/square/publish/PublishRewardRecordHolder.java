/*
 * List item that records a voice clip and lets the user review it before keeping it. Pressing the
 * record button checks permissions and starts a RecorderManager. Releasing the button ends the
 * recording, and RecorderManager reports back whether it is complete, too short, too long or
 * failed. A complete take is written into tmpMusicData and shown in the playback panel. There,
 * confirm makes it currentMusic and cancel discards both. Each step is also reported to an
 * optional OnEventListener.
 */
package com.bralefen.main.square.publish;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.PermisionUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

import java.io.File;

public class PublishRewardRecordHolder extends ItemViewHolder<String> {
    private TextView tipTv;
    private ImageView recordBtn;
    private ViewGroup recordRoot;
    private ViewGroup playRoot;
    private TextView cancelBtn;
    private TextView confirmBtn;
    private PlayVoiceView playView;
    /**
     * Created in onCreate, so setRewardMaxTime and setRewardMinTime only work after onCreate has
     * run.
     */
    private RecorderManager musicRecorder;
    private OnEventListener onEventListener;
    /**
     * Holds the latest finished take until confirm; currentMusic is what callers read as the
     * accepted clip.
     */
    private LocalMediaData tmpMusicData = new LocalMediaData();
    public LocalMediaData currentMusic = new LocalMediaData();
    public static final String TAG = "PublishRewardRecordHolder";
    private RecorderTouch recorderTouch;
    /**
     * All three must be granted before a press starts recording; otherwise the press only requests
     * them.
     */
    public static final String[] permissionsArray = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private static final int REQUEST_PERMISION_CODE = 1004;

    @Override
    public void onSetValues(String s, PositionInfo positionInfo) {

    }

    public void setRewardMaxTime(int maxTime) {
        musicRecorder.setMaxDuration(maxTime);
    }

    public void setRewardMinTime(int minTime) {
        musicRecorder.setMinDuration(minTime);
    }


    /**
     * Returns to the record panel and stops playback. It also fires onComplite, so listeners hear
     * it after cancel, error, too short and too long, not only after a good take.
     */
    private void showRecordIdle() {
        ViewUtils.showView(recordRoot);
        ViewUtils.hideView(playRoot);
        playView.clearVideo();

        if (onEventListener != null) {
            onEventListener.onComplite();
        }
    }

    private void showPlayIdle() {
        ViewUtils.showView(playRoot);
        ViewUtils.hideView(recordRoot);
        playView.clearVideo();
    }

    @Override
    public void onCreate(int position) {
        tipTv = getView().findViewById(R.id.JP);
        recordBtn = getView().findViewById(R.id.JL);
        recordRoot = getView().findViewById(R.id.JN);
        playRoot = getView().findViewById(R.id.FS);
        cancelBtn = getView().findViewById(R.id.gh);
        confirmBtn = getView().findViewById(R.id.jg);
        playView = getView().findViewById(R.id.FV);

        musicRecorder = new RecorderManager();
        musicRecorder.setOnRecorderStatusChangeListener(new RecorderManager.OnRecorderStatusChangeListener() {
            @Override
            public void onRecorderComplete(String voiceFilePath, long strTime) {
                File file = new File(voiceFilePath);
                LivingLog.e(TAG, "record lenght: " + file.length());
                LivingLog.e(TAG, "onRecorderComplete");
                tmpMusicData.path = voiceFilePath;
                tmpMusicData.duration = strTime;
                playView.initData(tmpMusicData);
                showPlayIdle();

                if (onEventListener != null) {
                    onEventListener.onComplite();
                }

            }

            @Override
            public void onRecorderAmplitudeUpdate(int strTime) {
                // Elapsed time is measured from the recorder's start time by the wall clock; the
                // level argument is not used for it.
                long recordTime = System.currentTimeMillis() - musicRecorder.getStartRecordTime();

                if (onEventListener != null) {
                    onEventListener.onRecordTimeRefresh(recordTime);
                }
                // Checked on every poll, which RecorderManager schedules 200 ms apart, so with the
                // default 180000 ms limit the take ends at the first poll at or past that mark.
                if (recordTime >= musicRecorder.MAX_DURATION) {
                    musicRecorder.endRecorder();
                }
            }

            @Override
            public void onRecorderError() {
                LivingLog.e(TAG, "onRecorderError");
                showRecordIdle();

            }

            @Override
            public void onRecorderDurationTooShort() {
                LivingLog.e(TAG, "onRecorderDurationTooShort");
                showRecordIdle();
                // The limit is shown in whole seconds, e.g. a 5000 ms minimum shows 5.
                ToastUtils.showToastText(BaseApplication.getContext(), "录音时间低于" + musicRecorder.MIN_DURATION / 1000 + "秒，请重新录制～");


            }

            @Override
            public void onRecorderDurationTooLong() {
                LivingLog.e(TAG, "onRecorderDurationTooLong");
                showRecordIdle();
                ToastUtils.showToastText(BaseApplication.getContext(), "录音时间长于" + musicRecorder.MAX_DURATION / 1000 + "秒，请重新录制～");

            }
        });


        recorderTouch = new RecorderTouch(new RecorderTouch.OnRecordTouchListener() {
            @Override
            public boolean onTouched() {

                // Each press first resets to the record panel, then starts a new recording.
                if (PermisionUtils.hasAllPermissions(getContext(), permissionsArray)) {
                    showRecordIdle();
                    musicRecorder.startRecorder();
                    if (onEventListener != null) {
                        onEventListener.onRecord();
                    }
                } else {
                    // The context is cast to Activity, so this holder needs an Activity context.
                    PermisionUtils.requestMissingPermissions((Activity) getContext(), REQUEST_PERMISION_CODE, permissionsArray);
                }


                // Returned whether or not recording started; RecorderTouch ignores the value.
                return true;
            }

            @Override
            public void onTouchCancel() {
                // stopRecorder discards the take without any status callback, so nothing reaches
                // tmpMusicData.
                musicRecorder.stopRecorder();
                showRecordIdle();

            }

            @Override
            public void onTouchComplete() {
                // isRecord turns true only once the recorder has actually started, so a release
                // after a denied permission or a failed start does nothing.
                if (musicRecorder.isRecord()) {
                    musicRecorder.endRecorder();
                }
            }
        });

        recordBtn.setOnTouchListener(recorderTouch);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消就直接关闭吧～
                showRecordIdle();
                playView.clearVideo();
                // Fresh objects drop the recorded path and duration; the mime type is set again on
                // them, as at the end of onCreate.
                currentMusic = new LocalMediaData();
                tmpMusicData = new LocalMediaData();
                tmpMusicData.mimeType = "voice";
                currentMusic.mimeType = "voice";

                if (onEventListener != null) {
                    //关闭
                    onEventListener.onCancel();
                }
            }
        });


        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentMusic now refers to the same object as tmpMusicData, not a copy, so a
                // later take also changes it until cancel replaces both.
                currentMusic = tmpMusicData;

                if (onEventListener != null) {
                    onEventListener.onComfirm();
                }
            }
        });

        tmpMusicData.mimeType = "voice";
        currentMusic.mimeType = "voice";

        playView.setPublishBg();

    }

    @Override
    public void onDestroy() {
        // Releases the recorder without status callbacks if a take is still running.
        musicRecorder.stopRecorder();
    }

    /**
     * Stops playback only; the recorder is left alone.
     */
    public void onStop() {
        playView.clearVideo();
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jM;
    }


    /**
     * Callbacks for the hosting screen: onRecord when recording starts and onRecordTimeRefresh
     * with elapsed milliseconds on each poll. onComplite fires whenever the panels reset or a take
     * completes. onCancel and onComfirm come from the two buttons.
     */
    public interface OnEventListener {

        void onRecord();

        void onCancel();

        void onComfirm();

        void onRecordTimeRefresh(long curDuration);

        void onComplite();


    }
}
