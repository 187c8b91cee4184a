/*
 * Adds grid spacing around RecyclerView items laid out by a GridLayoutManager. The constructor
 * precomputes a left and right inset for each column that share spacing across the row, and
 * getItemOffsets looks them up by the item's column after subtracting headerCount. When any inset
 * would be fractional, every offset, vertical ones included, is multiplied by spanCount so the
 * insets come out whole.
 */
package com.bralefen.views.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Array;

public class GridOffsetItemDecoration extends RecyclerView.ItemDecoration {
    private final int topOffset;
    public final int spacing;
    private final int bottomOffset;
    private final int spanCount;
    /**
     * offsets[column][0] is the left inset and offsets[column][1] the right, in unscaled pixels
     * that may be fractional.
     */
    private float[][] offsets;
    private int scale = 1;
    private int changedPositionStart = -1;
    private int changedItemCount = -1;
    protected int headerCount = 0;

    public GridOffsetItemDecoration(int topOffset, int spacing, int bottomOffset, int spanCount) {
        this.topOffset = topOffset;
        this.spacing = spacing;
        this.bottomOffset = bottomOffset;
        this.spanCount = spanCount;
        computeOffsets();
    }

    private void computeOffsets() {
        offsets = (float[][]) Array.newInstance(float.class, new int[]{spanCount, 2});
        for (int i = 0; i < spanCount; i++) {
            // Example: spanCount 2, spacing 5 gives 1 * 5 % 2 = 1 for column 1, so scale becomes 2
            // and the check is skipped from then on; insets 0/2.5 and 2.5/0 are applied as 0/5 and
            // 5/0 pixels, and topOffset and bottomOffset are doubled.
            if (scale == 1) {
                if (((0.0f + ((float) i)) * ((float) spacing)) % ((float) spanCount) != 0.0f) {
                    scale = getSpanCount();
                }
            }
            offsets[i][0] = ((0.0f + ((float) i)) * ((float) spacing)) / ((float) spanCount);
            offsets[i][1] = ((0.0f + ((float) ((spanCount - 1) - i))) * ((float) spacing)) / ((float) spanCount);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views whose span size is above 1 get only the vertical offsets and no column inset.
        if (((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize() > 1) {
            outRect.top = topOffset * scale;
            outRect.bottom = bottomOffset * scale;
            outRect.left = 0;
            outRect.right = 0;
        } else {
            // A negative position, from an item before headerCount or a view without an adapter
            // position, returns with outRect as RecyclerView passed it.
            int position = parent.getChildAdapterPosition(view) - headerCount;
            if (position < 0) {
                return;
            }
            // Column is the position modulo spanCount, so position 5 in a 3-span grid takes column
            // 2's insets.
            int column = position % spanCount;
            outRect.top = topOffset * scale;
            outRect.left = (int) (offsets[column][0] * scale);
            outRect.bottom = bottomOffset * scale;
            outRect.right = (int) (offsets[column][1] * scale);
        }
    }

    class GridItemChangeObserver extends RecyclerView.AdapterDataObserver {
        GridItemChangeObserver() {
        }

        public void a(int positionStart, int itemCount, Object payload) {
            a(positionStart, itemCount);
        }

        /**
         * c records the range in changedPositionStart and changedItemCount; the other methods of
         * this observer record nothing.
         */
        public void c(int positionStart, int itemCount) {
            changedPositionStart = positionStart;
            changedItemCount = itemCount;
        }

        public void a(int positionStart, int itemCount) {
        }

        public void b(int positionStart, int itemCount) {
        }

        public void a(int fromPosition, int toPosition, int itemCount) {
        }

        public void a() {
        }
    }

    public int getSpanCount() {
        return spanCount;
    }
}
