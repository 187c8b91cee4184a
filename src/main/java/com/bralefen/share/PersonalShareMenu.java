/*
 * Shows a full-screen popup of share targets and turns a tap into a social share, a copied link, a
 * QR code popup or a server-built share command. Callers construct it, set content with
 * setShareContent (plus setStatInfo and setShareFrom as needed), then call show2; the callbacks
 * read shareInfo and shareUrl at tap time. The popup is built on the first show2 and reused.
 * Social shares re-tag shareInfo.url from shareUrl per channel and hand off to ShareOperation;
 * command and SMS shares post to the share-link endpoint and show a dialog or start an SMS when
 * the reply arrives.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CommandShareDialog;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.personal.QRCodePopup;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalShareMenu implements View.OnClickListener {

	// 分享卡片的文案
	public static final String shareCardTitle = "我的星河名片";
	public static final String shareCardDesc = "想把我眼中的世界随时与你共享，快来星河直播关注我，等你噢~！";

	/**
	 * Static fields, so these resource lookups run once, when the class is initialized.
	 */
	public static final String defaultShareTitle = StringUtils.getFormattedString(R.string.dc);
	public static final String defaultShareDesc = StringUtils.getFormattedString(R.string.pc);

	private View popupView;
	/**
	 * Stays null until the first show2; createPopup fills it together with popupView, titleView
	 * and shareView.
	 */
	private PopupWindow sharePopup;
	private TextView titleView;
	private ShareView shareView;
	private Context context;

	/**
	 * Performs the copy, capture and social share work; it is handed this same shareInfo object in
	 * setShareContent.
	 */
	private ShareOperation shareOperation = new ShareOperation();

	/**
	 * Mutable state shared by every callback; its url and channel are overwritten on each social
	 * share.
	 */
	private ShareInfo shareInfo = new ShareInfo();

	/**
	 * Keeps the URL exactly as passed to setShareContent, so each social share adds tracking
	 * parameters to this base instead of stacking them onto an already tagged shareInfo.url.
	 */
	private String shareUrl;
	/**
	 * Passed to doSocialShare; nothing in this class sets it, so false is what gets passed.
	 */
	private boolean silentShare = false;

	/**
	 * One fifth of the shorter screen side, applied by bindClickView; for example, a 1080 x 1920
	 * screen gives 216 px.
	 */
	private int popupWidth;

	private AuchorBean anchorBean;
	private String sourceId;
	private boolean anonymousShare;
	/**
	 * Only the single-argument constructor sets this true, and createPopup then replaces the
	 * layout's title text.
	 */
	private boolean showTitle = false;

	// 1：口令分享，2：短信分享
	private int commandType = 1;
	/**
	 * While a command request is pending, further command or SMS taps return at once; both the
	 * success and failure paths clear it.
	 */
	private boolean commandInFlight = false;

	private boolean showQrCode = true;

	/**
	 * Set only by the three-argument constructor and called only after a moment share reply, when
	 * from is 14.
	 */
	private OnShareListener shareListener;

	/**
	 * setupShareViews picks between these two heights by item count.
	 */
	private int shareViewHeight;
	private int shareViewWideHeight;

	public PersonalShareMenu(Context c) {
		context = c;
		final DisplayMetrics metric = context.getResources().getDisplayMetrics();
		final int width = metric.widthPixels; // 屏幕宽度（像素）
		final int height = metric.heightPixels; // 屏幕高度（像素）
		// 20% of the shorter side, so the width is the same in portrait and landscape.
		popupWidth = (int) ((width < height ? width : height) * 0.2f);
		showTitle = true;
		showQrCode = PreferenceManager.isNewShareChannelEnabled();
		shareViewHeight = context.getResources().getDimensionPixelSize(R.dimen.fD);
		shareViewWideHeight = context.getResources().getDimensionPixelSize(R.dimen.fC);
	}

	public PersonalShareMenu(Context c, String id) {
		context = c;
		sourceId = id;
		final DisplayMetrics metric = context.getResources().getDisplayMetrics();
		final int width = metric.widthPixels; // 屏幕宽度（像素）
		final int height = metric.heightPixels; // 屏幕高度（像素）
		popupWidth = (int) ((width < height ? width : height) * 0.2f);
		showTitle = false;
		showQrCode = PreferenceManager.isNewShareChannelEnabled();
		shareViewHeight = context.getResources().getDimensionPixelSize(R.dimen.fD);
		shareViewWideHeight = context.getResources().getDimensionPixelSize(R.dimen.fC);
	}

	/**
	 * Same setup as the two-argument constructor, plus the listener that receives moment share
	 * results.
	 */
	public PersonalShareMenu(Context c, String id, OnShareListener listener) {
		context = c;
		sourceId = id;
		shareListener = listener;
		final DisplayMetrics metric = context.getResources().getDisplayMetrics();
		final int width = metric.widthPixels; // 屏幕宽度（像素）
		final int height = metric.heightPixels; // 屏幕高度（像素）
		popupWidth = (int) ((width < height ? width : height) * 0.2f);
		showTitle = false;
		showQrCode = PreferenceManager.isNewShareChannelEnabled();
		shareViewHeight = context.getResources().getDimensionPixelSize(R.dimen.fD);
		shareViewWideHeight = context.getResources().getDimensionPixelSize(R.dimen.fC);
	}

	/**
	 * Builds the popup on the first call only; later calls reuse it and only restart the entry
	 * animation.
	 */
	public void show2() {
		if (sharePopup == null) {
			createPopup(context);
		}

		// Attached on every call so the entry animation plays each time the popup appears.
		popupView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.al));
		sharePopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	private void createPopup(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		popupView = layoutInflater.inflate(R.layout.iU, null);

		titleView = (TextView) popupView.findViewById(R.id.Oa);
		if (showTitle) {
			titleView.setText(StringUtils.getFormattedString(R.string.oS));
		}
		shareView = (ShareView) popupView.findViewById(R.id.Oc);
		setupShareViews();

		// MATCH_PARENT in both directions makes the popup cover the whole window, with the
		// background drawable filling the area around the content.
		sharePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// With a background drawable set, outside-touchable and focusable let outside touches and
		// the back key dismiss the popup.
		sharePopup.setOutsideTouchable(true);
		sharePopup.update();
		sharePopup.setTouchable(true);
		sharePopup.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.H));
		sharePopup.setBackgroundDrawable(dw);

		// This view's click goes to onClick, which dismisses the popup.
		popupView.findViewById(R.id.NY).setOnClickListener(this);
	}

	/**
	 * Builds the four share items, sizes shareView to fit them and routes each item callback to a
	 * share action; every action ends by dismissing the popup.
	 */
	private void setupShareViews() {
		List<ShareViewType> shareItems = new ArrayList<ShareViewType>();
		shareItems.add(new ShareViewType("朋友圈", 1, ShareViewType.WEIXIN_CIRCLE));
		shareItems.add(new ShareViewType("微信", 0, ShareViewType.WEIXIN));
		shareItems.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
		shareItems.add(new ShareViewType("QQ空间", 4, ShareViewType.QZONE));

		shareView.setShareItems(shareItems);

		// With the four items above this test is false, so shareViewHeight is used; the wide
		// height applies only for more than five items.
		if (shareItems.size() > 5) {
			LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,shareViewWideHeight);
			shareView.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,shareViewHeight);
			shareView.setLayoutParams(params);
		}
		
		shareView.setListener(new SimpleShareViewListener() {
			@Override
			public void onShareWeixinCircle() {
				shareToChannel(ShareManager.ShareChannel.WEIXIN_CIRCLE);// 微信朋友圈
			}

			@Override
			public void onShareWeixin() {
				shareToChannel(ShareManager.ShareChannel.WEIXIN);// 微信
			}

			@Override
			public void onShareWeibo() {
				shareToChannel(ShareManager.ShareChannel.WEIBO);// 微博
			}

			@Override
			public void onShareQQ() {
				shareToChannel(ShareManager.ShareChannel.QQ);
			}

			@Override
			public void onShareQzone() {
				shareToChannel(ShareManager.ShareChannel.QZONE);
			}

			@Override
			public void onMomentsShare() {
			}

			@Override
			public void onShareCommand() {
				// Logs the statistic first, then sends a type 1 command request; the popup closes
				// at once and the result appears later when the reply arrives.
				EventAgentWrapper.onContentShare(BaseApplication.getContext(), "jkl", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
				requestShareCommand(1, "cipher");
				dismiss();
			}

			@Override
			public void onShareQRCode() {
				EventAgentWrapper.onContentShare(BaseApplication.getContext(), "ewm", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);//二维码分享
				// The QR popup needs an Activity; with any other context this callback only logs
				// the event and dismisses.
				if (context != null && context instanceof Activity) {
					QRCodePopup codePopup = new QRCodePopup((Activity) context, anchorBean);
					codePopup.setShareInfo(ShareInfo.copyShareInfo(shareInfo));
					codePopup.show();
				}

				dismiss();
			}

			@Override
			public void onCopyLink() {
				// Copies from the shareInfo handed to shareOperation in setShareContent, so
				// setShareContent must run first.
				shareOperation.doCopy(context);
				EventAgentWrapper.onContentShare(BaseApplication.getContext(), "fuzhilianjie", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);//复制链接
				dismiss();
			}

			@Override
			public void onShareSms() {
				EventAgentWrapper.onContentShare(BaseApplication.getContext(), "sms", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);//短信
				// Type 2 makes showCommandResult pass the server text to Utils.sendSms rather than
				// showing a dialog.
				requestShareCommand(2, "sms");
				dismiss();
			}
		});
	}

	/**
	 * Must be called before any share action; it stores the URL twice, in shareInfo.url for
	 * sharing and in shareUrl as the untagged base, and hands shareInfo to shareOperation. The
	 * author set here is replaced if setStatInfo runs afterwards.
	 */
	public void setShareContent(String id, String url, String title, String desc, String imageUrl, boolean isMe, String author, String userNickname,
			String content, AuchorBean anchor) {
		this.shareInfo.releateId = id;
		this.shareInfo.url = url;
		this.shareUrl = url;
		this.shareInfo.title = title;
		this.shareInfo.desc = desc;
		this.shareInfo.imageUrl = imageUrl;
		this.shareInfo.author = author;
		this.shareInfo.isMe = isMe;
		this.shareInfo.nickName = userNickname;
		this.shareInfo.content = content;
		this.shareOperation.setShareInfo(shareInfo);
		anchorBean = anchor;
	}

	/**
	 * page and resourceType go into every content-share statistic; a non-empty author is also
	 * posted with command requests.
	 */
	public void setStatInfo(String author, String page, String resourceType) {
		shareInfo.author = author;
		shareInfo.page = page;
		shareInfo.resourceType = resourceType;
	}

	/**
	 * from picks the branch in several places: 14 triggers the moment share report, buildShareText
	 * chooses templates by it, and from2Str sends it as the command request type.
	 */
	public void setShareFrom(boolean anonymousShare, int from) {
		this.anonymousShare = anonymousShare;
		shareInfo.from = from;
	}

	/**
	 * Forwards the capture result string to shareOperation together with this menu's context.
	 */
	public void onCaptureFinished(String result) {
		shareOperation.afterCapture(context, result);
	}

	/**
	 * Widens the view to popupWidth only when it already has layout params, then routes its click
	 * to onClick.
	 */
	private void bindClickView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.width = popupWidth;
			view.setLayoutParams(params);
		}
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click routed here dismisses the popup, whatever the view id is.
		switch (v.getId()) {
		}
		dismiss();
	}

	public void onVisibilityChanged(boolean show) {
	}

	/**
	 * Does nothing if the popup was never built or is already hidden.
	 */
	public void dismiss() {
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
	}

	/**
	 * 分别响应微信、微博、qq、qqZone分享
	 */
	private void shareToChannel(ShareManager.ShareChannel channel) {
		// For moment shares the report is sent without waiting for it; the social share below runs
		// immediately, and the listener is called later, if at all.
		if (shareInfo.from == 14) {
			HttpNetHelper.momentShare(this.shareInfo.releateId, new ModelRequestListener<BaseBean>() {
				@Override
				public void onResponse(BaseBean baseBean) {
					JSONObject jsonObject;
					try {
						// The reply's data is parsed as JSON and its is_effective flag is passed
						// on with the relate id; a parse error or missing key is printed and the
						// listener is not called, and request failures are ignored.
						jsonObject = new JSONObject(baseBean.data);
						if (shareListener != null) {
							shareListener.onShareResult(jsonObject.getBoolean("is_effective"),shareInfo.releateId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onAsyncResponse(BaseBean baseBean) {
				}

				@Override
				public void onFailure(HttpError e, int errno, String msg, BaseBean baseBean) {
				}
			});
		}
		EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getChannel(),shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
		shareInfo.channel = channel;
		
		// Built from shareUrl rather than the current shareInfo.url, so repeated shares carry one
		// set of tracking parameters; an empty shareUrl leaves shareInfo.url null.
		shareInfo.url = ShareContentBuilder.appendTrackingParams(shareUrl, shareInfo.channel2Towhere());
		shareOperation.doSocialShare(context,anonymousShare, silentShare);
		dismiss();
	}

	/**
	 * Posts author (only when non-empty), relateid, type, towhere and title to the share-link
	 * endpoint; the reply's content is filled in by buildShareText and shown, and an empty reply
	 * or a failure shows the error toast.
	 */
	private void requestShareCommand(int type, String towhere) {
		if (commandInFlight) {
			return;
		}
		commandInFlight = true;
		commandType = type;
		ModelRequestListener<ShareContentBean> listener = new ModelRequestListener<ShareContentBean>() {
			@Override
			public void onResponse(ShareContentBean bean) {
				// Cleared before the reply is handled, so the next command or SMS tap can send a
				// new request.
				commandInFlight = false;

				boolean successOutput = false;
				if (bean != null) {
					LivingLog.e("xyz-share", "command-success, errno:" + bean.errno + " bean:" + bean);
					if (bean != null) {
						String content = bean.content;
						if (!TextUtils.isEmpty(content)) {
							successOutput = true;
							// shareInfo.channel here is whatever the last social share stored, or
							// null if none ran; null counts as non-weibo, so the non-weibo
							// fallback templates apply.
							String shareText = ShareContentBuilder.buildShareText(content, shareInfo);
							showCommandResult(shareText);
						}
					}
				}
				if (!successOutput) {
					showCommandError();
				}
			}

			@Override
			public void onAsyncResponse(ShareContentBean bean) {
			}

			@Override
			public void onFailure(HttpError e, int errno, String msg, ShareContentBean response) {
				LivingLog.e("xyz-share", "command-failed, errno:" + errno + ", msg:" + msg);
				showCommandError();
				commandInFlight = false;
			}
		};
		ModelRequest request = new ModelRequest(1, HttpConstant.Other.shareLinkUrl, listener);
		
		if (!TextUtils.isEmpty(shareInfo.author)) {
			request.addPostParameter("author", shareInfo.author);
		}
		request.addPostParameter("relateid", shareInfo.releateId);
		request.addPostParameter("type", shareInfo.from2Str());
		request.addPostParameter("towhere", towhere);

		// The title parameter is always sent, as an empty string when there is no content.
		if (!TextUtils.isEmpty(shareInfo.content)) {
			request.addPostParameter("title", shareInfo.content);
		} else {
			request.addPostParameter("title", "");
		}

		HttpClient.enqueue(request);
	}

	/**
	 * Without a context there is nowhere to show the toast, so it returns silently.
	 */
	private void showCommandError() {
		if (context == null) {
			return;
		}
		ToastUtils.showToastText(context, StringUtils.getFormattedString(R.string.oX));
	}

	/**
	 * commandType 1 opens a dialog with the text, 2 hands it to Utils.sendSms with an empty first
	 * argument, and any other value does nothing.
	 */
	private void showCommandResult(String content) {
		if (commandType == 1) {
			if (context != null) {
				CommandShareDialog.create(context, content).show();
			}
		} else if (commandType == 2) {
			Utils.sendSms("", content);
		}
	}

	/**
	 * Receives the is_effective flag from the moment share reply together with the relate id that
	 * was shared.
	 */
	public interface OnShareListener {
		public void onShareResult(boolean res,String releaseId);
	}
}
