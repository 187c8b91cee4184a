/*
 * Opens shared red packets attached to a feed and shows the outcome to the user. An open request
 * is posted with the packet's sender, ts_id and feed id. Its server errno is then mapped to a
 * result dialog, a toast, a claim-records lookup or a real-name prompt. The requesting and
 * recordsLoading flags stop overlapping requests. progressCancelled, set when the user dismisses
 * the progress dialog, makes late callbacks drop their results. The static packageCounts map,
 * keyed by tsId and shared by every instance, decides how an already-claimed packet is shown.
 * After release() clears the activity, result dialogs are no longer shown.
 */
package com.bralefen.detail.Comment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.bean.chat.ChatRedPacket;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the progress-dialog listener so that dismissing the spinner reaches onDismiss2 and
 * marks pending requests as cancelled.
 */
public class PackageManager implements ProgressDialog.Progressdialoglistener {
	FragmentActivity activity;
	/**
	 * True from sending an open request until its response or failure arrives; while set, both
	 * open methods return at once.
	 */
	private boolean requesting = false;
	private boolean recordsLoading = false;
	
	ProgressDialog progressDialog;
	/**
	 * Starts true, so any callback that arrives before showProgress has run is treated as
	 * cancelled and ignored.
	 */
	private boolean progressCancelled = true;

	ChatRedPacket redPacket;
	/**
	 * Number of claim records asked for in one request, sent as the length parameter.
	 */
	private int pageSize = 100;
	String feedId;

	private boolean sending = false;

	DialogComment commentDialog = null;

	private boolean fullScreen = false;
	
	private List<String> pendingIds = new ArrayList<String>();
	
	/**
	 * Static, so counts recorded for a tsId persist across instances until clearPackageCounts
	 * runs.
	 */
	private static HashMap<String, Integer> packageCounts = new HashMap<String, Integer>();
	
	private int packageType = 0;
	/**
	 * Kept from the last result dialog shown, together with packageType.
	 */
	private DialogPackageInfoBean packageDetail = null;
	private boolean isVerticalOrientation = true;
	
	/**
	 * Takes its activity from the fragment, which must already be attached or the activity is
	 * null.
	 */
	public PackageManager(Fragment fragment,String feedId,boolean fullScreen) {
		activity = fragment.getActivity();
		this.fullScreen = fullScreen;
		this.feedId = feedId;
	}
	
	/**
	 * Leaves feedId unset; the open methods set it from their feedid argument.
	 */
	public PackageManager(FragmentActivity activity,boolean fullScreen){
		this.activity = activity;
		this.fullScreen = fullScreen;
	}
	
	public void release() {
		activity = null;
	}

	/**
	 * Only type 3 triggers an immediate records load, with the spinner shown; types 1 and 2 only
	 * store the packet.
	 */
	public void bindRedPacket(ChatRedPacket packet) {
		redPacket = packet;
		if (redPacket.mShareRedBean.type == 1 || redPacket.mShareRedBean.type == 2) {
		} else if (redPacket.mShareRedBean.type ==3) {
			loadRecords(true,null);
		}
	}

	public void openShareRedPacket(ChatRedPacket packet,String feedid,OpenShareRedPacketListener listener) {
		redPacket = packet;
		feedId  = feedid;
		if (requesting == true || redPacket == null){
			return;
		}
		showProgress();
		sending = true;
		// sending is cleared at the start of the body, so exactly one request is built and queued
		// per call.
		while (sending) {
			requesting = true;
			sending = false;

			JsonRequestListener jsonRequestListener = new JsonRequestListener() {
				@Override
				public void onResponse(JSONObject obj) {
					LivingLog.e("ywl", "onResponse=" + obj);
					requesting = false;
					// If the user dismissed the spinner while waiting, the result is thrown away
					// and only the dialog is hidden.
					if (progressCancelled) {
						hideProgress();
						return;
					}
					
					// A null body is routed through onFailure with errno -1, which reaches the
					// default branch of handleOpenResult and shows the network-error toast.
					if (obj == null) {
						onFailure(null, -1, "-----", null);
						return;
					}

					try {
						int errno = obj.getInt("errno");
						// The errno read from a successful body goes through the same mapping as a
						// failure errno; 0 is the only value treated as opened.
						handleOpenResult(errno, "sucess",listener);
					} catch (Exception e) {
						LogUtils.printThrowable(e);
					}
				}

				@Override
				public void onFailure(HttpError error,int errno,String errmsg,JSONObject errorResponse) {
					LivingLog.e("ywl", "onResponse=" + errno + errmsg);
					requesting = false;
					if (progressCancelled) {
						hideProgress();
						return;
					}
					handleOpenResult(errno, errmsg,listener);
				}
			};

			Map<String, String> map = new HashMap<String, String>();
			map.put("f", "android_new");
			String url = HttpUtils.buildUrl(HttpConstant.WALLET.OPEN_SHARE_RED_PACKET, map);
			SecurityPostJsonRequest post = new SecurityPostJsonRequest(url, jsonRequestListener);
			post.addPostParameter("sender", (Object) redPacket.mAuthorBean.uid);
			post.addPostParameter("ts_id", (Object) redPacket.mShareRedBean.tsId);
			post.addPostParameter("feedid", (Object) feedId);
			
			HttpClient.addRequest(post);
		}
	}
	
