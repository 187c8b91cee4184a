/*
 * Drives the live-room red packet UI for two kinds of packet: one share red packet that arrives in
 * chat messages, and one world red packet pushed by WorldRedPackageManager. Their state is
 * mirrored onto the subscript view and the chip red-packet rain. Chat messages update
 * redPacketInfo and chatRedPacket, then go through requestOpenRedPacket, which may ask the server
 * whether the packet was already drawn before updateViewByStatus picks the label and the rain.
 * World packet events feed updateWorldRedPacket on the UI thread. Clicks lead to catchRedPacket or
 * handleClick, which open dialogs or pass sharing to the OnRedPacketListener. bind must run before
 * any chat message or click, because several paths use the stored views without null checks.
 */
package com.bralefen.detail.refactor.livefeature.redpacket;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RedPacketInfo;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatRedPacket;
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.Comment.OpenShareRedPacketListener;
import com.bralefen.detail.Comment.PackageManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.view.ActivitySubscriptView;
import com.bralefen.lashou.view.ActivitySubscriptViewPager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.redpacket.request.receiver.Receiver;
import com.bralefen.redpacket.ui.WorldRedPackageDialog;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RedPacketGroup {
	private Activity activity;
	
	private boolean enabled;
	
	private ActivitySubscriptView subscriptView;
	
	private RedPacketInfo redPacketInfo;
	
	private ChatRedPacket chatRedPacket;
	
	/**
	 * Per-feed flag set once that feed's countdown reaches zero, so listener.onCatching fires only
	 * once per feed.
	 */
	private HashMap<String, Boolean> catchingFlags = new HashMap<String, Boolean>();
	
	/**
	 * Receives world packet events once watchFeed registers it; release unregisters it. Only the
	 * updated, countdown and expired callbacks post to the UI thread, so the others run on
	 * whatever thread the manager uses.
	 */
	private WorldRedPackageManager.OnLiveWorldRedPacketListener liveListener = new WorldRedPackageManager.OnLiveWorldRedPacketListener() {
		
		@Override
		public void onPacketShown(WorldRedPacketItemBean bean) {
			if (listener != null) {
				listener.onWorldRedPacketUpdate(bean);
			}
		}
		
		@Override
		public void onPacketUpdated(final WorldRedPacketItemBean bean) {		
			// Drops pushes when no feed is set or when the push is for another feed, so a late
			// event from a previous room cannot replace the current packet.
			if (bean == null || TextUtils.isEmpty(feedId) || !feedId.equals(bean.feedid)) {
				return;
			}
			// Posted because updateWorldRedPacket touches views.
			ThreadHelper.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateWorldRedPacket(bean);
				}
			});			
		}

		@Override
		public void onCountdown(final long remaining, final String feed) {
			ThreadHelper.runOnUiThread(new Runnable() {
		
				@Override
				public void run() {
					// A remaining time of zero or less means the packet is open. For ticks 2, 1,
					// 0, 0, listener.onCatching runs only on the first 0, because the flag is
					// already true for the second.
					if (remaining <= 0) {
						Boolean catched = catchingFlags.get(feed);
						if ((catched == null || !catched) && listener != null) {
							listener.onCatching();
						}
						// Set after the check above so the first zero tick still notifies.
						catchingFlags.put(feed, true);			
						subscriptView.setWorldRedPacketTime(StringUtils
								.getString(R.string.redpackage_catching));
					} else {
						subscriptView.setWorldRedPacketTime(StringUtils.getString(
								R.string.redpackage_least_second, "" + remaining));
					}		
				}
			});			
		}
		
		private boolean nearEnd;
		
		@Override
		public void onNextFiveMinutes(boolean near) {
			nearEnd = near;
			// has5min lives on the packet itself, so the key hint is shown once per packet even if
			// true is reported repeatedly.
			if (nearEnd && worldDialog != null && worldRedPacket != null && !worldRedPacket.has5min) {
				worldRedPacket.has5min = true;
				worldDialog.showKeyHintFor(nearEnd, worldRedPacket);
			}			
		}

		@Override
		public void onPocketReceived(GetPocketWorldRedPKGBean bean) {
			// Kept for showWorldDialog, which returns without opening a dialog while this is null.
			pocketBean = bean;
		}

		@Override
		public void onPacketExpired(final WorldRedPacketItemBean bean) {
			// updateWorldRedPacket clears worldRedPacket and resets the pages when the bean is
			// expired or its status is not 1.
			ThreadHelper.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateWorldRedPacket(bean);					
				}
			});
			
		}
	};
			
	/**
	 * Pocket data needed to open the world dialog; set from the listener or setPocketBean, cleared
	 * by reset.
	 */
	private GetPocketWorldRedPKGBean pocketBean;
	
	private PackageManager packageManager;

	/**
	 * Current world packet; updateWorldRedPacket nulls it when the packet can no longer be shown.
	 */
	private WorldRedPacketItemBean worldRedPacket;
	
	private ChipGiftAnimationContainer chipContainer;
	private WorldRedPackageDialog worldDialog;
	private CustomDialogNew catchDialog;
	
	/**
	 * Current room's feed; used to filter world pushes, to match share packets in handleClick, and
	 * to discard stale is_draw responses.
	 */
	private String feedId;
	
	private boolean suppressed;
	
	private CustomDialogNew waitDialog;
	
	private OnRedPacketListener listener;
	
	private AuchorBean author;
	
	/**
	 * onShareRedPacket receives either a world packet with needWait false, or the share packet
	 * with needWait true from the wait-dialog and pending paths.
	 */
	public interface OnRedPacketListener {
		void onShareRedPacket(boolean all, String source, WorldRedPacketItemBean worldPacket, RedPacketInfo redPacket,
                              boolean needWait);
		
		void onCatching();
		
		void onRedPacketReady();
		
		void onRedPacketEnded();
		
		void onWorldRedPacketUpdate(WorldRedPacketItemBean worldPacket);
	}
	
	/**
	 * The subscript bar's world click goes to catchRedPacket, its share click to handleClick with
	 * subscriptBar true, and a rain click to handleClick with false. catchRedPacket reads the
	 * field, so after release it returns early.
	 */
	public void bind(final Activity activity, ActivitySubscriptView subscriptView, PackageManager manager, ChipGiftAnimationContainer container) {
		this.activity = activity;
		this.subscriptView = subscriptView;
		this.subscriptView.setRedPacketClickListener(new ActivitySubscriptViewPager.onRedPacketClickListener() {
			
			@Override
			public void onWorldRedPacketClick() {
				catchRedPacket(RedPacketGroup.this.activity);
			}
			
			@Override
			public void onShareRedPacketClick() {	
				handleClick(activity, true);
			}
		});
		this.packageManager = manager;		
		this.chipContainer = container;
		this.chipContainer.setRedPacketClickListener(new ChipGiftAnimationContainer.ChipRedPacketClickListener() {
			
			@Override
			public void onRedPacketClick() {
				handleClick(activity, false);				
			}
		});				
	}

	/**
	 * Each accepting branch replaces the tracked packet, rebuilds its mShareRedBean, and calls
	 * requestOpenRedPacket with updated true, so no server check is made.
	 */
	public void onChatMessage(BaseChat chat) {
		switch (chat.type) {
		// Accepts any packet unconditionally. A logged-in user who is not the sender first gets
		// the wait dialog.
		case 87:
			if (chat instanceof ChatRedPacket) {
				ChatRedPacket chatRedPacket = (ChatRedPacket) chat;
				if (chatRedPacket != null && chatRedPacket.mRedPacketBean != null) {
					redPacketInfo = chatRedPacket.mRedPacketBean;
					this.chatRedPacket = chatRedPacket;
					if (redPacketInfo != null) {
						this.chatRedPacket.mShareRedBean = RedPacketHelper
								.buildRedBean(redPacketInfo);
					}
					if (UserUtils.isLoggedIn()) {
						if (!TextUtils.equals(chatRedPacket.mRedPacketBean.sender, UserUtils.getUserId())) {
							showWaitDialog();
						}
					}
					requestOpenRedPacket(RedPacketHelper
							.getStatusText(chatRedPacket.mRedPacketBean, false),
							chatRedPacket.mRedPacketBean, true);
				}
			}
			break;
		case 88:
			if (chat instanceof ChatRedPacket) {
				ChatRedPacket chatRedPacket = (ChatRedPacket) chat;
				// Accepted only when nothing is tracked or the ts_id matches, so a message for a
				// different packet cannot override the current one.
				if (chatRedPacket.mRedPacketBean != null && (redPacketInfo == null ||
											  TextUtils.equals(redPacketInfo.ts_id, chatRedPacket.mRedPacketBean.ts_id))) {
					redPacketInfo = chatRedPacket.mRedPacketBean;
					this.chatRedPacket = chatRedPacket;
					if (redPacketInfo != null) {
						this.chatRedPacket.mShareRedBean = RedPacketHelper
								.buildRedBean(redPacketInfo);
					}
					requestOpenRedPacket(
							RedPacketHelper.getStatusText(redPacketInfo, false),
							chatRedPacket.mRedPacketBean, true);
				}
			}
			break;
		case 89:
		case 90:
			// Both types drop the tracked packet and clear the UI, the same as status 2 or 3 in
			// updateViewByStatus.
			redPacketInfo = null;
			chatRedPacket = null;
			subscriptView.hide();
			chipContainer.stopRedPacketRain();
			break;
		case 91:
			if (chat instanceof ChatRedPacket) {
				ChatRedPacket chatRedPacket = (ChatRedPacket) chat;
				// Accepted when nothing is tracked, or when the ts_id matches and val grew.
				// Out-of-order messages with an equal or lower val are ignored.
				if (redPacketInfo == null || (chatRedPacket.mRedPacketBean != null &&
										      TextUtils.equals(redPacketInfo.ts_id, chatRedPacket.mRedPacketBean.ts_id) &&
										      redPacketInfo.val < chatRedPacket.mRedPacketBean.val)) {
					redPacketInfo = chatRedPacket.mRedPacketBean;
					this.chatRedPacket = chatRedPacket;
					if (redPacketInfo != null) {
						this.chatRedPacket.mShareRedBean = RedPacketHelper
								.buildRedBean(redPacketInfo);
					}
					if ((redPacketInfo != null) && !TextUtils.isEmpty(redPacketInfo.ts_id)) {							
				        // Reaching the limit forces status 1. With rp_limit_val 10 and val 10,
				        // status becomes 1, so updateViewByStatus shows the label and starts the
				        // rain.
				        if (redPacketInfo.rp_limit_val <= redPacketInfo.val) {
				            redPacketInfo.rp_status = 1;
				        }							
						requestOpenRedPacket(RedPacketHelper
								.getStatusText(redPacketInfo, false),
								chatRedPacket.mRedPacketBean, true);				
					}		
				}				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The dialog is built once and reused. Its title and content are refreshed from the current
	 * redPacketInfo on every call, and it is shown only when a packet is tracked.
	 */
	public void showWaitDialog() {
		if (waitDialog == null) {
			waitDialog = new CustomDialogNew(activity);
			waitDialog.setTitle(StringUtils.getString(
					R.string.redpackage_waitting_for_u));
			waitDialog.setContent(StringUtils.getString(
					R.string.redpackage_renqi_content));
			waitDialog.cancelButton.setText(StringUtils.getString(R.string.redpackage_wantnt_catch_renqi));
			waitDialog.okButton.setText(StringUtils.getString(R.string.redpackage_share_renqi));
			waitDialog.okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					waitDialog.dismiss();
					if (listener != null) {
						// Shares the packet tracked at click time, not at build time, because the
						// click listener reads the field.
						listener.onShareRedPacket(false, "", null, redPacketInfo, true);				
					}
					EventAgentWrapper.onEvent(AppEnvLite.getContext(),
							"share_red_packet_click");
				}
			});
		}
		if (redPacketInfo != null) {
			waitDialog.setTitle(
					StringUtils.getString(R.string.redpackage_wait_catch,
							redPacketInfo.amount));
			String verifiedName = chatRedPacket != null && chatRedPacket.mAuthorBean != null ? chatRedPacket.mAuthorBean.getVerifiedName() : "";
			// Passes the limit and how many are still needed. With rp_limit_val 10 and val 7, the
			// values are 10 and 3; the name is empty when no author is known.
			waitDialog.setContent(StringUtils.getString(R.string.redpackage_share_need_people, verifiedName, "" + redPacketInfo.rp_limit_val, "" + (redPacketInfo.rp_limit_val - redPacketInfo.val)));
			waitDialog.show();
		}
	}
	
	/**
	 * When logged out, the view is driven by status 5 with the real status kept as oldStatus. A
	 * status-1 packet with updated false is first checked against the server; every other case
	 * updates the view directly.
	 */
	public void requestOpenRedPacket(final String source, final RedPacketInfo info, boolean updated) {

        final int status = info.rp_status;

		if (UserUtils.isLoggedIn()) {
            if (status == 1) {
                //有效状态，检查是否已抢过该红包
                if (updated) {
                    updateViewByStatus(status, status, source);
                } else {
                    JsonRequestListener jsonRequestListener = new JsonRequestListener() {
                        // Captures the feed at request time. Responses that arrive after the room
                        // changed are dropped by the check below.
                        final String requestFeedId = feedId;

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (!TextUtils.equals(feedId, requestFeedId)) return;

                            if (jsonObject == null) {
                                ToastUtils.showErrorToast(BaseApplication.getContext(), "检查红包出错: jsonObject is null");
                                return;
                            }
                            JSONObject dataJSONObject = jsonObject.optJSONObject("data");
                            if (dataJSONObject == null) {
                                ToastUtils.showErrorToast(BaseApplication.getContext(), "检查红包出错: dataObject is null");
                                return;
                            }

                            // A packet already drawn is marked status 4 on both info and the
                            // tracked packet, so handleClick later opens the share panel instead
                            // of the wait dialog.
                            boolean is_draw = dataJSONObject.optBoolean("redpacket_is_draw");
                            if (!is_draw) {
                                updateViewByStatus(status, status, source);
                            } else {
                                if (redPacketInfo != null) {
                                    redPacketInfo.rp_status = 4;
                                }
                                info.rp_status = 4;
                                updateViewByStatus(4, status, "正在飘落");
                            }
                        }

                        @Override
                        public void onFailure(HttpError errorCode, int errno, String msg, JSONObject jsonArray) {
                            ToastUtils.showErrorToast(BaseApplication.getContext(), " errno: " + errno + " msg: " + msg);
                        }
                    };

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("f", "android_new");
                    String url = HttpUtils.buildUrl(HttpConstant.WALLET.REDPACKET_IS_DRAW, map);
                    SecurityPostJsonRequest jsonRequest = new SecurityPostJsonRequest(url, jsonRequestListener);
                    // The server check posts the tracked packet's ts_id, not the one in info.
                    jsonRequest.addPostParameter("ts_id", (Object) redPacketInfo.ts_id);
                    jsonRequest.addPostParameter("token", (Object) UserUtils.getToken());
                    HttpClient.addRequest(jsonRequest);
                }
            } else {
                updateViewByStatus(status, status, source);
            }

		} else {
			updateViewByStatus(5, status, source);
		}
	}

    /**
     * Status 0 shows the label with its third flag off. Status 1 sets the flag and starts the
     * rain. Status 2 or 3 clears everything. Status 4 sets the flag without starting the rain.
     * Status 5 sets the flag only if the real status is 1.
     */
    private void updateViewByStatus(int status, int oldStatus, String source) {
		switch (status) {
		case 0:
			subscriptView.showLabel(source, false, false);
			break;
		case 1:
			subscriptView.showLabel(source, false, true);
			chipContainer.startRedPacketRain();
			break;
		case 2:
		case 3:
			redPacketInfo = null;
			chatRedPacket = null;
			subscriptView.hide();
			chipContainer.stopRedPacketRain();
			break;
		case 4:
			subscriptView.showLabel(source, false, true);
			break;
		case 5:
			// user is not logged in
			subscriptView.showLabel(source, false, oldStatus == 1);
			break;
		default:
			break;
		}
	}
	
	public void watchFeed(String feedId) {
		// release later registers an empty feed with a null listener.
		WorldRedPackageManager.getInstance().setLiveListener(feedId, liveListener);
	}

	public void sendCatchRequest(long serverTime, String feedId, String tsId) {
		WorldRedPackageManager.getInstance().updateFeedId(serverTime, feedId, tsId);
	}
	
	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}
	
	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
			
	public void setPocketBean(GetPocketWorldRedPKGBean pocketBean) {
		this.pocketBean = pocketBean;
	}
	
	/**
	 * Only acts for a logged-in user with a world packet; a logged-out user is sent to login. Any
	 * catch dialog already on screen is dismissed before a new one replaces it, so only one is
	 * shown.
	 */
	public void catchRedPacket(Activity activity) {
		if (this.activity == null) {
			return;
		}
		if (UserUtils.isLoggedIn()) {
			if (worldRedPacket != null) {
				long leftTime = worldRedPacket.getOpenTimeOffset();
				EventAgentWrapper.yearbag_click(AppEnvLite.getContext());
				// Not yet open: the dialog shows the seconds left, and OK hands the world packet
				// to the listener for sharing.
				if (leftTime > 0) {
					if (catchDialog != null && catchDialog.isShowing()) {
						catchDialog.dismiss();
					}
					catchDialog = new CustomDialogNew(activity);
					catchDialog
							.setContent(StringUtils
									.getString(R.string.redpackage_wait_while,
											leftTime + ""));
					catchDialog.setOkText(StringUtils.getString(R.string.redpackage_share_friend));
					catchDialog.setCancelText(StringUtils.getString(R.string.redpackage_wait_quite));
					catchDialog
							.setDismissListener(new CustomDialogNew.DismissListener() {

								@Override
								public void Trigger(Object state) {
								}

								@Override
								public void onCLickOk() {
						            if (listener != null) {
						            	listener.onShareRedPacket(false, "", worldRedPacket, null, false);
						            }
								}

								@Override
								public void onClickCancel() {
								}
							});
					catchDialog.show();
				} else {
					Receiver receiver = WorldRedPackageManager.getInstance().getReceiver(worldRedPacket.ts_id);
					// No receiver record counts as never caught.
					final boolean neverCatch = receiver != null ? receiver.catchReceiver == 0 : true;
					// A user who has never caught this packet and is refused by
					// shouldShowRedPacket gets the share-for-a-chance dialog instead of the
					// packet.
					if (neverCatch && !WorldRedPackageManager.shouldShowRedPacket(UserUtils.getUserId())) {
						if (catchDialog != null && catchDialog.isShowing()) {
							catchDialog.dismiss();
						}
						catchDialog = new CustomDialogNew(activity);
						catchDialog.setContent(StringUtils.getString(R.string.redpackage_catch_too_much));
						catchDialog.setOkText(StringUtils.getString(R.string.redpackage_share_get_chance));
						catchDialog.setCancelText(StringUtils.getString(R.string.redpackage_wantnt_catch));
						catchDialog.setDismissListener(new CustomDialogNew.DismissListener() {
							
							@Override
							public void Trigger(Object state) {								
							}
							
							@Override
							public void onCLickOk() {
					            if (listener != null) {
					            	listener.onShareRedPacket(false, "", worldRedPacket, null, false);
					            }
							}
							
							@Override
							public void onClickCancel() {								
							}
						});
						catchDialog.show();
					} else {
						//展示组装好的红包弹窗
						if (listener != null) {
							listener.onRedPacketReady();
						}
						showWorldDialog();						
					}
				}
			}
		} else {
			ActivityJumpUtils
					.jumpLoginActivity(activity);
		}
	}

	/**
	 * Builds a new dialog on every call. bindPacket runs after show and reads author, so setAuthor
	 * must have been called first. Both dismiss paths report onRedPacketEnded only while
	 * isDialogAvailable is true.
	 */
	public void showWorldDialog() {
		if (pocketBean == null) {
			return;
		}
		worldDialog = new WorldRedPackageDialog(activity, false);
		worldDialog.setShareListener(new WorldRedPackageDialog.OnShareClickListener() {

			@Override
			public void onShareClicked(String shareText, WorldRedPacketItemBean worldPacket) {
				if (listener != null) {
					listener.onShareRedPacket(false, shareText, worldPacket, null, false);
				}				
			}

			@Override
			public void onDetailDismissed() {
				if (worldDialog.isDialogAvailable() && listener != null) {
					listener.onRedPacketEnded();
				}
			}
		});
		worldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (worldDialog.isDialogAvailable() && listener != null) {
					listener.onRedPacketEnded();
				}
			}
		});
		worldDialog.show();
		worldDialog.bindPacket(author.uid, author.followed, pocketBean, worldRedPacket);
	}
	
	/**
	 * Passed to packageManager.openShareRedPacket. Opening marks the packet status 4 so later
	 * clicks reopen the share panel, and cancelling hides the subscript view; both stop the rain.
	 */
	public class OpenRedPacketCallBack implements OpenShareRedPacketListener {

		@Override
		public void onOpen() {
			if (chipContainer != null) {
				chipContainer.stopRedPacketRain();
			}
			if (redPacketInfo != null) {
				redPacketInfo.rp_status = 4;
			}
		}

		@Override
		public void onCancel() {
			if (chipContainer != null) {
				chipContainer.stopRedPacketRain();
			}
			if (subscriptView != null) {
				subscriptView.hide();
			}
		}
	}
	
	public void setAuthor(AuchorBean author) {
		this.author = author;
	}
	
	/**
	 * The amount shown is divided by 10000 with integer division, so 25000 is shown as 2. A time
	 * offset of zero or less shows the catching text instead of seconds.
	 */
	protected void updateWorldRedPacket(WorldRedPacketItemBean bean) {
		worldRedPacket = bean;
		if (worldRedPacket != null && !worldRedPacket.isExpire() && worldRedPacket.status == 1) {
			subscriptView.refreshLayout();
			subscriptView.setWorldRedPacketText(StringUtils.getString(
					R.string.redpackage_get_bean, worldRedPacket.amount
							/ 10000 + ""));
			long leftTime = worldRedPacket.getOpenTimeOffset();
			if (leftTime <= 0) {
				subscriptView.setWorldRedPacketTime(StringUtils
						.getString(R.string.redpackage_catching));	
			} else {					
				subscriptView.setWorldRedPacketTime(StringUtils
						.getString(R.string.redpackage_least_second, leftTime + ""));
			}
		} else {
			subscriptView.resetPages();
			worldRedPacket = null;
		}
	}

	public void dismissDialogs() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		if (catchDialog != null && catchDialog.isShowing()) {
			catchDialog.dismiss();
		}
		if (worldDialog != null) {
			worldDialog.closeDialog();
			worldDialog.dismissDetail();
		}		
	}
	
	/**
	 * Clears both packets and the feed, so is_draw responses captured for the old feed no longer
	 * match and are dropped.
	 */
	public void reset() {
		chatRedPacket = null;
		redPacketInfo = null;
		worldRedPacket = null;
		pocketBean = null;
		feedId = "";
		author = null;
		dismissDialogs();
	}
	
	/**
	 * Besides reset, drops the activity and listener and unregisters from the world packet
	 * manager.
	 */
	public void release() {
		reset();
		activity = null;		
		listener = null;
		WorldRedPackageManager.getInstance().setLiveListener("", (WorldRedPackageManager.OnLiveWorldRedPacketListener) null);
	}
	
	public void setListener(OnRedPacketListener listener) {
		this.listener = listener;
	}
	
	private Runnable dismissTask = new Runnable() {

		@Override
		public void run() {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
		}			
	};
	
	public void pauseWorldDialog() {
		if (worldDialog != null && worldDialog.isShowing()) {
			worldDialog.onFocusPassed();
		}
	}
	
	public boolean isWorldDialogActive() {
		// True while a dialog exists and reports isDialogAvailable as false; the dismiss callbacks
		// treat true as the state in which onRedPacketEnded is reported.
		return worldDialog != null && !worldDialog.isDialogAvailable();
	}
	
	/**
	 * The world packet takes priority over the share packet. Returns true only when the listener
	 * was called.
	 */
	public boolean showPendingRedPacket() {
		if (listener != null) {
			if (worldRedPacket != null) {
				listener.onShareRedPacket(false, "", worldRedPacket, null, false);
				return true;
			} else if (redPacketInfo != null) {
				listener.onShareRedPacket(false, "", null, redPacketInfo, true);
				return true;
			}
		}
		
		return false;
	}
	
	public void setPackageEnabled(boolean enabled) {
		if (packageManager != null) {
			packageManager.onOrientationChanged(enabled);			
		}
	}

	private boolean hasValidRedPacket() {
		return redPacketInfo != null && redPacketInfo.isValid();
	}

	private boolean canShowWorldRedPacket() {
		return worldRedPacket != null && worldRedPacket.canShow() && !suppressed;
	}

	/**
	 * Acts only when a chat packet is tracked and belongs to the current feed. A rain click opens
	 * the share panel for status 1 or 4, and shows the wait dialog otherwise.
	 */
	public void handleClick(Activity activity, boolean subscriptBar) {
		if (UserUtils.isLoggedIn()) {
			if (chatRedPacket != null && redPacketInfo != null && TextUtils.equals(
					redPacketInfo.feedid, feedId)) {
				if (!subscriptBar) {
		            if (redPacketInfo.rp_status != 1
		                    && redPacketInfo.rp_status != 4) {
		                showWaitDialog();
		            } else {
		            	EventAgentWrapper.onClickEvent(AppEnvLite.getContext(),
		    	 	            "WatchesActivity", "share_redpacket");
		                packageManager.openShareRedPacket(chatRedPacket,
		                        redPacketInfo.feedid,
		                        new OpenRedPacketCallBack());
		            }
				} else {
		            // On the subscript bar, status 0 or 2 shows the wait dialog, 4 opens the share
		            // panel, 1 shows a toast, and any other status does nothing.
		            if (redPacketInfo.rp_status != 0
		                    && redPacketInfo.rp_status != 2) {
		                if (redPacketInfo.rp_status == 4) {
		                    packageManager.openShareRedPacket(chatRedPacket,
		                            redPacketInfo.feedid, new OpenRedPacketCallBack());
		                } else if (redPacketInfo.rp_status == 1) {
		                    ToastUtils.showToast(BaseApplication.getContext(),
		                            "点击直播间红包雨抢红包哦!");
		                }
		            } else {
		                showWaitDialog();
		            }
				}
			}
		} else {
			ActivityJumpUtils
					.jumpLoginActivity(activity);
		}
	}
	
	public void onDetach() {
		
	}
	
	/**
	 * Works on the given chat packet, not the tracked one, but uses the current feedId.
	 */
	public void shareRedPacket(Activity activity, ChatRedPacket chatRedPacket) {
		EventAgentWrapper.onClickEvent(activity,
	            "WatchesActivity", "share_redpacket");
		if (chatRedPacket.mRedPacketBean != null) {
			chatRedPacket.mShareRedBean = RedPacketHelper.buildRedBean(
					chatRedPacket.mRedPacketBean);
			packageManager.openShareRedPacket(chatRedPacket,
					feedId, new OpenRedPacketCallBack());
		}
	}

	public void refreshRedPacket() {
		if (redPacketInfo == null) {
			return;
		}
		// Goes through bindRedPacket, whose updated false makes a status-1 packet be checked again
		// against the server.
		bindRedPacket(redPacketInfo);
	}
	
	public void bindRedPacket(RedPacketInfo redPacket) {
		redPacketInfo = redPacket;
		// With no chat message tracked, a chat packet is synthesized with a placeholder author,
		// and the real author is fetched asynchronously. An existing chat packet is kept as is.
		if (chatRedPacket == null) {
			chatRedPacket = new ChatRedPacket();
			chatRedPacket.mRedPacketBean = redPacketInfo;
			chatRedPacket.mShareRedBean = RedPacketHelper.buildRedBean(redPacketInfo);
			AuchorBean tempAuthor = new AuchorBean();
			tempAuthor.uid = redPacketInfo.sender;
			tempAuthor.nickname = StringUtils.getString(R.string.redpackage_noname);
			tempAuthor.avatar = "";
			chatRedPacket.mAuthorBean = tempAuthor;					
			fetchAuthor(redPacketInfo.sender, redPacketInfo);
		}
		requestOpenRedPacket(RedPacketHelper
				.getStatusText(chatRedPacket.mRedPacketBean, false),
				chatRedPacket.mRedPacketBean, false);				
	}
	
	public void fetchAuthor(String uid, final RedPacketInfo info) {
		if (TextUtils.isEmpty(uid)) {
			return;
		}

		ModelRequestListener requestListener = new ModelRequestListener<AuchorBean>() {

			@Override
			public void onFailure(HttpError error, int errno, String errmsg,
					AuchorBean data) {
				
			}

			@Override
			public void onResponse(AuchorBean mAuthorBean) {
				// The placeholder is replaced only if the activity is still alive, a chat packet
				// is still tracked, and the returned uid matches the packet's sender.
				if (activity != null && !activity.isFinishing()) {
					if (mAuthorBean != null && !TextUtils.isEmpty(mAuthorBean.uid) && info != null && chatRedPacket != null &&
							mAuthorBean.uid.equals(info.sender)) {
						chatRedPacket.mAuthorBean = mAuthorBean;
				}					
				}				
			}

			@Override
			public void onAsyncResponse(AuchorBean data) {
				
			}
		};
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", String.valueOf(uid));
		ModelRequest request = new ModelRequest(
				1,
				HttpConstant.Login.getUserInfoUrl, requestListener);

		request.setParams(requestParams);
		HttpClient.addRequest(request);
	}
}
