/*
 * A circle layout manager that passes each constructor straight to its parent; its only change is
 * an empty override of the hook `a`.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.view.View;

import com.leochuan.CircleLayoutManager;

public class NonRotateCircleLayoutManager extends CircleLayoutManager {
    public NonRotateCircleLayoutManager(Context context) {
        super(context);
    }

    public NonRotateCircleLayoutManager(Context context, boolean rotateItem) {
        super(context, rotateItem);
    }

    public NonRotateCircleLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * An empty body means this hook does nothing for this manager.
     */
    @Override
    protected void a(View child, float count) {
    }
}