	/**
	 * Sends the same open request as openShareRedPacket but reports only two outcomes. For 2904 it
	 * shows the expired toast and calls onCancel; for any other errno it calls onOpen.
	 */
	public void openRedPacket(ChatRedPacket packet,String feedid,OpenShareRedPacketListener listener) {
		redPacket = packet;
		feedId  = feedid;
		if (requesting == true || redPacket == null){
			return;
		}
		showProgress();
		sending = true;
		while (sending) {
			requesting = true;
			sending = false;

			JsonRequestListener jsonRequestListener = new JsonRequestListener() {
				@Override
				public void onResponse(JSONObject obj) {
					LivingLog.e("ywl", "onResponse=" + obj);
					requesting = false;
					if (progressCancelled) {
						hideProgress();
						return;
					}
					
					if (obj == null) {
						onFailure(null, -1, "-----", null);
						return;
					}

					try {
						int errno = obj.getInt("errno");
						if (errno == 2904) {
							ToastUtils.showToast(activity,  StringUtils.getString(R.string.redpackage_overdue, new Object[0]));
							if (listener != null) {
								listener.onCancel();
							}
						} else {
							listener.onOpen();
						}
						hideProgress();
					} catch (Exception e) {
						LogUtils.printThrowable(e);
					}
				}

				@Override
				public void onFailure(HttpError error,int errno,String errmsg,JSONObject errorResponse) {
					LivingLog.e("ywl", "onResponse=" + errno + errmsg);
					requesting = false;
					hideProgress();
					if (errno == 2904) {
						ToastUtils.showToast(activity,  StringUtils.getString(R.string.redpackage_overdue, new Object[0]));
						if (listener != null) {
							listener.onCancel();
						}
					} else {
						if (listener != null) {
							listener.onOpen();
						}
					}
				}
			};

			Map<String, String> map = new HashMap<String, String>();
			map.put("f", "android_new");
			String url = HttpUtils.buildUrl(HttpConstant.WALLET.OPEN_SHARE_RED_PACKET, map);
			SecurityPostJsonRequest post = new SecurityPostJsonRequest(url, jsonRequestListener);
			post.addPostParameter("sender", (Object) redPacket.mAuthorBean.uid);
			post.addPostParameter("ts_id", (Object) redPacket.mShareRedBean.tsId);
			post.addPostParameter("feedid", (Object) feedId);
			
			HttpClient.addRequest(post);
		}
	}

	/**
	 * open becomes true only for errno 0, which refreshes the wallet and shows a type 0 dialog.
	 * Every call ends by recording either a success or a failure analytics event.
	 */
	private void handleOpenResult(int error, String errmsg,OpenShareRedPacketListener listener) {
		boolean open = false;
		switch (error) {
		case 0:
			open = true;
			refreshWallet();
			hideProgress();
			showPackageDialog(0, null, listener);
			break;
		case 2212:
			hideProgress();
			ToastUtils.showToast(activity, errmsg);
			break;
		case 2903:
			// Leaves the open spinner showing, because loadRecords is called with showProgress
			// false; the records callback hides it later.
			loadRecords(false,listener);
			break;
		case 2901:		// 已领完
			ToastUtils.showToast(activity,  StringUtils.getString(R.string.redpackage_nothingness, new Object[0]));
			hideProgress();
			break;
		case 2902:		// 已领过
			// With no positive count cached for this tsId, a 2902 dialog carrying the server
			// message is shown. Otherwise the claim records are loaded and shown.
			if (!hasPackageCount(redPacket.mShareRedBean.tsId)) {
				hideProgress();
				showPackageDialogWithMessage(2902,null,errmsg, listener);
			}else {
				loadRecords(false,listener);
			}
			break;
		case 2904:		// 红包已失效
			ToastUtils.showToast(activity,  StringUtils.getString(R.string.redpackage_overdue, new Object[0]));
			if (listener != null) {
				listener.onCancel();
			}
			hideProgress();
			break;
		case 2910:		// 未认证
			hideProgress();
			// Shows the server message in a prompt whose OK button opens the real-name screen.
			showAuthenticationDialog(errmsg);
			break;
		default:
			hideProgress();
			ToastUtils.showToast(activity, StringUtils.getString(R.string.redpackage_net_error, new Object[0]));
			break;
		}
		
		if (open) {
			EventAgentWrapper.onEvent(activity, Events.SHARE_RED_PACKET_OPEN_SUCCESS);
		} else {
			EventAgentWrapper.onEvent(activity, Events.SHARE_RED_PACKET_OPEN_FAIL);
		}
	}
	
