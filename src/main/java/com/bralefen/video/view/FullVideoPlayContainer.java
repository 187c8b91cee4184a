/*
 * Hosts the full-screen video layout. It moves a VideoDetailPlayView into and out of its video
 * container and wires that view to the full-screen top bar. Feed data and the delete listener are
 * passed straight through to the top bar. addPlayView and detachPlayView work as a pair:
 * detachPlayView reads only the first child of the container and then removes all of its children.
 */
package com.bralefen.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.home.view.VideoDeletePopupMenuNew;

public class FullVideoPlayContainer extends VideoPlayBaseView {

	public static final String TAG = "FullVideoPlayContainer";

	public static final int DURATION = 3000;

	public static final int ANIMATION_DURATION = 300;

	private ViewGroup videoContainer;

	private FullVideoPlayTopBar topBar;

	public FullVideoPlayContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		super.initViews();
		videoContainer = (ViewGroup) findViewById(R.id.video_container);
		topBar = (FullVideoPlayTopBar) findViewById(R.id.video_full_topbar);
	}

	public void setData(BaseFocusFeed feed, String location, String locationId) {
		topBar.setData(feed, location, locationId);
	}

	/**
	 * The play view fills the container. The top bar is handed over before enterFullScreen is
	 * called, so the bar is already set when full-screen mode starts.
	 */
	public void addPlayView(VideoDetailPlayView playView) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		videoContainer.addView(playView, params);
		playView.setTopBar(topBar);
		playView.enterFullScreen();
	}

	public VideoDetailPlayView detachPlayView() {
		VideoDetailPlayView playView = (VideoDetailPlayView) videoContainer
				.getChildAt(0);
		if (playView == null) {
			return null;
		}
		// The flag is cleared before removeAllViews so that the detached view can be returned to
		// the caller for reuse.
		playView.setNeedUnInit(false);
		videoContainer.removeAllViews();
		return playView;
	}

	public void setDeleteListener(
			VideoDeletePopupMenuNew.DeleteVideoListener listener) {
		topBar.setDeleteListener(listener);
	}

	/**
	 * Reports whether the top bar's more-menu is showing, not whether the bar itself is visible.
	 */
	public boolean isTopBarShown() {
		return topBar.isMoreMenuShowing();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_detail_fullscreen;
	}

}
