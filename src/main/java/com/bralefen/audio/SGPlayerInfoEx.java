package com.bralefen.audio;

/**
 * 渲染项正在播放的一路视频；目前各渲染项都不报告
 */
public class SGPlayerInfoEx {
}
