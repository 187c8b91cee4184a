/*
 * Coordinates linking for a viewer watching a live room, on top of LinkManager's video-view
 * handling. It lazily creates one LinkWatchPrepare for the apply panel and forwards show, exit,
 * connect and disconnect calls to it. When that prepare reports onPrepared, the local linked view
 * is reset. A GuestLinkDialog lets the viewer confirm or cancel a link. Events for the local view
 * (moved, closed, own link added, guest confirmed) go to an OnWatchLinkListener, while remote
 * views fall through to LinkManager's handlers. Two layout methods switch the portrait layout and
 * set drag and zoom on active views.
 */
package com.bralefen.link;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bralefen.R;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.dialog.GuestLinkDialog;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看直播时连线管理器
 */

public class LinkWatchManager extends LinkManager {
	
	private static final String LOG_TAG = "LinkWatchManager";

	/**
	 * A new dialog is created on each showGuestApplyDialog call unless one is already showing.
	 */
	private GuestLinkDialog guestDialog;
	
	/**
	 * Null until the first showPrepare. releasePrepare sets it back to null, so the next
	 * showPrepare builds a fresh instance with no apply id.
	 */
	private LinkWatchPrepare prepare;
	
	public interface OnWatchLinkListener extends OnLinkListener {
		public void onGuestApplyConfirmed(PushLianmaiBean bean);
		public void onVideoViewMoved(SlaveLink link, int index, Rect rect);
		public void onLinkClosed(SlaveLink link);
		public void onGuestApply(SlaveLink link);
	}
	
	private OnWatchLinkListener watchListener;
	
	/**
	 * Makes the base class use the watch listener as its OnLinkListener.
	 */
	@Override
	public OnLinkListener getListener() {
		return watchListener;
	}
	
	public void setWatchListener(OnWatchLinkListener listener) {
		watchListener = listener;
	}
	
	public LinkWatchManager(Context context, String liveId) {
		super(context, liveId);
	}
	
	@Override
	public void release() {
		// The prepare is exited first so any pending apply or link is quit or abandoned while it
		// still exists. dismissGuestDialog does nothing once released is true, so it runs ahead of
		// the base release.
		exitPrepareLink();
		dismissGuestDialog();
		super.release();
		watchListener = null;
		// Destroying the prepare makes its pending request callbacks return without effect.
		releasePrepare();
	}
	
	/**
	 * 释放连麦预处理对话框
	 */
	private void releasePrepare() {
		if (prepare != null) {
			prepare.destroy();
			prepare = null;
		}
	}
	
	/**
	 * 退出连麦预处理对话框
	 */
	public void exitPrepareLink() {
		if (prepare != null) {
			prepare.exitLink();
		}
	}
	
	/**
	 * 主动断开连线
	 */
	public void disconnectLink() {
		if (prepare != null) {
			prepare.disconnectLink();
		}
	}
	
	/**
	 * 连麦预处理对话是否打开且活动
	 * @return
	 */
	public boolean isPrepareActive() {
		if (prepare == null) {
			return false;
		}
		return prepare.isShowing();
	}
	
	/**
	 * 展示连麦预处理对话框
	 * @param isLandscape 直播是否为横屏
	 * @param isLandscapeVideo 直播视频是否为横屏
	 */
	public void showPrepare(boolean isLandscape, boolean isLandscapeVideo) {
		if (prepare == null) {
			// The cast requires the context passed to the constructor to be an Activity; any other
			// Context throws ClassCastException here.
			prepare = new LinkWatchPrepare((Activity)context, liveId);
			prepare.setPrepareListener(new LinkPrepare.PrepareLinkLisener() {
				@Override
				public void onPrepared() {
					// Runs after a quit or abandon succeeds, which may come after release, so it
					// is guarded.
					if (released || videoViews == null) {
						return;
					}
					LinkVideoView availableView = findAvailableVideoView();
					if (availableView != null) {
						resetView(availableView);
					}
				}
			});
		}
		prepare.showDialog(isLandscape, isLandscapeVideo);
	}
	
	@Override
	protected void bindVideoView(LinkVideoView view) {
		// Remote views never show the camera or close controls. Local views show both only in
		// portrait; in landscape they are left unchanged.
		if (view.isRemote()) {
			view.setCameraVisible(View.GONE);
			view.setCloseVisible(View.GONE);
		} else if (!isLandscape()) {
			view.setCloseVisible(View.VISIBLE);
			view.setCameraVisible(View.VISIBLE);
		}
		// 观看直播间连线用户ID不展示
		view.setUserViewVisible(View.GONE);
	}
	
	@Override
	public void removeLink(SlaveLink link) {
		if (link == null || link.getGuest() == null) {
			return;
		}
		// Compares the removed guest's uid with the current user's id, so only the user's own link
		// clears the prepare state and closes the guest dialog.
		if (TextUtils.equals(link.getGuest().getUid(), UserUtils.getUserId())) {
			// 移除的是当前用户自己的连线时重置状态
			if (prepare != null) {
				prepare.resetState();
			}
			if (guestDialog != null) {
				guestDialog.dismiss();
			}
		}
		super.removeLink(link);
	}
	
	@Override
	protected void notifyLinkPosition(LinkVideoView view) {
		// Drags of the local view are reported through notifyVideoMove; remote views use the base
		// handling.
		if (view.isRemote()) {
			super.notifyLinkPosition(view);
		} else {
			notifyVideoMove(view);
		}
	}
	
