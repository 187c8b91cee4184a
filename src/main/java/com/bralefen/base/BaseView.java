/*
 * Base RelativeLayout that other views extend: it inflates a layout into itself and can own a
 * LoadingManager for a content area, and it gives empty init, refresh and retry hooks for
 * subclasses to fill.
 */
package com.bralefen.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class BaseView extends RelativeLayout implements LoadingManager.LoadingRetryCallback {

	private final String tagName = BaseView.class.getSimpleName();

	protected LoadingManager loadingManager;

	public BaseView(Context context) {
		super(context);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void inflateLayout(int layoutId) {
		// Passing this as the root with attach set to true puts the inflated views straight into
		// this layout.
		LayoutInflater.from(getContext()).inflate(layoutId, this, true);
	}

	protected void initLoading(ViewGroup contentView) {

		// This view becomes the retry callback, so retries reach onRetry below, which does nothing
		// unless a subclass overrides it.
		this.loadingManager = new LoadingManager(contentView, this);

	}

	/**
	 * Lets a caller send retries to another callback instead of this view.
	 */
	protected void initLoading(ViewGroup contentView, LoadingManager.LoadingRetryCallback retryCallback) {
		this.loadingManager = new LoadingManager(contentView, retryCallback);
	}

	/**
	 * Empty by default; subclasses override it.
	 */
	public void init() {

	}

	/**
	 * Reloads the view's content. Empty by default; subclasses override it.
	 */
	public void refresh() {
	}

	@Override
	public void onRetry() {
	}

}
