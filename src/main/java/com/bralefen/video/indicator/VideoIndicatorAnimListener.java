package com.bralefen.video.indicator;

import android.animation.AnimatorListenerAdapter;

/**
 * 指示点移动动画的监听，只需覆写关心的回调
 */
public class VideoIndicatorAnimListener extends AnimatorListenerAdapter {
}
