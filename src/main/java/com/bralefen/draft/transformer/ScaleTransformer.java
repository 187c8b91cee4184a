/*
 * Keeps the page at index 0 at full size and scales every other page between 0.95 and 1.0 by
 * positionOffset. resetPage reuses transformPage with a zero offset, while reset restores full
 * size.
 */
package com.bralefen.draft.transformer;

import android.animation.FloatEvaluator;
import android.view.View;

/**
 * 大小的变换器 pageIndex 0 为最中的位置
 */
public class ScaleTransformer implements PageTransformer {

    private static final int CENTER_INDEX = 0;
    private static final int DEFAULT_STEPS = 20;
    private FloatEvaluator floatEvaluator = new FloatEvaluator();


    @Override
    public void transformPage(View view, float position, float positionX, float positionOffset, boolean isX, int pageIndex) {

        //handle center page

        if (pageIndex == CENTER_INDEX) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else {
                // Each depth level differs by 0.05 in scale.
                float step = 1f / DEFAULT_STEPS;

                // Pages deeper than index 1 are held at the index-1 resting size of 0.95, with no
                // animation.
                if (pageIndex > 1){
                    positionOffset = 0;
                    pageIndex = 1;
                }

                // Caps the fraction at 1; pageIndex 1 with offset 0.4 yields 0.95 + 0.05 * 0.4 =
                // 0.97.
                float sreachingPosition = positionOffset >= 1 ? 1 : positionOffset;

                float scale = floatEvaluator.evaluate(sreachingPosition, 1 - pageIndex * step, 1 - (pageIndex-1) * step);
                view.setScaleX(scale);
                view.setScaleY(scale);
        }
    }

    @Override
    public void resetPage(View view, int pageIndex) {
            // Reapplies the resting scale for this index, so non-center pages return to 0.95, not
            // to 1.
            transformPage(view, 0, 0, 0, true, pageIndex);
    }

    @Override
    public void reset(View view) {
            view.setScaleX(1f);
            view.setScaleY(1f);
    }
}
