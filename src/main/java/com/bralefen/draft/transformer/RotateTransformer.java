/*
 * Tilts only the page at index 0 by up to 20 degrees as positionOffset grows, clockwise when isX
 * is true and counterclockwise otherwise; both reset methods set rotation back to zero.
 */
package com.bralefen.draft.transformer;

import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.view.View;

public class RotateTransformer implements PageTransformer {

    private IntEvaluator intEvaluator = new IntEvaluator();
    private FloatEvaluator floatEvaluator = new FloatEvaluator();
    private static final int minAngle = 0;
    private static final int maxAngle = 20;

    @Override
    public void transformPage(View view, float position, float positionX, float positionOffset, boolean isX, int pageIndex) {
        if (pageIndex == 0) {
            // IntEvaluator truncates to an int, so positionOffset 0.5 gives 10 degrees, or -10
            // when isX is false.
            int angle = isX ? intEvaluator.evaluate(positionOffset, minAngle, maxAngle) : intEvaluator.evaluate(positionOffset, minAngle, -maxAngle);
            view.setRotation(angle);
        }
    }

    @Override
    public void resetPage(View view, int pageIndex) {
        view.setRotation(0);
    }

    @Override
    public void reset(View view) {
        view.setRotation(0);
    }
}
