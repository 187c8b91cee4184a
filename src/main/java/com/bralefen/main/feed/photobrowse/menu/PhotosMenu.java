/*
 * A bottom-sheet action menu for one photo of a feed, offering save, share, delete, report and
 * cancel. The dialog and its buttons are built on the first show(context), so bindFeed must follow
 * that call, and setShareVisible does nothing before it. bindFeed chooses the current picture and
 * decides between delete and report by comparing the feed author with the signed-in user. Delete
 * runs as a chain: a confirm dialog, then the host callback closes the browser, then the delete
 * request is sent 300 ms later. On success the request posts a DeleteFocusInfo on the default
 * event bus.
 */
package com.bralefen.main.feed.photobrowse.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.env.AppEnv;
import com.bralefen.main.feed.photobrowse.view.PhotoBrowseView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class PhotosMenu  implements View.OnClickListener{
	private Dialog dialog;
	private View menuView;
	private Activity activity;

	private TextView deleteButton;
	private TextView shareButton;
	private TextView saveButton;
	private View saveDivider;
	private View deleteDivider;
	private TextView reportButton;
	private View reportDivider;
	public static final String TAG = "PhotosMenu";
	/**
	 * URL of the picture the menu acts on; taken from picUrls at index in bindFeed and used by
	 * save.
	 */
	private String picUrl;
	private PhotoBrowseView.PhotoHostCallback hostCallback;
	private BaseFocusFeed feed;
	private int index;
	private List<String> picUrls;
	private View shareAnchor;
	/**
	 * Created on first share and reused for later shares.
	 */
	private ContentShareMenu shareMenu;
	private String relateId;
	private ReportDialog reportDialog;


	public void show(Context context) {
		if (dialog == null) {
			initView(context);
		}
        // initView runs only while dialog is null, so the views and the stored activity come from
        // the first context passed in; later contexts are ignored.
        Window window = dialog.getWindow();
        // Without a window the menu is not shown at all.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Full screen width, the sheet at the bottom edge.
        attributes.x = 0;
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = DisplayUtils.getScreenWidth();
        window.setAttributes(attributes);

		dialog.show();
	}

	public void bindFeed(BaseFocusFeed feed, int index, List<String> picUrls) {
		this.feed = feed;
		this.index = index;
		this.picUrls = picUrls;
		// With an empty or null list, picUrl keeps whatever value it had before.
		if (Utils.isNotEmpty(picUrls)) {
			this.picUrl = picUrls.get(index);
		}

		if (this.feed == null) {
			return;
		}
		relateId = this.feed.relateid;
		AuchorBean author = this.feed.author;
		// the feed's author may delete it; anyone else may report it
		boolean owner = author != null && TextUtils.equals(this.feed.author.getUid(), UserUtils.getUserId());
		deleteDivider.setVisibility(owner ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(owner ? View.VISIBLE : View.GONE);

		reportButton.setVisibility(owner ? View.GONE : View.VISIBLE);
		reportDivider.setVisibility(owner ? View.GONE : View.VISIBLE);

		// The save button's background drawable changes with ownership, in step with the delete
		// row being shown or hidden.
		if (!owner) {
			saveButton.setBackgroundResource(R.drawable.btn_selector_bottom);
		} else {
			saveButton.setBackgroundResource(R.drawable.btn_selector_middle);
		}
	}

	private Activity getActivity() {
		return activity;
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		// The context must be an Activity, because the cast here fails for any other kind; the
		// stored activity is used later for the report, share and confirm dialogs.
		activity = (Activity) context;
		menuView = LayoutInflater.from(context).inflate(R.layout.photos_menu, null);
		dialog = new Dialog(context, R.style.UserMiniDialog);
		// The sheet takes full width and only the height its content needs; show() then pins it to
		// the bottom.
		dialog.setContentView(menuView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);

		reportDivider = menuView.findViewById(R.id.report_divider);
		reportButton = (TextView) menuView.findViewById(R.id.txt_report);
		reportButton.setOnClickListener(this);
		shareButton = (TextView) menuView.findViewById(R.id.txt_share);
		shareButton.setOnClickListener(this);
		saveButton = (TextView) menuView.findViewById(R.id.txt_save);
		saveButton.setOnClickListener(this);
		deleteButton = (TextView) menuView.findViewById(R.id.txt_delete);
		deleteButton.setOnClickListener(this);

		saveDivider = menuView.findViewById(R.id.save_divider);
		deleteDivider = menuView.findViewById(R.id.delete_divider);

		TextView cancelButton = (TextView) menuView.findViewById(R.id.txt_cancel);
		cancelButton.setOnClickListener(this);
	}

	public void setShareAnchor(View anchor) {
		shareAnchor = anchor;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_cancel:
			dialog.dismiss();
			break;
		case R.id.txt_save:
			LivingLog.debug(TAG, "保存图片:picUrl:", picUrl);
			// Saves whatever URL bindFeed last picked, which may be null if no list was ever
			// bound.
			FileUtils.saveImage(picUrl);
			dialog.dismiss();
			break;
		case R.id.txt_delete:
			// The menu is dismissed before the feed check, so it closes even when there is nothing
			// to delete.
			dialog.dismiss();
			if (feed == null) {
				return;
			}
			confirmDelete();
			break;
		case R.id.txt_report:
			// A new ReportDialog is built on every tap, keyed by the feed's relateid.
			reportDialog = new ReportDialog(getActivity(), "");
			reportDialog.setSourceId(relateId);
			reportDialog.show();
			dialog.dismiss();
			break;
		case R.id.txt_share:
			// Falls back to the menu's own view when no anchor was set.
			share(feed, shareAnchor == null ? menuView : shareAnchor);
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void share(BaseFocusFeed feed, View anchor) {
		if (feed == null) {
			return;
		}
		// The click event is recorded before the checks below, so a share aborted for a missing
		// real feed or author is still counted.
		EventAgentWrapper.onShareButtonClick(AppEnv.getContext(), "image_detail_share");
		BaseFocusFeed realFeed = feed.getRealFeed();
		if (realFeed == null || realFeed.author == null) {
			return;
		}
		if (shareMenu == null) {
			shareMenu = new ContentShareMenu(getActivity(), "image_detail_share");
		}
		// Details come from the real feed, but the multi-image forward flag is read from the outer
		// feed.
		shareMenu.setFeedWithFlag(realFeed.type, realFeed,
				realFeed.author.getUid(), realFeed.author.getVerifiedName(),
                realFeed.author, feed.isForwardMultiImage());
		shareMenu.showPopup(anchor);
	}

	private void confirmDelete() {
		// This local dialog shadows the menu's own dialog field; it is a separate confirmation
		// dialog.
		CustomDialogNew dialog = new CustomDialogNew(getActivity());
		String text;
		// Vote feeds always get the delete-feed message; otherwise more than one URL, for example
		// 3, selects the group message, and 0 or 1 selects the single-picture one.
		if (feed.getRealFeed() instanceof VoteFeed) {
			text = StringUtils.getString(R.string.feed_delete_pic_delete_feed);
		} else {
			text = StringUtils.getString(Utils.size(picUrls) > 1 ? R.string.feed_delete_pics_group : R.string.feed_delete_pic);
		}
		dialog.setContent(text);
		dialog.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onClickCancel() {
			}

			@Override
			public void Trigger(Object cancelled) {
			}

			@Override
			public void onCLickOk() {
				// The browser is asked to close first, and the request waits 300 ms on the main
				// thread before it is sent.
				if (hostCallback != null) {
					hostCallback.onDismissRequested();
				}
				// send the delete request once the confirm dialog has gone
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						deletePhoto();
					}
				}, 300);
			}
		});
		dialog.show();
	}

	private void deletePhoto() {
		ModelRequestListener modelRequestListener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean baseBean) {

			}

			@Override
			public void onResponse(BaseBean baseBean) {
				// Only errno 0 counts as success; any other value goes through onFailure with code
				// 1099, so both paths show the same failure toast.
				if (baseBean.errno == 0) {
					DeleteFocusInfo info = new DeleteFocusInfo(feed);
					EventBusManager.getInstance().getDefaultBus().post(info);
				} else {
					onFailure(null, 1099, StringUtils.getString(R.string.toast_delete_failure), baseBean);
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
				ToastUtils.show(getActivity(), StringUtils.getString(R.string.toast_delete_failure));
			}
		};
		// The request carries only the feed's relateid, so it deletes by feed, not by the single
		// picture on screen.
		ModelRequest request = new ModelRequest(HttpConstant.FEED.DELETE, modelRequestListener);
		request.addPostParameter("relateid", relateId);
		HttpClient.addRequest(request);
	}

	public void setHostCallback(PhotoBrowseView.PhotoHostCallback hostCallback) {
		this.hostCallback = hostCallback;
	}

	public void setShareVisible(boolean visible) {
		// Before the first show the buttons do not exist, and the call is ignored.
		if (shareButton == null) {
			return;
		}
		if (visible) {
			reportButton.setBackgroundResource(R.drawable.btn_selector_middle);
			shareButton.setVisibility(View.VISIBLE);
		} else {
			// With share hidden, report takes the top background and loses its divider; with share
			// visible it takes the middle background.
			reportButton.setBackgroundResource(R.drawable.btn_selector_top);
			reportDivider.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}
	}
}
