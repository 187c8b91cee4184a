package com.bralefen.yuewan.widget;

import android.view.View;

/**
 * Tracks the page whose list scrolls under a collapsing header, so the header knows when that list
 * is back at its top.
 */
public class ScrollableHelper {

    /**
     * A page whose scrolling view drives the header.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer currentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.currentContainer = container;
    }

    /**
     * True when there is no current list or it cannot scroll further up.
     */
    public boolean isTop() {
        View view = currentContainer == null ? null : currentContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
