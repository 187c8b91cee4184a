/*
 * Provides a springy easing curve for animations.
 */
package com.bralefen.snackbar.bar;

import android.view.animation.LinearInterpolator;

public class AnimationUtils {
    AnimationUtils() {}

    public static class JellyInterpolator extends LinearInterpolator {
        private float factor=0.5f;

        public void setFactor(float factor){
            this.factor=factor;
        }

        // Damped oscillation that overshoots and settles at 1
        @Override
        public float getInterpolation(float input) {
            // At input 0 the sine term is sin(-π/2) = -1, so the curve starts at 0; factor sets
            // the wobble period.
            return (float) (Math.pow(2, -10 * (input/1.5f)) * Math.sin((input/1.5f - factor / 4) * (2 * Math.PI) / factor) + 1);
        }
    }
}
