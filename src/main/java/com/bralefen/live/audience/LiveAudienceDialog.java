/*
 * Full-screen dialog hosting a LiveAudienceView, whose public calls pass straight through to that
 * view. Tapping the outer container dismisses the dialog, while taps on the audience view are
 * swallowed, and dismissing also clears the view's web view. The scroll getters and
 * setAudienceOffset let a caller carry the list position over from another audience display.
 */
package com.bralefen.live.audience;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.live.audience.adapter.LiveAudienceAdapter;
import com.bralefen.live.audience.view.LiveAudienceView;
import com.bralefen.utils.Utils;

public class LiveAudienceDialog extends CustomBaseDialog {

	public static final String SIDEBAR_TAG = "LiveAudienceSidebar";
	
	private LiveAudienceView audienceView;

	public LiveAudienceDialog(Context context) {
		super(context, R.style.UserMiniDialog);
		setContentView(R.layout.live_dialog_audience);
		initViews();
	}

	public void setRoomMode(boolean isProomMode, boolean isNobelMode) {
		if (audienceView != null) {
			audienceView.setProomMode(isProomMode, isNobelMode);
		}
	}
	
	@Override
	protected void setupWindow(Context context) {
		super.setupWindow(context);
		
		// Without a window there is nothing to size, so the layout change is skipped.
		if(getWindow() == null) {
			return;
		}
		
		getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().y=0;

		getWindow().setGravity(Gravity.BOTTOM);
		
		// Setting the edited attributes back on the window makes it apply the full-screen size and
		// bottom gravity.
		getWindow().setAttributes(getWindow().getAttributes());
	}
	
	public void showAudience(String liveId, String authorId, String poster, boolean isSelf) {
		audienceView.showAudience(liveId, authorId, poster, isSelf);
	}
	
	public void updateAudienceInfo(String authorId) {
		audienceView.refreshAudience(authorId);
	}
	
	private void initViews() {
		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		container.setOnClickListener(this);
		Utils.adjustContainer(getOwnerActivity(), container);
		audienceView = (LiveAudienceView) findViewById(R.id.live_audience);
		// 拦截点击，避免点到列表区域时关闭对话框
		audienceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
			}
		});
	}

	public void setAudienceClickListener(LiveAudienceAdapter.OnAudienceClickListener listener) {
		audienceView.setOnAudienceClickListener(listener);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.container) {
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		if (audienceView != null) {
			audienceView.clearWebView();
		}
		super.dismiss();
	}
	
	public  void setAudienceOffset(int offset, int offset2) {
		audienceView.scrollToPositionWithOffset(offset, offset2);
	}
	
	public int getAudienceCount() {
		// Returns the list's scroll position, not a count. LiveAudienceManager passes it, together
		// with getOnlineCount's scroll offset, into setAudienceOffset of the next display.
		return audienceView.getScrollPosition();
	}
	
	public int getOnlineCount() {
		return audienceView.getScrollOffset();
	}
}
