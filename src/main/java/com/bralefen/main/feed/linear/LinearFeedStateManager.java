/*
 * Keeps each row's expansion state by adapter position. When RecyclerView recycles a row view, its
 * state is saved here, and getState returns it at a later bind.
 */
package com.bralefen.main.feed.linear;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class LinearFeedStateManager implements RecyclerView.RecyclerListener {
    SparseArray<LinearFeedState> feedStates = new SparseArray<>();

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        if (view instanceof FocusFeedUpdateInterface) {
            LinearFeedState state = ((FocusFeedUpdateInterface) view).getFeedState();
            // If the holder has no adapter position at recycle time, RecyclerView returns
            // NO_POSITION (-1), and the state is stored under that key. Entries stay tied to their
            // position until clearStates; getState returns null for positions never saved.
            int position = holder.getAdapterPosition();
            if (state != null) {
                feedStates.put(position, state);
            }
        }
    }

    public LinearFeedState getState(int position) {
        return feedStates.get(position);
    }

    public void clearStates() {
        feedStates.clear();
    }
}
