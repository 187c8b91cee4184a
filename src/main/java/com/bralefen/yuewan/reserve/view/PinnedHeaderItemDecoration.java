package com.bralefen.yuewan.reserve.view;

import android.support.v7.widget.RecyclerView;

/**
 * The decoration of a RecyclerView with pinned section headers. This version's code uses only its
 * adapter contract (PinnedSectionAdapter implements it); no drawing is done here.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    /** The adapter of the list: its pinned header items have this view type. */
    public interface PinnedHeaderAdapter {
        int getHeaderViewType();
    }
}