	/**
	 * 通知拖拽后的view位置
	 * @param view
	 */
	protected void notifyVideoMove(LinkVideoView view) {
		if (released || watchListener == null || view == null) {
			return;
		}
		// An index of -1 means the link is not tracked, so no move is reported. The Rect holds the
		// view's left, top, right and bottom from its layout.
		int index = indexOfLink(view.getSlaveLink());
		if (index != -1) {
			if (watchListener != null) {
				watchListener.onVideoViewMoved(view.getSlaveLink(), index, new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
			}
		}
	}
	
	@Override
	protected void notifyLinkRemoved(LinkVideoView view) {
		// Local removal goes to the watch listener, and remote removal goes to the base.
		if (view.isRemote()) {
			super.notifyLinkRemoved(view);
		} else {
			onLocalVideoRemoved(view);
		}
	}

	/**
	 * 本地关闭连麦通知
	 * @param view
	 */
	protected void onLocalVideoRemoved(LinkVideoView view) {
		if (released || watchListener == null || view == null) {
			return;
		}
		// After the listener is told, the guest dialog is closed and the prepare is destroyed, so
		// the next showPrepare starts clean.
		watchListener.onLinkClosed(view.getSlaveLink());
		dismissGuestDialog();
		releasePrepare();
	}
	
	/**
	 * 连麦请求提交成功后显示连线进行中
	 * @param content
	 */
	public void connectLink(String content) {
		if (prepare != null) {
			prepare.connectLink(content);
		}
	}
	
	/**
	 * 显示观众对话框
	 * @param bean 状态消息
	 */
	public void showGuestApplyDialog(final PushLianmaiBean bean) {
		Log.i("link-watch", "--linkWatch--showGuestApplyDlg:sn:" + bean.sn);
		// Returns if released or if a guest dialog is already showing, so repeated pushes do not
		// stack dialogs.
		if (released || (guestDialog != null && guestDialog.isShowing())) {
			return;
		}
		guestDialog = new GuestLinkDialog(context);
		if (anchor != null) {
			guestDialog.setAnchor(anchor);
		}
		// Touching outside does not close the dialog, so the viewer must pick confirm or cancel.
		guestDialog.setCanceledOnTouchOutside(false);
		guestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		guestDialog.setDismissListener(new GuestLinkDialog.DismissListener() {
			@Override
			public void onCancel() {
				// 拒绝的情况下
				ToastUtils.showToast(context, StringUtils.getString(R.string.link_canceled));
				// Asks the server to disconnect through the prepare. This does nothing if no
				// prepare exists or it holds no apply id.
				disconnectLink();
			}

			@Override
			public void onSure() {
				notifyGuestApply(bean);
			}
			
			@Override
			public void onDismiss(Object data) {
			}
		});
		guestDialog.show();
	}
	
	/**
	 * 通知activity观众确认连线
	 * @param bean 状态消息
	 */
	private void notifyGuestApply(PushLianmaiBean bean) {
		if (watchListener != null) {
			watchListener.onGuestApplyConfirmed(bean);
		}
	}
	
	/**
	 * 查找本地已连线的view
	 * @return
	 */
	public LinkVideoView findAvailableVideoView() {
		// Returns the first local view that carries a link, or null if there is none or videoViews
		// is null.
		if (videoViews == null) {
			return null;
		}
		for (LinkVideoView view : videoViews) {
			if (view != null && !view.isRemote() && view.getSlaveLink() != null) {
				return view;
			}
		}
		return null;
	}
	
	@Override
	protected void onSelfLinkAdded(SlaveLink link) {
		// The base handling runs first; the listener is then told unless the manager is released.
		super.onSelfLinkAdded(link);
		if (released) {
			return;
		}
		Log.i("link-watch", "--linkWatch--showGuestApplyDlg:sn:" + link.sn);
		if (watchListener != null) {
			watchListener.onGuestApply(link);
		}
	}
	
	/**
	 * 关闭观众对话框
	 */
	private void dismissGuestDialog() {
		// Does nothing when released, when there is no dialog, or when it is not showing.
		if (released || guestDialog == null || !guestDialog.isShowing()) {
			return;
		}
		Utils.dismissDialog(guestDialog);
	}
	
	/**
	 * 让竖屏直播切换为两边分屏布局
	 */
	public void layoutSplitEqual() {
		// Only portrait with a layout manager switches and turns off zoom and drag. The PK cover
		// is shown in every case.
		if (!isLandscape() && layoutManager != null) {
			layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_SPLIT_EQUAL);
			List<LinkVideoView> views = collectActiveViews();
			if (views != null) {
				for (LinkVideoView view : views) {
					view.setSupportZoom(false);
					view.setSupportDrag(false);
				}
			}
		}
		showPkCover();
	}
	
	/**
	 * 让竖屏直播切换为不对称布局
	 */
	public void layoutDifferentSize() {
		// Portrait with a layout manager switches, turns zoom and drag back on and hides the PK
		// cover when the view list exists. Landscape or no manager shows the cover instead.
		if (!isLandscape() && layoutManager != null) {
			layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
			List<LinkVideoView> views = collectActiveViews();
			if (views != null) {
				for (LinkVideoView view : views) {
					view.setSupportZoom(true);
					view.setSupportDrag(true);
				}
				hidePkCover();
			}
		} else {
			showPkCover();
		}
	}
	
	/**
	 * Collects views that carry a link, both local and remote. Returns null if videoViews is null
	 * and an empty list if none are linked.
	 */
	private List<LinkVideoView> collectActiveViews() {
		if (videoViews == null) {
			return null;
		}
		List<LinkVideoView> views = new ArrayList<LinkVideoView>();
		for (LinkVideoView view : videoViews) {
			if (view != null && view.getSlaveLink() != null) {
				views.add(view);
			}
		}
		return views;
	}
}
