/*
 * Abstract adapter that gives HeaderEasyAdapter the PinnedHeaderAdapter role used by
 * PinnedHeaderItemDecoration; subclasses supply the remaining behaviour.
 */
package com.bralefen.yuewan.reserve.view;

import android.content.Context;

import com.bralefen.views.adapter.HeaderEasyAdapter;

import java.util.List;

public abstract class PinnedSectionAdapter<T> extends HeaderEasyAdapter<T> implements PinnedHeaderItemDecoration.PinnedHeaderAdapter {

    public PinnedSectionAdapter(Context context, List<T> list) {
        super(context, list);
    }

    /**
     * Pinned headers use Integer.MAX_VALUE as their view type, so item view types in subclasses
     * must differ from it.
     */
    public int getHeaderViewType() {
        return Integer.MAX_VALUE;
    }
}
