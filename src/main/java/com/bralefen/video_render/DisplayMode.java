package com.bralefen.video_render;

/**
 * 画面在目标区域中的缩放方式
 */
public enum DisplayMode {
    /**
     * 拉伸铺满
     */
    FULL,
    /**
     * 等比放大铺满，裁掉超出部分
     */
    CLIP,
    /**
     * 等比缩小完整显示
     */
    FIT,
    LANDSCAPE,
    PORTRAIT
}
