/*
 * Bottom sheet of actions for a detail page (share, report, delete, save picture and cancel),
 * built on the first show and reused. bindFeed must run after that first show, since it chooses
 * the visible rows from the page type and whether the user wrote the feed. Share opens a
 * ContentShareMenu popup whose download callback starts a video download. Report opens a
 * ReportDialog, and delete asks for confirmation before posting a delete request whose outcome
 * reaches the DeleteVideoListener. One flag is shared by all dismiss callbacks, so handing over
 * from the menu to another surface is not treated as closing.
 */
package com.bralefen.video.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.Comment.DialogUtils;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.env.AppEnv;
import com.bralefen.main.home.view.VideoDeletePopupMenuNew;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.picturecreate.util.PictureUtil;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.callback.VideoPlayManager;
import com.bralefen.video.callback.VideoPlayManagerProvider;
import com.bralefen.video.download.DownloadVideoDialog;
import com.bralefen.video.utils.VideoUtil;
import com.lidroid.xutils.BaseBean;

/**
 * 视频详情页面的更多菜单及删除提醒框
 *
 */
public class VideoDetailMoreMenu implements View.OnClickListener {

	public static final String TAG = "VideoDetailMoreMenu";

	private Context context;

	private PopupWindow sharePopup;
	private Dialog dialog;
	private TextView saveView;
	private TextView reportView;
	private TextView deleteView;
	private TextView shareView;
	private ContentShareMenu shareMenu;
	private ReportDialog reportDialog;
	private DownloadVideoDialog downloadDialog;

	/**
	 * Starts true and is cleared just before a dismissal that should not count as closing; the
	 * next dismiss callback restores it and returns without further action.
	 */
	private boolean skipDismissAction = true;

	private View saveDivider;
	private View reportDivider;
	private View deleteDivider;

	private String feedId;
	private String pageType;

	private String pageSource;

	BaseFocusFeed feed;

	/**
	 * Found from the context on each show; when the context is also a provider, the provider's
	 * manager replaces the context itself.
	 */
	private VideoPlayManager videoPlayManager;

	VideoDeletePopupMenuNew.DeleteVideoListener deleteListener;



