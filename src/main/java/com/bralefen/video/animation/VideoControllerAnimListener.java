package com.bralefen.video.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * 视频控制栏显示、隐藏与淡入淡出动画的监听，只需覆写关心的回调
 */
public class VideoControllerAnimListener extends AnimatorListenerAdapter {
}
