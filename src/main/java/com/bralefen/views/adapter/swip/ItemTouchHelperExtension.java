package com.bralefen.views.adapter.swip;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe helper whose swiped row stays open (its actions showing) until closeOpened().
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    private final Callback mCallback;
    private RecyclerView mRecyclerView;

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
        mCallback = callback;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    /**
     * Closes the row that a swipe left open: its content slides back and the row is bound again.
     */
    public void closeOpened() {
        RecyclerView.ViewHolder opened = mCallback.mOpened;
        if (opened == null || mRecyclerView == null) {
            return;
        }
        mCallback.mOpened = null;
        mCallback.onChildDraw(new Canvas(), mRecyclerView, opened, 0, 0, ACTION_STATE_IDLE, false);
        int position = opened.getAdapterPosition();
        if (mRecyclerView.getAdapter() != null && position != RecyclerView.NO_POSITION) {
            mRecyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {

        private RecyclerView.ViewHolder mOpened;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ACTION_STATE_SWIPE) {
                mOpened = viewHolder;
            }
        }
    }
}
