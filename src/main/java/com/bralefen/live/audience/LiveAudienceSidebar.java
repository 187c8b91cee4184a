/*
 * Sidebar form of the audience list: a BaseSidebar built from its own layout with a transparent
 * background. Its methods forward to the LiveAudienceSidebarView found in initViews and mirror
 * LiveAudienceDialog's methods, so LiveAudienceManager can swap between the two.
 */
package com.bralefen.live.audience;

import android.app.Activity;

import com.bralefen.R;
import com.bralefen.live.audience.adapter.LiveAudienceAdapter;
import com.bralefen.live.audience.view.LiveAudienceSidebarView;
import com.bralefen.live.landsidebar.BaseSidebar;

public class LiveAudienceSidebar extends BaseSidebar {

	public static final String SIDEBAR_TAG = "LiveAudienceSidebar";
	
	private LiveAudienceSidebarView sidebarView;
	
	public LiveAudienceSidebar(Activity activity) {
		super(activity);
	}
	
	@Override
	protected void initPopupWindow() {
		super.initPopupWindow();
	}

	@Override
	protected void initViews() {
		sidebarView = (LiveAudienceSidebarView) findViewById2(R.id.live_audience);
	}
	
	public void setAudienceClickListener(LiveAudienceAdapter.OnAudienceClickListener listener) {
		sidebarView.setOnAudienceClickListener(listener);
	}
	
	public void showAudience(String liveId, String authorId, String poster, boolean isSelf) {
		sidebarView.showAudience(liveId, authorId, poster, isSelf);
	}
	
	public int getAudienceCount() {
		// Returns the list's scroll position, and getOnlineCount returns its scroll offset.
		// Together they feed the dialog's setAudienceOffset when the display switches.
		return sidebarView.getScrollPosition();
	}
	
	public int getOnlineCount() {
		return sidebarView.getScrollOffset();
	}
	
	public void setAudienceOffset(int offset, int offset2) {
		sidebarView.scrollToPositionWithOffset(offset, offset2);
	}
	
	public void updateAudienceInfo(String authorId) {
		sidebarView.refreshAudience(authorId);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.live_sidebar_audience;
	}
	
	@Override
	protected int getBackgroundColorRes() {
		return android.R.color.transparent;
	}
}
