/*
 * Tracks the first visible adapter position of a RecyclerView while it scrolls and hands that
 * position to the abstract onScrollTriggerEvent each time scrolling comes to rest with items on
 * screen. The layout manager kind is detected on the first onScrolled call and cached.
 * onScrollStateChanged reports whatever onScrolled last stored, so a settle with no earlier scroll
 * reports 0.
 */
package com.bralefen.yuewan.message.refresh;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class ChatEndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private int currentScrollState = 0;

    /**
     * Holds the first visible position recorded by the latest onScrolled; for staggered grids it
     * is the largest of the per-span values.
     */
    private int lastVisibleItemPosition;

    /**
     * Buffer sized to the span count on the first staggered scroll and reused afterwards; it is
     * not resized if the span count changes.
     */
    private int[] lastPositions;

    /**
     * 针对于RecyclerView的这些LayoutManager进行监听
     */
    public enum LayoutManagerType {
        LinearLayout,
        StaggeredGridLayout,
        GridLayout,
        ChipsLayout,
    }

    /**
     * Null until the first onScrolled detects it. It is protected, so a subclass may preset it; a
     * preset ChipsLayout falls to the default case and leaves the stored position untouched.
     */
    protected LayoutManagerType layoutManagerType;


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManagerType == null) {
            // GridLayoutManager extends LinearLayoutManager, so grid managers match here and go
            // through the LinearLayout case, which calls the same findFirstVisibleItemPosition.
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LinearLayout;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GridLayout;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.StaggeredGridLayout;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LinearLayout:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                break;
            case GridLayout:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                break;
            case StaggeredGridLayout:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions);
                // Each span reports its own first visible item and the largest is kept; for
                // example, spans {4, 2, 5} give 5.
                lastVisibleItemPosition = findMax(lastPositions);
                break;
            default:
                break;
        }

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        currentScrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Fires only once scrolling is idle and at least one child view is attached, so a list
        // with no children never triggers.
        if (visibleItemCount > 0 && currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollTriggerEvent(lastVisibleItemPosition);
        }
    }

    private int findMax(int[] lastPositions) {
        // Assumes at least one element, which holds because the array is sized to the span count.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * 触发下拉加载的标志
     *
     * @param lastVisibleItemPosition current first visible position
     */
    public abstract void onScrollTriggerEvent(int lastVisibleItemPosition);
}