	private DialogInterface.OnDismissListener dialogDismissListener =
			new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// A cleared flag marks a handover dismissal, so only the following dismissal
					// reaches the checks below.
					if (!skipDismissAction) {
						skipDismissAction = true;
						return;
					}
					// When a play manager is known and playback is running, the closing action is
					// skipped; with no manager it always proceeds.
					if (null != videoPlayManager && !videoPlayManager.isPaused()) return;
					onMenuDismissed();
				}
			};

	private PopupWindow.OnDismissListener popupDismissListener =
			new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (!skipDismissAction) {
						skipDismissAction = true;
						return;
					}
					if (null != videoPlayManager && !videoPlayManager.isPaused()) return;
					onMenuDismissed();
				}
			};

	/**
	 * Attached to the share menu only after it accepted the feed; it logs the download tap and
	 * then starts the download.
	 */
	private ContentShareMenu.DownloadVideoListener downloadListener = new ContentShareMenu.DownloadVideoListener() {
		@Override
		public void onDownload() {
			EventAgentWrapper.onShareButtonClick(AppEnv.getContext(),"video_download");
			downloadVideo();
		}
	};

	private void resetDismissState() {
	}

	private void onMenuDismissed() {
	}

	/**
	 * 显示更多菜单
	 *
	 */
	public void show(Context context) {
		// The context passed here is also used by later clicks, the report and delete dialogs and
		// the download; only the first call's context builds the dialog.
		if (null == dialog) {
			createDialog(context);
		}

		this.context = context;
		if (context instanceof VideoPlayManager) {
			videoPlayManager = (VideoPlayManager) context;
		}

		if (context instanceof VideoPlayManagerProvider) {
			videoPlayManager = ((VideoPlayManagerProvider) context).getPlayManager();
		}

		Window dialogWindow = dialog.getWindow();
		if (dialogWindow == null) {
			return;
		}
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.BOTTOM;
		lp.width = DisplayUtils.getScreenWidth();
		dialogWindow.setAttributes(lp);

		dialog.show();
		dialog.setOnDismissListener(dialogDismissListener);
		resetDismissState();
	}

	/**
	 * Call only after show has created the dialog, because the row views used below are assigned
	 * in createDialog.
	 */
	public void bindFeed(String feedId, BaseFocusFeed feed, String pageType, String pageSource) {
		this.feedId = feedId;
		this.feed = feed;
		this.pageType = pageType;
		this.pageSource = pageSource;

		// Save appears only for pic pages; delete and its divider only for the user's own feeds,
		// report and its divider only for others', so exactly one of delete and report shows.
		boolean showSave = TextUtils.equals(pageType, "pic");
		saveView.setVisibility(showSave ? View.VISIBLE : View.GONE);
		saveDivider.setVisibility(showSave ? View.VISIBLE : View.GONE);

		boolean isSelf = VideoUtil.isSelfAuthor(feed);

		deleteDivider.setVisibility(isSelf ? View.VISIBLE : View.GONE);
		deleteView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
		reportView.setVisibility(!isSelf ? View.VISIBLE : View.GONE);
		reportDivider.setVisibility(!isSelf ? View.VISIBLE : View.GONE);//给report加一个分割线视图
		// For the user's own feeds the top-row background goes to save when it shows, otherwise to
		// share; other feeds keep the backgrounds set at inflation.
		if (isSelf && showSave) {
			saveView.setBackgroundResource(R.drawable.btn_selector_top);
		} else if (isSelf && !showSave) {
			shareView.setBackgroundResource(R.drawable.btn_selector_top);
		}
	}

	/**
	 * Confirm-only listener: result and cancel do nothing, so deletion happens only through
	 * onCLickOk.
	 */
	abstract class TipDialogListener extends CustomDialogNew.DismissListener {

		@Override
		public void Trigger(Object object) {
		}

		@Override
		public void onClickCancel() {
		}
	}

	@SuppressLint("InflateParams")
	private void createDialog(Context ctx) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View dialogView = inflater.inflate(R.layout.video_detail_more_menu, null);

		dialog = new Dialog(ctx, R.style.UserMiniDialog);
		dialog.setContentView(dialogView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setCanceledOnTouchOutside(true);

		View cancelView = dialogView.findViewById(R.id.txt_cancel);
		cancelView.setOnClickListener(this);

		reportDivider = dialogView.findViewById(R.id.report_divider);
		reportView = (TextView) dialogView.findViewById(R.id.txt_report);
		reportView.setOnClickListener(this);

		saveDivider = dialogView.findViewById(R.id.save_divider);
		saveView = (TextView) dialogView.findViewById(R.id.txt_save);
		saveView.setOnClickListener(this);

		deleteDivider = dialogView.findViewById(R.id.delete_divider);
		deleteView = (TextView) dialogView.findViewById(R.id.txt_delete);
		deleteView.setOnClickListener(this);

		shareView = (TextView) dialogView.findViewById(R.id.txt_share);
		shareView.setOnClickListener(this);
	}

	public VideoDetailMoreMenu() {
	}

	public void setDeleteListener(VideoDeletePopupMenuNew.DeleteVideoListener listener) {
		this.deleteListener = listener;
	}

	/**删除动态*/
	final void deleteVideo() {
		// The start callback fires before the request is queued; success or failure follows from
		// the response handlers below.
		if (deleteListener != null) {
			deleteListener.onDeleteStart();
		}

		final ModelRequest request = new ModelRequest(HttpConstant.FEED.DELETE,
			new ModelRequestListener<BaseBean>() {

				@Override
				public void onAsyncResponse(BaseBean baseBean) {
				}

				@Override
				public void onResponse(BaseBean baseBean) {
					// An errno of 0 counts as success and hands back the bound feed; any other
					// errno reports failure with code 1099 and the delete-failure string.
					if (baseBean.errno == 0) {
						// success
						if (deleteListener != null) {
							deleteListener.onDeleteSuccess(feed);
						}
					} else {

						if (deleteListener != null) {
							deleteListener.onDeleteFailed(
									1099,
									StringUtils.getString(R.string.toast_delete_failure));
						}
					}
				}

				@Override
				public void onFailure(HttpError error, int statusCode, String msg,
									  BaseBean baseBean) {
					if (deleteListener != null) {
						deleteListener.onDeleteFailed(statusCode, msg);
					}
				}
			});
		request.addParam("relateid", feedId);
		HttpClient.addRequest(request);
	}


	/**
	 * Returns the shown popup, or null when there is no feed, the forwarded original was deleted,
	 * or the share menu rejects the feed; the last two cases also show a toast.
	 */
	private PopupWindow shareFeed(View topView, BaseFocusFeed feed) {
		if (null == feed) return null;

		EventAgentWrapper.onShareButtonClick(AppEnv.getContext(),"video_details");

		if (feed.isForwardAndOriginDeleted()) {
			ToastUtils.showToast(topView.getContext(), StringUtils.getString(R.string.dynamic_deleted));
			return null;
		}


		shareMenu = createShareMenu(topView.getContext());

		AuchorBean author = feed.author;
		// For a forward, the original feed and its author are shared instead; if the original has
		// no author, the forwarder's author is kept.
		if (feed instanceof ForwardFeed) {
			ForwardFeed forwardFeed = (ForwardFeed) feed;
			if (forwardFeed.origin != null) {
				feed = forwardFeed.origin;
				if (feed.author != null) {
					author = feed.author;
				}
			}
		}

		final BaseFocusFeed realFeed = feed;

		final String feed_uid = author.getUid();
		final String feed_verifiedname = author.getVerifiedName();

		shareMenu.setPageInfo(pageSource, pageType);

		// A false result means this feed cannot be shared, and no popup or download listener is
		// set up.
		final boolean rSetFeed = shareMenu.setFeed(realFeed.type, realFeed, feed_uid,
				feed_verifiedname, author);

		if (rSetFeed) {
			shareMenu.setDownloadListener(this.downloadListener);
			return shareMenu.show4();
		} else {
			ToastUtils.showToast(topView.getContext(), StringUtils.getString(R.string.focus_share_unsupport));
			return null;
		}
	}

	/**
	 * Orientation picks the menu: portrait gets the standard menu, anything else the full-video
	 * one. The context must be an Activity because of the cast.
	 */
	private ContentShareMenu createShareMenu(Context ctx) {
		if (Utils.isPortrait((Activity) ctx)) {
			return new ContentShareMenu(ctx, "video_details");
		} else {
			return new FullVideoShareMenu(ctx, "video_details");
		}
	}

	public boolean isShowing() {
		return (null != dialog && dialog.isShowing()) || (null != reportDialog && reportDialog.isShowing())
				|| (null != sharePopup && sharePopup.isShowing());
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.txt_report:
				if (UserUtils.isLogin()) {
					reportDialog = new ReportDialog(context, "");
					reportDialog.setSourceId(feedId);
					reportDialog.show();
					// Clearing the flag before dismissing makes the menu's dismiss callback
					// restore it and return, so only the report dialog's later dismissal runs the
					// closing checks.
					skipDismissAction = false;
					dialog.dismiss();

					reportDialog.setOnDismissListener(dialogDismissListener);
					resetDismissState();
				} else {
					jumpToLogin();
					dialog.dismiss();
				}
				break;
			case R.id.txt_delete:
				// Pic pages get the picture wording, all others the video wording; deletion runs
				// only from onCLickOk, and the menu closes at once while the confirmation stays
				// up.
				String tipMessage = StringUtils.getString(TextUtils.equals(pageType, "pic") ? R.string.video_delete_pic_tip : R.string.video_delete_video_tip);
				DialogUtils.showDialog((Activity)context, null, tipMessage, new TipDialogListener() {
					@Override
					public void onCLickOk() {
						deleteVideo();
					}
				});

				dialog.dismiss();
				break;
			case R.id.txt_share:
				EventAgentWrapper.onEvent(context, "detail_top_share_event");
				sharePopup = shareFeed(v, feed);
				dialog.dismiss();
				if (sharePopup != null) {
					sharePopup.setOnDismissListener(popupDismissListener);
					skipDismissAction = false;
				}
				resetDismissState();
				break;
			case R.id.txt_cancel:
				dialog.dismiss();
				break;
			case R.id.txt_save:
				// The image URL is derived from the bound feed and saved with the menu's context;
				// this case then falls into default's break.
				String picUrl = PictureUtil.getImageUrl(feed);
				LivingLog.log(TAG, "保存图片:picUrl:", picUrl);
				FileUtils.saveImage(context, picUrl);
				dialog.dismiss();
			default:
				break;
		}
	}

	private void jumpToLogin() {
		// Login opens only from an Activity that is not finishing; any other context skips it
		// silently.
		if (null != context && context instanceof Activity && !((Activity) context).isFinishing()) {
			ActivityJumpUtils.jumpLoginActivity((Activity)context);
		}
	}

	private void downloadVideo() {
		// Nothing happens until shareFeed has created a share menu; the download dialog is built
		// once and reused, and only video feeds are downloaded.
		if (null != shareMenu) {
			if (null == downloadDialog) {
				downloadDialog = new DownloadVideoDialog(context);
			}

			if (shareMenu.currentFeed instanceof VideoFeed) {
				VideoFeed videoFeed = (VideoFeed) shareMenu.currentFeed;
				downloadDialog.download(videoFeed);
			}
		}
	}

}
