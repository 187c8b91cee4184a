package com.bralefen.live.largesubtitle;

/**
 * 大字幕模式的回调接口
 */
public interface LargeSubtitleCallback {

    /**
     * LargeSubtitleManager calls this only on a hidden-to-shown change.
     */
    void onShow();  // 显示

    void onHide();  // 隐藏

}
