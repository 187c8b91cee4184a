/*
 * Records microphone audio to an AAC .m4a file under the app's "record_voice" external files
 * folder and reports results to one OnRecorderStatusChangeListener. startRecorder creates and
 * starts a MediaRecorder, then polls its peak amplitude every SPACE milliseconds on a Handler.
 * endRecorder measures elapsed time, classifies the take against MIN_DURATION and MAX_DURATION,
 * and then calls stopRecorder. stopRecorder cancels polling and releases the recorder; called
 * alone, it discards a take without any callback.
 */
package com.bralefen.main.square.publish;

import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;

import java.io.File;
import java.io.IOException;

public class RecorderManager {
    /**
     * Both limits are in milliseconds, 5000 and 180000 by default.
     */
    public int MIN_DURATION = 5 * 1000;
    public int MAX_DURATION = 3 * 60 * 1000;
    public static final int MAX_AMPLITUDE = 9;
    private MediaRecorder mMediaRecorder;

    private String mRecorderRootPath;

    private OnRecorderStatusChangeListener mOnRecorderStatusChangeListener;
    private boolean isRecord;
    private String mVoiceFilePath;
    private long mStartRecordTime;
    private static final int BASE = 400;
    private static final int SPACE = 200;

    /**
     * Also handed to MediaRecorder.setMaxDuration, which only happens in startRecorder, so a
     * change affects the next take.
     */
    public void setMaxDuration(int maxDuration) {
        MAX_DURATION = maxDuration;

    }

    public void setMinDuration(int minDuration) {
        MIN_DURATION = minDuration;

    }


    /**
     * If the folder cannot be obtained or created, mRecorderRootPath stays null and startRecorder
     * then returns without recording or calling back.
     */
    public RecorderManager() {
        File rootCacheDir = getVoiceCacheDir();
        if (rootCacheDir == null) {
            return;
        }

        mRecorderRootPath = rootCacheDir.getAbsolutePath();
    }

    /**
     * Handler() binds to the Looper of the constructing thread, so this object must be built on a
     * thread with a Looper, and polling runs there.
     */
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };

    private File getVoiceCacheDir() {
        File externalDir = BaseApplication.getInstance().getExternalFilesDir("record_voice");
        // external storage may be unavailable
        if (externalDir == null) {
            return null;
        }
        if (!externalDir.exists()) {
            if (!externalDir.mkdir()) {
                return null;
            }
        }

        return externalDir;
    }

    public long getStartRecordTime() {
        return mStartRecordTime;
    }

    public void startRecorder() {
        if (TextUtils.isEmpty(mRecorderRootPath)) {
            return;
        }
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Named after the current time in milliseconds, so each take gets its own file.
        mVoiceFilePath = new File(mRecorderRootPath, System.currentTimeMillis() + ".m4a").getAbsolutePath();
        mMediaRecorder.setOutputFile(mVoiceFilePath);
        mMediaRecorder.setMaxDuration(MAX_DURATION);

        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mStartRecordTime = System.currentTimeMillis();
            // The first poll runs synchronously here, before isRecord is set.
            updateMicStatus();
            // Set last, so an exception from prepare or start leaves isRecord false and
            // endRecorder reports nothing; the recorder object remains until stopRecorder releases
            // it.
            isRecord = true;
        } catch (IOException | RuntimeException e) {
        }
    }

    public void stopRecorder() {
        isRecord = false;
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        try {
            if (mMediaRecorder != null) {
                try {
                    // MediaRecorder.stop throws RuntimeException when no valid audio was captured;
                    // catching it keeps reset and release running.
                    mMediaRecorder.stop();
                } catch (RuntimeException e) {
                }
                mMediaRecorder.reset();
                mMediaRecorder.release();
            } else {
                return;
            }
        } catch (Exception e) {
        }
        mMediaRecorder = null;
    }

    public void endRecorder() {
        // Wall-clock length, e.g. 3200 ms with MIN_DURATION 5000 reports too short, and 60000 ms
        // reports complete.
        long strTime = System.currentTimeMillis() - mStartRecordTime;
        if (isRecord && mOnRecorderStatusChangeListener != null && !TextUtils.isEmpty(mVoiceFilePath)) {
            File file = new File(mVoiceFilePath);
            //录制完成
            if (file.exists()) {
                // An existing but empty file produces no callback; the recorder is still stopped
                // below.
                if (file.length() > 0) {
                    if (strTime < MIN_DURATION) {
                        //录制时间过短
                        mOnRecorderStatusChangeListener.onRecorderDurationTooShort();
                    } else if (strTime > MAX_DURATION) {
                        //录制时间过长
                        mOnRecorderStatusChangeListener.onRecorderDurationTooLong();
                    } else {
                        //录制完成
                        mOnRecorderStatusChangeListener.onRecorderComplete(mVoiceFilePath, strTime);
                    }
                }
            } else {
                //录制错误
                if (mOnRecorderStatusChangeListener != null) {
                    mOnRecorderStatusChangeListener.onRecorderError();
                }
            }
        }
        // Runs in every case, including when no listener is set or recording never started.
        stopRecorder();
    }

    public boolean isRecord() {
        return isRecord;
    }


    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // Example: a peak of 4000 gives ratio 10, 20 dB and level round(6.67) = 7; peaks below
            // 800 give ratio 0 or 1 and level 0.
            int ratio = mMediaRecorder.getMaxAmplitude() / BASE;
            int db = 0;
            if (ratio > 1) {
                db = (int) (20 * Math.log10(ratio));
            }

            int CuSpace = Math.round(db / 3.0F);

            if (mOnRecorderStatusChangeListener != null) {
                mOnRecorderStatusChangeListener.onRecorderAmplitudeUpdate(CuSpace);
            }

            // If the listener ends the take inside the callback above, this still posts once more;
            // that run finds mMediaRecorder null and the loop stops.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    public void setOnRecorderStatusChangeListener(OnRecorderStatusChangeListener onRecorderStatusChange) {
        mOnRecorderStatusChangeListener = onRecorderStatusChange;
    }

    public interface OnRecorderStatusChangeListener {

        void onRecorderComplete(String voiceFilePath, long strTime);

        void onRecorderAmplitudeUpdate(int db);

        void onRecorderError();

        void onRecorderDurationTooShort();

        void onRecorderDurationTooLong();
    }


}
