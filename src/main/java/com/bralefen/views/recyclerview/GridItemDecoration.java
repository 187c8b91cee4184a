/*
 * Gives every RecyclerView item the same fixed margins on each side. One of three constructors
 * sets the margins once, and getItemOffsets applies them unchanged whatever the item's position.
 */
package com.bralefen.views.recyclerview;

import android.graphics.Rect;
import android.view.View;

import android.support.v7.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;


    /**
     * Only left and bottom are set here, so top and right stay at zero, the int default.
     */
    public GridItemDecoration(int left, int bottom) {
        this.mLeft = left;
        this.mBottom = bottom;
    }

    public GridItemDecoration(int space) {
        this.mLeft = space;
        this.mRight = space;
        this.mTop = space;
        this.mBottom = space;
    }

    public GridItemDecoration(int left, int right, int top, int bottom) {
        this.mLeft = left;
        this.mRight = right;
        this.mTop = top;
        this.mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
