/*
 * Keeps the progress and result of one video compose session in a process-wide singleton, so a
 * listener attached at any time can catch up. startSession resets the stored fields, and
 * reportProgress, reportComplete and finishCompose each record a state and push the matching
 * callback to the current listener. setListener replays the last stored state to a newly attached
 * listener. saveWatermarkedVideo is a separate path that hands a file to VideoWaterMarkManager
 * and, when asked, reports the outcome through AIDLCallbackManager.
 */
package com.bralefen.screenrecorder;

import android.os.Bundle;

import com.bralefen.effvideo.VideoWaterMarkManager;
import com.bralefen.service.AIDLCallbackManager;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;

public class ComposeVideoManager {

    public static final int RESULT_NONE = 0;
    public static final int RESULT_PROGRESS = 1;
    public static final int RESULT_DONE = 2;

    private static ComposeVideoManager instance;

    /**
     * -1 means no session (the initial value and the value after release); otherwise it holds the
     * RESULT_* code of the last report, which setListener uses to choose what to replay.
     */
    private int state = -1;
    private int progress;
    private String outputPath;
    private String coverPath;
    private int width;
    private int height;
    private long durationSeconds;

    private ComposeListener listener;

    private ComposeVideoManager() {
    }

    /**
     * Lazily creates the single instance; only this method is synchronized, so the state updates
     * below are not guarded by a lock.
     */
    public synchronized static ComposeVideoManager getInstance() {
        if (instance == null) {
            instance = new ComposeVideoManager();
        }
        return instance;
    }

    public void setListener(ComposeListener listener) {
        this.listener = listener;
        if (this.listener == null) {
            return;
        }
        // Replays only the last report: RESULT_PROGRESS resends the stored result through
        // onSuccess, RESULT_DONE resends onComplete, and RESULT_NONE resends progress only when it
        // is above 0, so a fresh session (state 0, progress 0) or state -1 replays nothing.
        if (state == RESULT_PROGRESS) {
            this.listener.onSuccess(progress, outputPath, coverPath, width, height, durationSeconds);
        } else if (state == RESULT_DONE) {
            this.listener.onComplete();
        } else if (state == RESULT_NONE && progress > 0) {
            this.listener.onProgress(progress);
        }
    }

    public static final int SOURCE_SCREEN = 1;
    public static final int SOURCE_CAMERA = 2;

    private int sourceType = 0;

    public int getSourceType() {
        return sourceType;
    }

    /**
     * Clears every earlier result, so a listener attached after this is not handed the previous
     * session's output paths.
     */
    public void startSession(int sourceType) {
        this.sourceType = sourceType;
        this.state = 0;
        this.progress = 0;
        this.outputPath = null;
        this.coverPath = null;
        this.width = 0;
        this.height = 0;
        this.durationSeconds = 0;
    }

    public void reportProgress(int progress) {
        this.state = RESULT_NONE;
        this.progress = progress;
        if (this.listener != null) {
            this.listener.onProgress(this.progress);
        }
    }

    public void reportComplete(int progress, String outputPath, String coverPath, int width, int height, long durationMs) {
        this.state = RESULT_PROGRESS;
        this.progress = progress;
        this.outputPath = outputPath;
        this.coverPath = coverPath;
        this.width = width;
        this.height = height;
        // Converts milliseconds to whole seconds, rounding down; e.g. 2500 ms becomes 2.5 and then
        // 2.
        this.durationSeconds = (long) Math.floor(durationMs / 1000f);
        if (this.listener != null) {
            this.listener.onSuccess(this.progress, this.outputPath, this.coverPath, this.width, this.height, durationSeconds);
        }
    }

    public void saveWatermarkedVideo(String original, String dst, int width, int height, int bitrate, boolean isReportResult) {
        VideoWaterMarkManager.getInstance().addWatermark(original, dst, width, height, bitrate, new VideoWaterMarkManager.VideoWaterMarkListener() {
            @Override
            public void onFailure(String dst) {
                if (isReportResult) {
                    notifyResult(false, dst);
                }
            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onSuccess(String dst) {
                // The file is scanned before any result is dispatched, and outcomes are sent back
                // only when isReportResult is set.
                FileUtils.scanFile(dst);
                LivingLog.e("selnetor_toffee", "saveVideo upadloadsuccess");
                if (isReportResult) {
                    notifyResult(true, dst);
                }
            }
        });
    }

    private void notifyResult(boolean isSuccess, String dst) {
        Bundle data = new Bundle();
        data.putInt("key_method", 2);
        data.putBoolean("result", isSuccess);
        data.putString("dst", dst);
        AIDLCallbackManager.dispatchBundle(data);
    }

    /**
     * Drops the listener and marks no session, but leaves progress and paths in place; they are
     * not replayed until a later report or startSession changes state.
     */
    public void release() {
        this.state = -1;
        this.listener = null;
    }

    public void finishCompose() {
        this.state = RESULT_DONE;
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    public static interface ComposeListener {
        public void onProgress(int progress);

        public void onSuccess(int progress, String outputPath, String coverPath, int width, int height, long duration);

        public void onComplete();
    }
}
