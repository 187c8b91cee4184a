/*
 * Places the page at index 0 at absolute x from position and y from positionX. It slides the
 * index-1 page vertically from DraftingView.pageOffset toward zero as positionOffset grows, and
 * deeper pages stay at pageOffset.
 */
package com.bralefen.draft.transformer;

import android.animation.IntEvaluator;
import android.view.View;

import com.bralefen.draft.DraftingView;

/**
 * 垂直偏移的变换器
 */
public class TransFormTransformer implements PageTransformer {

    private IntEvaluator intEvaluator = new IntEvaluator();
    @Override
    public void transformPage(View view, float position, float positionX, float positionOffset, boolean isX, int pageIndex) {

        if (pageIndex == 0) {
            view.setX(position);
            view.setY(positionX);
        } else {
            // Deeper pages are clamped to the index-1 start, so they rest at y = pageOffset.
            if (pageIndex > 1) {
                positionOffset = 0;
                pageIndex = 1;
            }
            // Offsets above 1 are capped; with pageIndex 1 and offset 0.5, y = pageOffset + 0.5 *
            // (0 - pageOffset), truncated to an int.
            positionOffset = positionOffset > 1 ? 1 : positionOffset;
            // 平移
            view.setY(intEvaluator.evaluate(positionOffset, pageIndex* DraftingView.pageOffset, (pageIndex-1)* DraftingView.pageOffset));
        }
    }

    @Override
    public void resetPage(View view, int pageIndex) {
        transformPage(view,0 , 0, 0, true, pageIndex);
        // transformPage only sets y for non-center pages, so their x is cleared separately here.
        if (pageIndex != 0) {
            view.setX(0);
        }
    }

    @Override
    public void reset(View view) {
        view.setTranslationX(0);
        view.setTranslationY(0);
    }
}
