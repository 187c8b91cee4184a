/*
 * Lays out the focus grid and, once each full data change flagged by SubFocusFragment has been
 * laid out, either clears the fragment's firstLoad flag or resumes its adapter's statistics. The
 * flag is set by the fragment's adapter observer and reset here, so each full change is handled by
 * one pass.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;

class FocusGridLayoutManager extends RecyclerListViewWrapper<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData>.CleverLoadingGridManager {
    final SubFocusFragment fragment;

    FocusGridLayoutManager(SubFocusFragment fragment, ExploreFocusListWrapper wrapper, Context context, int spanCount, RecyclerView recyclerView) {
        // The qualified super call binds this inner-class manager to the given wrapper instance,
        // so the wrapper must not be null.
        wrapper.super(context, spanCount, recyclerView);
        this.fragment = fragment;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Runs once per full data change. The first change only clears firstLoad, and later ones
        // flush the statistics.
        if (fragment.dataChanged && !state.isPreLayout()) {
            if (fragment.firstLoad) {
                fragment.firstLoad = false;
            } else if (fragment.adapter != null) {
                fragment.adapter.resumeStatistics();
            }
            fragment.dataChanged = false;
        }
    }
}
