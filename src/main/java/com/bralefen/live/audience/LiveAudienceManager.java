/*
 * Switches the live-room audience list between a dialog and a sidebar. show dismisses both, builds
 * a fresh dialog or sidebar and fills it. It then posts two tasks to the main thread: one copies
 * the scroll position of the display that was showing, and the other shows the new display. The
 * tasks run in posting order, so the position is restored before display. The activity passed to
 * show is kept for the delayed show tasks.
 */
package com.bralefen.live.audience;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.live.audience.adapter.LiveAudienceAdapter;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

public class LiveAudienceManager {
	
	public static final String TAG = "LiveAudienceManager";
	
	private LiveAudienceDialog dialog;
	private LiveAudienceSidebar sidebar;
	private LiveAudienceAdapter.OnAudienceClickListener clickListener;
	private Activity activity;
	/**
	 * Static, so every instance posts to the same main-thread queue.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public LiveAudienceManager(LiveAudienceAdapter.OnAudienceClickListener listener) {
		clickListener = listener;
	}

	public void show(final Activity activity, final boolean isSidebar, final String liveId, final String authorId, final String poster, final int orientation,final boolean isProomMode, final boolean isNobelMode) {
		this.activity = activity;
		
		if (!isSidebar) {
			// Captured before dismissAll, so the flag still says whether the sidebar was on screen
			// when this call began.
			final boolean isSidebarShowing = Utils.isSidebarShowing(sidebar);
			LivingLog.e(TAG, "showDialog:isSidebarShowing:" + isSidebarShowing);
			dismissAll();
			
			// Removes a show task still pending from an earlier call, so only the task posted
			// below shows the dialog.
			mainHandler.removeCallbacks(showDialogTask);
			
			dialog = new LiveAudienceDialog(activity);
			dialog.setAudienceClickListener(clickListener);
			dialog.setRoomMode(isProomMode, isNobelMode);
            if (!dialog.isShowing()) {
				dialog.setRoomMode(isProomMode, isNobelMode);
				// isSelf is true when the author is the logged-in user.
				dialog.showAudience(liveId, authorId, poster, TextUtils.equals(authorId, UserUtils.getUserId()));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						int offset = 0, offset2 = 0;
						// The dismissed sidebar object is still referenced, so its last scroll
						// position and offset can be read. Otherwise the list starts at position 0
						// with offset 0.
						if (isSidebarShowing && sidebar != null) {
							offset = sidebar.getAudienceCount();
							offset2 = sidebar.getOnlineCount();
						}
						dialog.setAudienceOffset(offset, offset2);
					}
				});
				mainHandler.post(showDialogTask);
			}
		} else {
			final boolean isDialogShowing = Utils.isDialogShowing(dialog);
			LivingLog.e(TAG, "showDialog:isDialogShowing:" + isDialogShowing);
			dismissAll();
			sidebar = new LiveAudienceSidebar(activity);
			sidebar.setAudienceClickListener(clickListener);
			
			mainHandler.removeCallbacks(showSidebarTask);
			LivingLog.e(TAG, "showDialog:isShowing:" + sidebar.isShowing());
			if (!sidebar.isShowing()) {
				sidebar.showAudience(liveId, authorId, poster, TextUtils.equals(authorId, UserUtils.getUserId()));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						int offset = 0, offset2 = 0;
						if (isDialogShowing && dialog != null) {
							offset = dialog.getAudienceCount();
							offset2 = dialog.getOnlineCount();
						}
						sidebar.setAudienceOffset(offset, offset2);
					}
				});
				
				mainHandler.post(showSidebarTask);
			}
		}
	}

	public void setRoomMode(boolean isProomMode, boolean isNobelMode){
			if (dialog != null) {
				dialog.setRoomMode(isProomMode, isNobelMode);
			}
	}
	
	public void dismissAll() {
		Utils.dismissDialog(dialog);
		Utils.dismissSidebar(sidebar);
	}
	
	public boolean isAudienceShowing() {
		return Utils.isDialogShowing(dialog) || Utils.isSidebarShowing(sidebar);
	}
	
	public void updateAudienceInfo(String authorId) {
		// Only one display is refreshed, and the dialog takes precedence when both report showing.
		if (Utils.isDialogShowing(dialog)) {
			dialog.updateAudienceInfo(authorId);
		} else if (Utils.isSidebarShowing(sidebar)) {
			sidebar.updateAudienceInfo(authorId);
		}
		
	}
	
	private Runnable showSidebarTask = new Runnable() {
		@Override
		public void run() {
			// Conditions are checked again when the task runs, because the activity may have
			// started finishing after the task was posted.
			if (activity != null && !activity.isFinishing() && !sidebar.isShowing()) {
				sidebar.show();
			}
		}
	};
	
	private Runnable showDialogTask = new Runnable() {
		@Override
		public void run() {
			if (activity != null && !activity.isFinishing() && !dialog.isShowing()) {
				dialog.show();
			}
		}
	};
}
