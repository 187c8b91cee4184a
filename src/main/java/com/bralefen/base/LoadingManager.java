package com.bralefen.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

/**
 * The loading, error and empty states of a content view: each is a view laid over the content,
 * made on first use; the error state's refresh button asks the callback to retry.
 */
public class LoadingManager {

    public interface LoadingRetryCallback {
        void onRetry();
    }

    /** Type 0: the state views fill the content view; any other type: they wrap their content. */
    public static final int TYPE_FILL = 0;

    private final ViewGroup contentView;
    private final LoadingRetryCallback callback;
    private final int type;
    private ViewLoading loadingView;
    private ViewError errorView;
    private View emptyView;

    public LoadingManager(ViewGroup contentView, LoadingRetryCallback callback) {
        this(contentView, callback, TYPE_FILL);
    }

    public LoadingManager(ViewGroup contentView, LoadingRetryCallback callback, int type) {
        this.contentView = contentView;
        this.callback = callback;
        this.type = type;
    }

    private void add(View view) {
        int size = type == TYPE_FILL ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.addView(view, new ViewGroup.LayoutParams(size, size));
    }

    public void showLoading() {
        hideAll();
        if (loadingView == null) {
            loadingView = new ViewLoading(contentView.getContext());
            add(loadingView);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showError(int iconRes, String message) {
        hideAll();
        if (errorView == null) {
            errorView = new ViewError(contentView.getContext());
            errorView.refresh_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onRetry();
                    }
                }
            });
            add(errorView);
        }
        ImageView icon = (ImageView) errorView.findViewById(R.id.aG);
        if (icon != null && iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        errorView.setErrorText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
        hideAll();
        if (emptyView == null) {
            emptyView = new ViewEmpty(contentView.getContext());
            add(emptyView);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /** A view of the caller's own in place of the plain empty state. */
    public void setEmptyView(View view) {
        if (emptyView != null && emptyView != view) {
            contentView.removeView(emptyView);
        }
        emptyView = view;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** Adds the caller's empty view to the given parent and uses it as the empty state. */
    public void attachEmptyView(ViewGroup parent, View view) {
        if (view.getParent() == null) {
            parent.addView(view);
        }
        setEmptyView(view);
    }

    public void hide() {
        hideLoading();
    }

    public void hideAll() {
        hideLoading();
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void reset() {
        hideAll();
    }
}
