package com.bralefen.video_render;

/**
 * 渲染视图上礼物动画的结束与出错
 */
public interface VideoRenderSurfaceViewCallback {
    void onGiftEnd();

    void onGiftError();
}
