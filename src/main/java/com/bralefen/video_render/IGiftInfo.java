package com.bralefen.video_render;

/**
 * 交给渲染视图播放的礼物；播放回调把它原样交回
 */
public interface IGiftInfo {
}
