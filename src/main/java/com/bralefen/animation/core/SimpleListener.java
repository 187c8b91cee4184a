package com.bralefen.animation.core;

import android.animation.Animator;

/**
 * An animator listener that does nothing, for callers that need only some of the callbacks.
 */
public abstract class SimpleListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
