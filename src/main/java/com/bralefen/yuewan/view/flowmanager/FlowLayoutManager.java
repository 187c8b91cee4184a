package com.bralefen.yuewan.view.flowmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out left to right and starts a new row when the next one does not fit the width
 * (tags, labels, search history). The list scrolls vertically when the rows overflow.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    private int verticalOffset;
    private int totalHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            verticalOffset = 0;
            totalHeight = 0;
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            if (left + w > getPaddingLeft() + width && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += rowHeight;
                rowHeight = 0;
            }
            layoutDecorated(child, left, top - verticalOffset, left + w, top + h - verticalOffset);
            left += w;
            rowHeight = Math.max(rowHeight, h);
        }
        totalHeight = top + rowHeight + getPaddingBottom();
        verticalOffset = Math.max(0, Math.min(verticalOffset, totalHeight - getHeight()));
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, totalHeight - getHeight());
        int travel = Math.max(-verticalOffset, Math.min(dy, max - verticalOffset));
        verticalOffset += travel;
        offsetChildrenVertical(-travel);
        return travel;
    }
}
