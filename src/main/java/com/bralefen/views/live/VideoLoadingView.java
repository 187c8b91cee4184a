/*
 * Keeps the loading cover's delayed animation off once hideLoading has run, until setLoadingData
 * is called again.
 */
package com.bralefen.views.live;

import android.content.Context;
import android.util.AttributeSet;

public class VideoLoadingView extends LiveLoadingView {
    public VideoLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoLoadingView(Context context) {
		super(context);
	}

	@Override
	public void setLoadingData(String url) {
		super.setLoadingData(url);
		mCanShowLoadingAnim = true;
	}

	@Override
	public void hideLoading(boolean force) {
		super.hideLoading(force);
		// Cleared even when the super call did nothing because the view was already hidden.
		mCanShowLoadingAnim = false;
	}
}
