/*
 * Base for per-type handlers of a sender-list RecyclerView. Each instance is tied to one view-type
 * number, creates its view holders and binds BuffSenderListBean rows to them, using a layout
 * inflater built from the application context.
 */
package com.bralefen.lashou.view.buff;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bralefen.base.BaseApplication;

abstract class AdapterDelegate<VH extends RecyclerView.ViewHolder> {
    private final int viewType;
    final LayoutInflater inflater;

    AdapterDelegate(int viewType) {
        // The inflater comes from the application context, so a delegate holds no reference to any
        // activity.
        this.inflater = LayoutInflater.from(BaseApplication.getContext());
        this.viewType = viewType;
    }

    /**
     * A delegate answers only for the single type number given at construction.
     */
    boolean matchesViewType(int viewType) {
        return this.viewType == viewType;
    }

    int getViewType() {
        return viewType;
    }

    abstract VH createViewHolder(ViewGroup parent, int viewType, BuffSenderListAdapter listAdapter, BuffGiftTimer buffGiftTimer);

    abstract void bindViewHolder(RecyclerView.ViewHolder holder, BuffSenderListBean listBean, int position, BuffGiftTimer buffGiftTimer);

    abstract boolean isSupported(int type);
}
