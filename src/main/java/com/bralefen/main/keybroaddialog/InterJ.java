package com.bralefen.main.keybroaddialog;

import android.view.animation.Interpolator;

/**
 * Decelerating curve for panels that move with the keyboard: fast at first, settling at the end.
 */
public class InterJ implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest * rest;
    }
}
