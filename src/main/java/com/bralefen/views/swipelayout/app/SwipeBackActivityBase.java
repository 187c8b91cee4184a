package com.bralefen.views.swipelayout.app;

import com.bralefen.views.swipelayout.SwipeBackLayout;

/**
 * An activity that a swipe from the left edge closes.
 */
public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enabled);

    /**
     * Slides the page out to the right and finishes the activity.
     */
    void scrollToFinishActivity();
}
