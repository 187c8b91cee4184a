package com.bralefen.views.listview.mixedgrid;

import android.view.View;
import android.view.ViewGroup;

import com.bralefen.views.listview.grid.BaseGrid;

/**
 * A list in which leading items take a full row each, while trailing items are packed into rows of
 * column-count cells.
 */
public interface MixedGrid extends BaseGrid {
    /**
     * Returns the number of leading items, each shown in its own row
     */
    int getLeadingCount();

    /**
     * Returns the number of trailing items, laid out in grid rows
     */
    int getTrailingCount();

    /**
     * Returns the width of a leading item
     */
    int getLeadingCellWidth();

    // true places the leading items before the trailing rows, false places them after
    boolean isLeadingFirst();

    /**
     * Get view for a leading item
     */
    View getLeadingView(int position, View convertVIew, ViewGroup parent);

    /**
     * Receives the combined cell index that the adapter passes to both view getters.
     */
    Object getEntry(int position);

    /**
     * Get view for a trailing item
     */
    View getTrailingView(int position, View convertVIew, ViewGroup parent);
}
