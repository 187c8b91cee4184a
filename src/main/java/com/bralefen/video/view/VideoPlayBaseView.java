package com.bralefen.video.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.base.CustomBaseView;
import com.bralefen.video.callback.VideoPlayComponent;
import com.bralefen.video.callback.VideoPlayManager;
import com.bralefen.video.callback.VideoPlayManagerProvider;

/**
 * Base for play views. It gets its play manager from the hosting context.
 */
public abstract class VideoPlayBaseView extends CustomBaseView implements VideoPlayComponent {


	private VideoPlayManager playManager;

	public VideoPlayBaseView(Context context) {
		super(context);
	}

	public VideoPlayBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		// The hosting context must implement VideoPlayManagerProvider, otherwise the cast throws.
		// Subclasses call this before their own setup.
		if (needPlayManager()) {
			setPlayManager(((VideoPlayManagerProvider)getContext()).getPlayManager());
		}
	}

	/**
	 * A view made before its page (the comments view in the screen's layout) returns false and is
	 * handed the page later through setPlayManager.
	 */
	protected boolean needPlayManager() {
		return true;
	}

	@Override
	public VideoPlayManager getPlayManager2() {
		return playManager;
	}

	@Override
	public void setPlayManager(VideoPlayManager playManager) {
		this.playManager = playManager;
	}
}
