/*
 * Adds one gap after every item along the list's scrolling axis. The orientation passed to the
 * constructor decides which axis that is.
 */
package com.bralefen.views.recyclerview;

import android.graphics.Rect;
import android.view.View;

import android.support.v7.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;
    private int mOrientation;

    public int getItemSpace() {
        return space;
    }

    public SpaceItemDecoration(int orientation, int space) {
        this.mOrientation = orientation;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Any orientation other than VERTICAL_LIST puts the gap on the right, not only
        // HORIZONTAL_LIST.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, space);
        } else {
            outRect.set(0, 0, space, 0);
        }
    }
}
