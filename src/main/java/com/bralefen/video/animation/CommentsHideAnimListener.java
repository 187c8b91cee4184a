package com.bralefen.video.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * 评论区收起动画的监听，只需覆写关心的回调
 */
public class CommentsHideAnimListener extends AnimatorListenerAdapter {
}
