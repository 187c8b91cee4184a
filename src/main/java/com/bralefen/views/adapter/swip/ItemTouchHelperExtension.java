package com.bralefen.views.adapter.swip;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;

/**
 * Swipe helper whose swiped row stays open (its actions showing) until closeOpened().
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    private final Callback mCallback;
    private RecyclerView mRecyclerView;
    // Added before the helper's own listener, so it sees a press first: a press in the open
    // row's action area goes on to its action views, a press elsewhere only closes the row.
    private final RecyclerView.OnItemTouchListener mTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            SwipItemHolder<?> opened = swipItem(mCallback.mOpened);
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN || opened == null) {
                return false;
            }
            View row = mCallback.mOpened.itemView;
            if (e.getY() >= row.getTop() && e.getY() < row.getBottom()
                    && e.getX() >= row.getRight() - opened.getActionWidth()) {
                return false;
            }
            closeOpened();
            return true;
        }
    };

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
        mCallback = callback;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            mRecyclerView.removeOnItemTouchListener(mTouchListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnItemTouchListener(mTouchListener);
        }
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        RecyclerView.ViewHolder holder = mCallback.mOpened;
        SwipItemHolder<?> row = swipItem(holder);
        if (row == null) {
            return;
        }
        // A swiped row's content moves no further than its action width.
        row.contentView.setTranslationX(Math.max(row.contentView.getTranslationX(), -row.getActionWidth()));
        if (mCallback.mReleased && holder.isRecyclable()) {
            // Its slide after the release has ended: the helper lets go of it, so a press on its
            // actions is not taken as a new swipe. A row swiped far enough stays open.
            mCallback.mReleased = false;
            onChildViewDetachedFromWindow(holder.itemView);
            if (row.contentView.getTranslationX() == 0) {
                mCallback.mOpened = null;
            }
        }
    }

    private static SwipItemHolder<?> swipItem(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseEasyRecyclerAdapter.RecyclerViewHolder
                && ((BaseEasyRecyclerAdapter.RecyclerViewHolder) holder).itemViewHolder instanceof SwipItemHolder) {
            return (SwipItemHolder<?>) ((BaseEasyRecyclerAdapter.RecyclerViewHolder) holder).itemViewHolder;
        }
        return null;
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
        onChildViewDetachedFromWindow(opened.itemView);
        mCallback.onChildDraw(new Canvas(), mRecyclerView, opened, 0, 0, ACTION_STATE_IDLE, false);
        int position = opened.getAdapterPosition();
        if (mRecyclerView.getAdapter() != null && position != RecyclerView.NO_POSITION) {
            mRecyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {

        private RecyclerView.ViewHolder mOpened;
        private boolean mReleased;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ACTION_STATE_SWIPE) {
                mOpened = viewHolder;
            }
            mReleased = actionState != ACTION_STATE_SWIPE;
        }
    }
}
