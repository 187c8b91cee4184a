package com.bralefen.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * One row of the easy recycler adapters: the adapter inflates getLayoutId(), hands the view to
 * bindView, then calls setListener, onSetListeners and onCreate once, and onSetValues for each
 * item it binds.
 */
public abstract class ItemViewHolder<T> {
    private View view;
    private Object listener;
    private T item;

    public abstract int getLayoutId();

    public abstract void onCreate(int viewType);

    public abstract void onSetValues(T item, PositionInfo positionInfo);

    /**
     * With a payload only part of the row changes; by default the whole row is bound again.
     */
    public void onSetValues(T item, PositionInfo positionInfo, Object payload) {
        onSetValues(item, positionInfo);
    }

    public void bindView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return view == null ? null : view.getContext();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) view.findViewById(id);
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    public Object getListener() {
        return listener;
    }

    public void onSetListeners() {
    }

    public void setItem(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }

    public void onDestroy() {
    }

    /** True while the holder is bound inside an Activity that is not finishing (as ViewHolder.isInActivityPage). */
    public boolean isInActivityPage() {
        return getView() != null && getContext() instanceof Activity && !((Activity) getContext()).isFinishing();
    }
}
