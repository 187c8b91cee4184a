/*
 * Swipe callback that lets a row slide only toward the start edge and moves just the foreground
 * content of swipe rows. Dragging and moves are turned off and onSwiped does nothing. onChildDraw
 * translates SwipItemHolder.contentView by dX, so the action views beneath it stay fixed in place.
 */
package com.bralefen.views.adapter.swip;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;

public class ItemTouchHelperSwipCallback extends ItemTouchHelperExtension.Callback {

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag directions, and swipe toward START only (left in left-to-right layouts).
        return makeMovementFlags(0, ItemTouchHelper.START);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The base drawing runs only for purely vertical offsets; a horizontal offset is applied
        // to contentView below instead, so the row as a whole is not shifted.
        if (dY != 0 && dX == 0) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
        if (viewHolder instanceof BaseEasyRecyclerAdapter.RecyclerViewHolder) {
            BaseEasyRecyclerAdapter.RecyclerViewHolder easyRecyclerViewHolder = (BaseEasyRecyclerAdapter.RecyclerViewHolder) viewHolder;
            // contentView is package-private, so this callback in the same package can move it
            // directly.
            if (easyRecyclerViewHolder.itemViewHolder instanceof SwipItemHolder) {
                ((SwipItemHolder) (easyRecyclerViewHolder.itemViewHolder)).contentView.setTranslationX(dX);
            }
        }
    }
}
