/*
 * Tracks whether the large-subtitle mode is on and turns show and hide requests into single
 * callback calls, so a repeated request in the same direction does nothing. A show also records a
 * statistics event before the callback runs, and release drops the callback so any later request
 * is ignored.
 */
package com.bralefen.live.largesubtitle;

import com.bralefen.base.BaseApplication;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;

/**
 * 大字幕模块控制器，使用回调控制
 */
public class LargeSubtitleManager {

    public static final String TAG = "LargeSubtitleManager";

    private LargeSubtitleCallback callback;
    private boolean subtitleShown = false;

    public LargeSubtitleManager(LargeSubtitleCallback callback) {
        this.callback = callback;
    }

    /**
     * 显示大字幕
     */
    public void showSubtitle() {
        LivingLog.e(TAG, "onSlipRight:isLargeSubtitleShow:" + subtitleShown);
        // The flag flips only when a callback is present, so after release it keeps whatever value
        // it had last.
        if (!subtitleShown && callback != null) {
            EventAgentWrapper.onShowLiveLargeSubtitle(BaseApplication.getContext());
            callback.onShow();
            subtitleShown = true;
        }
    }

    /**
     * 隐藏大字幕
     */
    public void hideSubtitle() {
        LivingLog.e(TAG, "onSlipLeft:isLargeSubtitleShow:" + subtitleShown);
        if (subtitleShown && callback != null) {
            callback.onHide();
            subtitleShown = false;
        }
    }

    /**
     * 大字幕是否已经显示
     */
    public boolean isShowing() {
        return subtitleShown;
    }

    public void release() {
        callback = null;
    }

}
