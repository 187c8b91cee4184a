package com.bralefen.dialog.popup.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The content of one popup. Created by Popup.PopupManager, which then calls initOperation,
 * onCreateView, initView and updateView with the data, in that order.
 */
public abstract class AbsPopupProvider<T> {

    private Popup.PopupManager popupManager;
    private Popup.PopupOptions popupOptions;
    private FrameLayout container;
    private View rootView;

    public abstract View onCreateView();

    public abstract void initView(View rootView);

    public abstract void updateView(T data);

    public abstract void initOperation();

    @SuppressWarnings("unchecked")
    View create(Popup.PopupManager manager, Popup.PopupOptions options) {
        this.popupManager = manager;
        this.popupOptions = options;
        container = new FrameLayout(options.activity);
        initOperation();
        rootView = onCreateView();
        container.addView(rootView);
        initView(rootView);
        updateView((T) options.data);
        return container;
    }

    /** Inflated with the popup's frame as parent, so the root gets FrameLayout params. */
    public View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, container, false);
    }

    public Activity getActivity() {
        return popupOptions.activity;
    }

    public Popup.PopupOptions getPopupOptions() {
        return popupOptions;
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isShowing() {
        return popupManager != null && popupManager.isShowing();
    }

    public void hidePopupView() {
        if (popupManager != null) {
            popupManager.dismiss();
        }
    }
}
