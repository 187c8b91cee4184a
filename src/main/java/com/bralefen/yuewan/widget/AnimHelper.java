package com.bralefen.yuewan.widget;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small view animations of the party pages' popups.
 */
public class AnimHelper {

    /** Moves the view's translation Y from one value to another and starts at once; returns the running animator. */
    public static ObjectAnimator startTranslateY(View view, long duration, long startDelay, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.start();
        return animator;
    }
}
