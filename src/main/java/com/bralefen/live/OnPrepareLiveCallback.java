package com.bralefen.live;

/**
 * Reports the start, progress, success or failure of preparing a live session.
 */
public interface OnPrepareLiveCallback {
    void onPrepareStart();
    void onPrepareProgress(int total, float progress);
    void onPrepareSuccess();
    void onPrepareFailed();
}
