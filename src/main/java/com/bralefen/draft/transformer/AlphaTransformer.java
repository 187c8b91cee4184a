/*
 * Fades only the page at index 0, whose alpha rises from 0.7 toward 1.0 as positionOffset falls
 * from 1 to 0; both reset methods restore full opacity.
 */
package com.bralefen.draft.transformer;

import android.animation.FloatEvaluator;
import android.view.View;

public class AlphaTransformer implements PageTransformer{

    private static final float MIN_ALPHA = 0.7f;
    private static final float MAX_ALPHA = 1.0f;
    private FloatEvaluator floatEvaluator = new FloatEvaluator();

    @Override
    public void transformPage(View view, float position, float positionX, float positionOffset, boolean isX, int pageIndex) {
            if (pageIndex == 0) {
                // Example: positionOffset 0.25 gives fraction 0.75, so alpha = 0.7 + 0.3 * 0.75 =
                // 0.925.
                view.setAlpha(floatEvaluator.evaluate(1 - positionOffset, MIN_ALPHA, MAX_ALPHA));
            }
    }

    @Override
    public void resetPage(View view, int pageIndex) {
        view.setAlpha(1f);
    }

    @Override
    public void reset(View view) {
        view.setAlpha(1f);
    }
}