	/**
	 * Only the OK button acts, launching UnApplyRealNameActivity with argument 1; cancel and
	 * Trigger do nothing.
	 */
	private void showAuthenticationDialog(String message) {
		CustomDialogNew dialog = new CustomDialogNew(activity);
		dialog.setTitleText(StringUtils.getString(R.string.comment_goto_authentication_tips, new Object[0]));
		dialog.setContentText(message);
		dialog.setCancelText(StringUtils.getString(R.string.comment_authentication_not_now, new Object[0]));
		dialog.setOkText(StringUtils.getString(R.string.comment_goto_authentication, new Object[0]));
		dialog.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {
				UnApplyRealNameActivity.launch(activity, 1);
			}

			@Override
			public void Trigger(Object object) {
			}

			@Override
			public void onClickCancel() {
			}
		});
		dialog.show();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean bean) {
		int type = bean.type;
	}
	
	private void showPackageDialog(int type, DialogPackageInfoBean detail,OpenShareRedPacketListener listener) {
		showPackageDialogWithMessage(type,detail,null,listener);
	}
	
	/**
	 * Returns without showing anything once release() has cleared the activity or no packet is
	 * bound. The orientation lock passed to the dialog is the inverse of isVerticalOrientation, so
	 * landscape means locked.
	 */
	private void showPackageDialogWithMessage(int type, DialogPackageInfoBean detail, String message,OpenShareRedPacketListener listener) {
		if (redPacket == null || activity == null) {
			return;
		}

		this.packageType = type;
		this.packageDetail = detail;
		
		commentDialog = new DialogComment();
		commentDialog.setOnShareRedPacketListener(listener);
		commentDialog.onOrientationLockChanged(!isVerticalOrientation, this.fullScreen);
		
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		Bundle bundle = new Bundle();
		bundle.putParcelable("packageinfo", redPacket);
		bundle.putParcelable("packagedetail", detail);
		bundle.putInt("type", type);
		// The msg key is added only for a non-empty message, so the dialog can tell when no
		// message was given.
		if (!TextUtils.isEmpty(message)) {
			bundle.putString("msg", message);
		}

		commentDialog.setArguments(bundle);

		// If show throws, the exception is printed rather than passed to the caller, and no dialog
		// appears.
		try {
			commentDialog.show(transaction, "df");
		} catch(Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the dialog on first use and registers this object for its dismiss callback. Each
	 * call resets progressCancelled, so only requests started after it count as live.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new com.bralefen.dialog.ProgressDialog(activity);
			progressDialog.setOptions(false,this);
		}
		progressDialog.showProgress();
		progressCancelled = false;
	}
	
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.hideProgress();
		}
	}
	
	/**
	 * 加载红包记录, 有历史红包记录的时候，点击红包则显示 红包记录
	 */
	public void loadRecords(boolean showProgress,final OpenShareRedPacketListener listener) {
		if (redPacket == null) {
			return;
		}
		
		if (recordsLoading == true) {
			return;
		}

		if (showProgress) {
			showProgress();
		}
		recordsLoading = true;

		JsonRequestListener reqListener = new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject obj) {
				recordsLoading = false;
				// Cancelled responses return before hideProgress, because the spinner has already
				// been dismissed.
				if (progressCancelled) {
					return;
				}
				hideProgress();

				if (obj != null) {
					DialogPackageInfoBean detail = DialogUtils.parseDialogPackageInfo(obj.toString(),false);
					if (detail != null) {
						showPackageDialog(2903, detail,null);
					}
				}
			}
			
			@Override
			public void onFailure(HttpError error,int errno,String errmsg,JSONObject errorResponse) {
				recordsLoading = false;
				hideProgress();
				// For 2212 the server's own message is shown; any other errno gets the generic
				// network-failure text.
				if (errno == 2212) {
					ToastUtils.showToast(activity, errmsg);
				} else {
					ToastUtils.showToast(activity, StringUtils.getString(R.string.comment_net_fail, new Object[0]));
				}
			}
		};

		Map<String, String> map = new HashMap<String, String>();
		map.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.WALLET.SHARE_RED_PACKET_RECORDS, map);
		SecurityPostJsonRequest post = new SecurityPostJsonRequest(url, reqListener);
		post.addPostParameter("sender", (Object) redPacket.mAuthorBean.uid);
		post.addPostParameter("ts_id", (Object) redPacket.mShareRedBean.tsId);
		post.addPostParameter("start", (Object) "0");
		post.addPostParameter("length", (Object) String.valueOf(pageSize));
		HttpClient.addRequest(post);
	}
	
	@Override
	public void onDismiss2() {
		progressCancelled = true;
	}
	
	/**
	 * Does nothing for logged-out users. Only the onResponse path changes state: it stores
	 * balance, income, sun_balance and sun_income under the account uid and posts EventPostIncome.
	 */
	private void refreshWallet() {
		if (!UserUtils.isLoggedIn())
			return;
		ModelRequestListener requestListener = new ModelRequestListener() {

			@Override
			public void onAsyncResponse(Object response) {
				onWalletAsync((WalletBean) response);
			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg,
					Object errObj) {
				onWalletFailure(error, errno, errmsg, (WalletBean) errObj);
			}

			@Override
			public void onResponse(Object response) {
				updateWallet((WalletBean) response);
			}

			public void updateWallet(WalletBean wallet) {
				if (wallet != null && wallet.account != null) {
					WalletManager.setBalance(wallet.account.uid, wallet.account.balance);
					WalletManager.setIncome(wallet.account.uid, wallet.account.income);
					WalletManager.setSunBalance(wallet.account.uid, wallet.account.sun_balance);
					WalletManager.setSunIncome(wallet.account.uid, wallet.account.sun_income);
					EventBusManager.getInstance().getEventBus().post(new EventPostIncome());
				}
			}
			
			public void onWalletFailure(HttpError error, int errno, String errmsg,
					WalletBean wallet) {
			}

			public void onWalletAsync(WalletBean wallet) {
			}

		};
		ModelRequest request = new ModelRequest(
				0, HttpConstant.WALLET.ACCOUNT_INFO,
				requestListener);
		request.setResponseClass(WalletBean.class);
		HttpClient.addRequest(request);
	}
	
	/**
	 * Ignores empty ids and counts of zero or less, so the map only ever holds positive values.
	 * For example, putPackageCount("a", 0) leaves any earlier count for "a" in place.
	 */
	public static void putPackageCount(String tsid, int count) {
		if (TextUtils.isEmpty(tsid) || count <= 0) {
			return;
		}
		
		packageCounts.put(tsid, count);
	}
	
	/**
	 * True only when a count above zero is stored for the id; an empty id or a missing entry gives
	 * false.
	 */
	public static boolean hasPackageCount(String tsid) {
		if (TextUtils.isEmpty(tsid)) {
			return false;
		}
		
		try {
			Integer v = packageCounts.get(tsid);
			if (v != null && v.intValue() > 0) {
				return true;
			}
		} catch (Exception e) {
			
		}
		
		return false;
	}
	
	/**
	 * Empties the map for every instance, because it is static.
	 */
	public static void clearPackageCounts() {
		packageCounts.clear();
	}


	public void setPortrait(boolean portrait){
		isVerticalOrientation=portrait;
	}
	/**
	 * Acts only when the orientation really changes. It updates the stored flag and tells a
	 * visible result dialog to switch layout; a repeated value is only logged.
	 */
	public void onOrientationChanged(boolean isPortrait){
		if(isVerticalOrientation!=isPortrait){
			LivingLog.e("selnetor_change","orientationChanged="+isPortrait);
			isVerticalOrientation=isPortrait;

			if(commentDialog != null && commentDialog.isVisible()){
				commentDialog.onScreenSwitched();
			}
		}else if(isVerticalOrientation==isPortrait){
			LivingLog.e("selnetor_change","orientationChanged return= "+isPortrait);
			return;
		}
	}
}
