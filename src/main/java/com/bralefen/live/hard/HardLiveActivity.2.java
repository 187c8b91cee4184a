package com.bralefen.live.hard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicStreamController;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.focuslottery.LotterySettingManager;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.gift.MountsManager;
import com.bralefen.hjtai.LiveProomMananger;
import com.bralefen.hjtai.LiveProomUtils;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.link.QuickPkInfo;
import com.bralefen.live.LiveControlListener;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.view.sticker.Sticker;
import com.bralefen.live.view.sticker.StickerText;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoAudioVolumeListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is the host-side live activity. liveKit pushes the stream, a WorkerThread runs link-mic
 * sessions, and controlListener forwards camera, zoom, sticker, gift and link actions to the
 * render view and managers.
 */
public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ILiveFaceu,
		MountsManager.MountCallBack, MusicPlayerDelegate, BanFinish.BanFinishCallBack,
		MyWalletCache.GetMyWalletListener, LianmaiPkManager, LianmaiPkManagerProvider, LianmaiPkVideoCoverManager,
		MTDrawVideoEffect.DrawVEffectListener {

	public static final int STATE_IDLE = 0;

	public static final int STATE_PREPARING = 1;

	public static final int STATE_STARTING = 2;

	public static final int STATE_LIVE = 3;

	public static final int STATE_PAUSED = 4;

	public static final int STATE_STOPPED = 5;

	public static boolean isLiving;
	private static final String TAG;
	private static boolean sHasStarted;

	public static final int TYPE_DEFAULT = 1;
	public static final int CODE_NEGATIVE_ONE = -1;
	public static final int CODE_NEGATIVE_TWO = -2;
	public static final int RESULT_OK = 0;
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;
	public static final String ERROR_NUM_KEY = "hard_live_error_num";
	public static final int LINK_STATE_NONE = 0;
	public static final int LINK_STATE_LINKING = 1;
	public static final int LINK_STATE_LINKED = 2;
	public static final int REQUEST_CODE_1001 = 1001;
	public static final int ERROR_CODE_12001 = 12001;

	ByteBuffer audioBuffer;
	private LinkPkAuchorManager linkPkAnchorManager;
	LiveFragment liveFragment;
	private QHVCLiveKitAdvanced liveKit;
	private boolean isNormalStart;
	private IVideoRenderViewInterface renderView;
	private String linkChannel;
	private WorkerThread workerThread;
	private WeakHandler handler = new WeakHandler(this);
	private int audioGain = 0;
	protected LiveLayoutManager layoutManager = new LiveLayoutManager();
	private Ogre3DController ogreController = new Ogre3DController();
	private boolean isMirrored = false;
	int cameraId = 1;
	private int frameRate = 0;
	private int frameCount2 = 0;
	boolean isDestroyed = false;
	ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();
	public boolean frontCamera = true;
	public int previewHeightLarge = 896;
	public int designWidth = 750;
	private int liveWidth = 360;
	private int liveHeight = 640;
	boolean faceuEnabled = false;
	boolean isAudioEnabled = true;
	int audioBufferSize = 819200;
	int extraOffset = 0;
	byte[] audioBuffer2 = new byte[1];
	boolean isAudioReady = false;
	byte[] tempBuffer = new byte[1];
	String currentTopic = "";
	int currentLinkState = 0;
	private LiveRelayInfo relayInfo = new LiveRelayInfo();
	/**
	 * This starts true, so isShowSticker reports stickers as shown until a link session changes
	 * it.
	 */
	private AtomicBoolean isSyncing = new AtomicBoolean(true);

	public class PhoneStatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast except an outgoing-call one sets norraTroStarted. Outgoing calls
			// leave it unchanged.
			if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				HardLiveActivity.this.norraTroStarted = true;
			}
		}
	}

	LiveControlListener controlListener = new LiveControlListener() {
		@Override
		public boolean isFlashSupported() {
			return HardLiveActivity.this.isFlashSupported();
		}

		@Override
		public boolean isFlashEnabled() {
			return HardLiveActivity.this.isFlashEnabled();
		}

		@Override
		public boolean isMirrorEnabled() {
			return HardLiveActivity.this.isMirrorEnabled();
		}

		@Override
		public void resetCameraState() {
			HardLiveActivity.this.resetCameraState();
		}

		@Override
		public void toggleCamera() {
			HardLiveActivity.this.toggleCamera();
		}

		@Override
		public void showEndLiveDialog(int paramInt) {
			HardLiveActivity.this.showEndLiveDialog(paramInt);
		}

		@Override
		public void toggleMicrophone() {
			HardLiveActivity.this.toggleMicrophone();
		}

		@Override
		public String getLiveCover() {
			return HardLiveActivity.this.getLiveCover();
		}

		@Override
		public void takeScreenshot() {
			HardLiveActivity.this.takeScreenshot();
		}

		@Override
		public String getLiveTitle() {
			return HardLiveActivity.this.getLiveTitle();
		}

		@Override
		public void endLiveToAdmin(int paramInt) {
			HardLiveActivity.this.endLiveToAdmin(paramInt);
		}

		@Override
		public void onLinkClick() {
			// The link button toggles: it stops an active link, otherwise it opens the link
			// dialog.
			if (linkPkAnchorManager != null) {
				if (linkPkAnchorManager.isInLink()) {
					linkPkAnchorManager.stopLink(isMirrored, isMirrored);
				} else {
					linkPkAnchorManager.showLinkDialog();
				}
			}
		}

		@Override
		public void onNewPkClick() {
			EventAgentWrapper.onEvent(HardLiveActivity.this, "live_pk_new");
			// A new PK cannot start while a lottery is running. Only a toast is shown.
			if ((liveFragment != null) && (liveFragment.isLotteryRunning())) {
				ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.CANT_PK_TIP);
				return;
			}
			if (linkPkAnchorManager != null) {
				linkPkAnchorManager.showNewPkPanel();
			}
		}

		@Override
		public void onPkClick() {
			if ((liveFragment != null) && (liveFragment.isLotteryRunning())) {
				ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.CANT_PK_TIP);
				return;
			}
			if (linkPkAnchorManager != null) {
				linkPkAnchorManager.showPkPanel();
			}
		}

		@Override
		public void finishWithReplayDialog(String paramString) {
			HardLiveActivity.this.finishWithReplayDialog(paramString);
		}

		@Override
		public boolean isZoomSupported() {
			// Any exception from the render view counts as zoom not supported. The getters below
			// return 0 in that case.
			try {
				if (renderView != null) {
					return renderView.isZoomSupported();
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public int getMaxZoom() {
			try {
				if (renderView != null) {
					return renderView.getMaxZoom();
				}
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		public int getZoom() {
			try {
				if (renderView != null) {
					return renderView.getZoom();
				}
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		public boolean setZoom(int paramInt) {
			try {
				// setZoom is attempted only when the render view reports zoom support.
				if (renderView != null && renderView.isZoomSupported()) {
					return renderView.setZoom(paramInt);
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public LiveControlListener.UploadInfo getUploadInfo() {
			LiveControlListener.UploadInfo localUploadInfo = new LiveControlListener.UploadInfo();
			// While a link session is pending, the rate comes from the RTC stats stored in
			// audioGain, not from liveKit.
			if (isInvitePending) {
				localUploadInfo.lastUploadTime = audioGain;
				localUploadInfo.retryCount = 0;
				return localUploadInfo;
			}
			if (liveKit == null) {
				return localUploadInfo;
			}
			// Fields are read from a clone, so both reads come from one copy of the map.
			HashMap localHashMap = (HashMap) liveKit.getTansportInfo().clone();
			// A missing or non-numeric speed reads as 0.
			localUploadInfo.lastUploadTime = NumberUtils.parseLong((String) localHashMap.get("speed"), 0L);
			// A missing or non-numeric pushstatus defaults to 1. Mapping: 0→3, 1→0, 2→1, 3→2,
			// anything else→0.
			switch (NumberUtils.parseInt((String) localHashMap.get("pushstatus"), 1)) {
				case 0: {
					localUploadInfo.retryCount = 3;
					break;
				}
				case 1: {
					localUploadInfo.retryCount = 0;
					break;
				}
				case 2: {
					localUploadInfo.retryCount = 1;
					break;
				}
				case 3: {
					localUploadInfo.retryCount = 2;
					break;
				}
				default: {
					localUploadInfo.retryCount = 0;
					break;
				}
			}
			return localUploadInfo;
		}

		@Override
		public void setMirror(boolean muted) {
			HardLiveActivity.this.setMirror(muted);
		}

		@Override
		public int getCameraId() {
			return cameraId;
		}

		@Override
		public boolean isLinkRoom() {
			if (linkPkAnchorManager != null) {
				if (linkPkAnchorManager.isLinkRoom()) {
					return true;
				}
				// This query has side effects. If the room is not a link room but an invite is
				// pending, it cancels the timeout, ends the link session and turns stickers back
				// on, then still returns false.
				if (isInvitePending) {
					handler.removeCallbacks(lianmaiTimeoutRunnable);
					isNormalStart = true;
					LogManager.getInstance().writeLog(TAG + " isLinkRoom() startHardLive()");
					endLinkMicSession();
					if (renderView != null) {
						// isSyncing backs isShowSticker, so it must be set together with
						// setShowSticker to keep the two in step.
						isSyncing.set(true);
						renderView.setShowSticker(true);
					}
					return false;
				}
			}
			return false;
		}

		@Override
		public void onStickerAdd(Sticker paramSticker) {
			if (renderView != null && paramSticker != null) {
				renderView.onStickerAdd(paramSticker);
			}
		}

		@Override
		public void onStickerMove(Sticker paramSticker) {
			if (renderView != null && paramSticker != null) {
				renderView.onStickerMove(paramSticker);
			}
		}

		@Override
		public void onStickerDelete(Sticker paramSticker) {
			if (renderView != null && paramSticker != null) {
				renderView.onStickerDelete(paramSticker);
			}
		}

		@Override
		public void onStickerTextChange(Sticker paramSticker) {
			if (renderView != null && paramSticker != null && (paramSticker instanceof StickerText)) {
				renderView.onStickerTextChange(paramSticker);
			}
		}

		@Override
		public boolean isShowSticker() {
			return isSyncing.get();
		}

		@Override
		public void selectGestureArr(int proom_gesturemagic_swipe_index, FenleiArr label) {
			GestureManager.getInstance().selectArr(proom_gesturemagic_swipe_index, label);
		}

		@Override
		public void showGesture(boolean isShow) {
			if (isShow) {
				if (renderView != null) {
					renderView.showGestureAsync();
				}
				GestureManager.getInstance().restoreSelection();
			} else {
				if (renderView != null) {
					renderView.addGestureResInfo(null);
				}
			}
		}

		@Override
		public String getRelayTitle() {
			return relayInfo.title;
		}

		//礼物特效的渲染
		@Override
		public void playOgreGift(boolean isPause, GiftEffectModel model) {
			// This does nothing unless the preference is on. true plays the gift buff, false stops
			// it.
			if (PreferenceManager.isOgreGiftEnabled()) {
				if (isPause) {
					ogreController.playGiftBuff(model);
				} else {
					ogreController.stopGiftBuff();
				}
			}
		}

		@Override
		public void stopCurrentGift() {
			// Gifts are not touched after the activity is destroyed.
			if (!HardLiveActivity.this.isActivityDestroyed && renderView != null) {
				renderView.stopCurrentPngGift();
				renderView.stopCurrentVideoGift();
			}
		}

		@Override
		public void onGiftTypeChanged(int gifttype) {
		}

		@Override
		public void playGiftEffect(boolean hasTicket, String ticketPrice, boolean hasPunish, String punishUid, GiftEffectModel effectModel, int type) {
		}
	};
	PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
	boolean norraTroStarted = false;
	boolean isInCall = false;
	int phoneState = 0;
	AtomicBoolean isReleased = new AtomicBoolean(false);
	ArrayList<LocalVideoInfo> localVideoList = new ArrayList<>();
	/**
	 * This decides whether link retries run and where getUploadInfo takes its rate from. It is
	 * cleared when the channel is left.
	 */
	private boolean isInvitePending = false;
	private boolean isHostInStarted = false;
	private boolean isFirstJoin = true;
	boolean isResetLink = false;
	private boolean isPendingRestart = false;
	private boolean isAutoReconnect = true;
	private String pendingChannel = null;
	LiveCloudConfig liveCloudConfig = null;
	private Vector<QHLiveCloudHostInEngine.QHMixStreamRegion> mixStreamRegions = new Vector<>();
	/**
	 * This is shared by onError and onConnectionLost and reset in onJoinChannelSuccess.
	 */
	private int lianmaiRetryCount = 0;
	/**
	 * These are link-mic engine events, registered with HostInCallback and removed when the
	 * channel is left.
	 */
	HostInCallBackEvent hostInCallBackEvent = new HostInCallBackEvent() {
		@Override
		public void onLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats stats) {
			LogManager.getInstance().writeLog(TAG + ",onLeaveChannel isResetLink =" + isResetLink);
			// Leave handling is posted to handler, so the worker thread and the link flags are
			// changed on the handler's thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isResetLink) {
						// In the reset path the worker exits with false and the link rejoins
						// resetLinkChannel right away. In the normal path it exits with true and
						// the session ends.
						workerThread.exit(false);
						workerThread = null;
						// The listener is unregistered before resetLink, so this instance receives
						// no further events from the session it just left.
						HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
						HardLiveActivity.this.resetLink(true, resetLinkChannel);
					} else {
						if (workerThread != null) {
							workerThread.exit(true);
							workerThread = null;
							HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
						}
						isInvitePending = false;
						LogManager.getInstance().writeLog(TAG + ",isLianmaiState = false");
						if (handler != null) {
							handler.removeCallbacks(lianmaiTimeoutRunnable);
						}
						if (liveFragment != null) {
							liveFragment.setLianmaiState(false);
						}
						// A pending restart runs only after the channel has been left and the link
						// state cleared.
						if (isPendingRestart) {
							HardLiveActivity.this.restartLive();
						}
					}
				}
			});
		}

		@Override
		public void onUserOffline(String uid, int reason) {
			LogManager.getInstance().writeLog("lianmai onUserOffline(uid = " + uid + ",reason = " + reason + ")");
			// Offline events with reason 0 are only logged. Any other reason is passed on as a
			// user going offline.
			if (reason == 0) {
				return;
			}
			if (linkPkAnchorManager != null) {
				linkPkAnchorManager.onUserOffline(uid, true);
			}
		}

		@Override
		public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
			LivingLog.e(TAG, "onFirstRemoteVideoFrame uid=" + uid + " width=" + width + " height=" + height);
			LogManager.getInstance()
					.writeLog("lianmai onFirstRemoteVideoFrame(uid = " + uid + ",width = " + width + ",height = " + height + ",elapsed+"
					+ elapsed + ")");
			// The surface size is set right away on the calling thread. Only the manager updates
			// below are posted.
			renderView.setSurfaceSize(uid, width, height);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (linkPkAnchorManager != null) {
						// In PK mode the state is set to 3 before the first frame is reported.
						if (linkPkAnchorManager.isPkMode()) {
							linkPkAnchorManager.setState(3);
						}
						linkPkAnchorManager.onFirstRemoteVideoFrame(uid);
						LivingLog.e("LinkPkAuchorManager", "-----linkPkAuchor onFirstRemoteVideoFrame");
						if (relayInfo != null) {
							linkPkAnchorManager.setQuickPkInfo(new QuickPkInfo(relayInfo.title, uid));
							linkPkAnchorManager.setRemoteVideoReady(true);
						}
					}
				}
			});
		}

		@Override
		public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
			HardLiveActivity activity = HardLiveActivity.this;
			boolean isSwitchStream = false;
			// A successful join clears the retry count, so a later failure starts again with
			// immediate retries.
			activity.lianmaiRetryCount = 0;
			if (workerThread != null) {
				// The local stream surface takes its size from liveWidth × liveHeight, 360 × 640
				// by default.
				SurfaceTexture surfaceTexture = workerThread.getSurfaceTexture(liveWidth, liveHeight);
				renderView.setLiveSurface(surfaceTexture, liveWidth, liveHeight, 15);
			}
			try {
				if (liveFragment != null
						&& liveFragment.getProomState() == LiveProomMananger.State.STATE_ENTER_SWITCH_STREAM_START) {
					isSwitchStream = true;
				}
			} catch (Exception e) {
			}
			if (linkPkAnchorManager != null) {
				linkPkAnchorManager.onJoinChannelSuccess(linkChannel, true, isSwitchStream);
			}
			if (liveFragment != null) {
				liveFragment.setPlayVideoCallback(layoutManager, new LiveFragment.PlayVideoInPosCallInterface() {
					@Override
					public void onCallPlayVideoInPos(int pos, String channel, String sn, String usign, String uid, Rect rect, boolean isSwitchSn, boolean paramBoolean3) {
						LivingLog.e(LiveProomUtils.TAG,
								String.format("onCallPlayVideoInPos pos:%d,channel:%s,sn:%s,usign:%s,uid:%s,isSwitchSn:%b",
								Integer.valueOf(pos), channel, sn, usign, uid, Boolean.valueOf(isSwitchSn)));
						// The camera facing is read before the own video is removed, so it can be
						// played again at the new position with the same camera.
						if (TextUtils.equals(uid, UserUtilsLite.getUserId())) {
							boolean frontCamera = renderView.isFrontCamera();
							renderView.removeLiveByUid(uid, 5);
							HardLiveActivity.this.playSelfVideoInPos(pos, channel, sn, usign, uid, rect, isSwitchSn, frontCamera, paramBoolean3);
						} else {
							HardLiveActivity.this.playVideoInPos(pos, channel, sn, usign, uid, rect, isSwitchSn, paramBoolean3);
						}
					}

					@Override
					public void onCallRenderMute(boolean muteVideo, boolean muteAudio) {
						if (renderView != null) {
							LivingLog.e(LiveProomUtils.TAG,
									String.format("onCallRenderMute video:%b,video:%b", Boolean.valueOf(muteVideo),
									Boolean.valueOf(muteVideo)));
							renderView.muteLocalVideoStream(muteVideo, muteVideo);
							renderView.setMute(muteAudio);
						}
					}

					@Override
					public void onRemovePlayVideo(String uid) {
						LivingLog.e(LiveProomUtils.TAG, String.format("onRemovePlayVideo uid:%s", uid));
						if (TextUtils.equals(uid, UserUtilsLite.getUserId())) {
							// After the own video is removed, camera preview restarts with the
							// facing it had before.
							boolean frontCamera = renderView.isFrontCamera();
							renderView.removeLiveByUid(uid, 5);
							HardLiveActivity.this.startCameraPreview(frameRate, frameCount2, frontCamera);
						} else {
							renderView.removeLiveByUid(uid, 5);
						}
					}

					@Override
					public void enableAudioVolumeIndication(boolean enable, IVideoAudioVolumeListener listener) {
						if (renderView != null) {
							renderView.enableAudioVolumeIndication(enable, listener);
						}
					}

					@Override
					public void onVideoStart() {
						if (renderView != null) {
							renderView.setBackgroundGradient(LinkMicStreamController.GRADIENT_START_COLOR,
									LinkMicStreamController.GRADIENT_END_COLOR);
						}
					}

					@Override
					public void onVideoStop() {
						if (renderView != null) {
							renderView.removeBackgroundGradient();
						}
					}
				}, channel, linkChannel);
				if (workerThread != null) {
					// Volume indication on the worker follows the fragment setting once the
					// channel is joined.
					workerThread.enableAudioVolumeIndication(liveFragment.isAudioVolumeIndicationEnabled());
				}
			}
		}

		@Override
		public void onError(int err, int code) {
			LogManager.getInstance().writeLog("lianmai onError(err = " + err + ") code=" + code);
			// Only error 3601 spends the retry budget. Every other error code is only logged.
			if (err == 3601) {
				// 前几次立即重试，之后延迟重试，超过次数则连麦失败
				if (lianmaiRetryCount > 2 && lianmaiRetryCount < 6) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The session may have ended during the 5 s wait, so the pending flag
							// is checked again before retrying.
							if (isInvitePending) {
								HardLiveActivity.this.restartLianmai();
							}
						}
					}, 5000L);
				} else if (lianmaiRetryCount < 6) {
					if (isInvitePending) {
						HardLiveActivity.this.restartLianmai();
					}
				} else {
					LogManager.getInstance()
							.writeLog("HardLiveSurfaceViewActivity lianmai error onFailure onError == " + err + " code=" + code);
					HardLiveActivity.this.onLianmaiFailed();
				}
				lianmaiRetryCount++;
			}
		}

		@Override
		public void onConnectionLost(int errCode) {
			LogManager.getInstance()
					.writeLog("lianmai onConnectionLost(errCode = " + errCode + ") mLianmaiRetryCount = " + lianmaiRetryCount);
			// This uses the same schedule and the same counter as onError. Connection losses and
			// 3601 errors together use up one budget of six retries.
			if (lianmaiRetryCount > 2 && lianmaiRetryCount < 6) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isInvitePending) {
							HardLiveActivity.this.restartLianmai();
						}
					}
				}, 5000L);
			} else if (lianmaiRetryCount < 6) {
				if (isInvitePending) {
					HardLiveActivity.this.restartLianmai();
				}
			} else {
				LogManager.getInstance().writeLog("HardLiveSurfaceViewActivity lianmai onConnectionLost onFailure onError == " + errCode);
				HardLiveActivity.this.onLianmaiFailed();
			}
			lianmaiRetryCount++;
		}

		@Override
		public void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats stats) {
			if (stats != null) {
				// Integer division of kilobits per second by 8 gives kilobytes per second, e.g.
				// 850 / 8 = 106. getUploadInfo reports this value while an invite is pending.
				audioGain = stats.txKBitRate / 8;
			}
		}

		@Override
		public void onAudioVolumeIndication(QHLiveCloudEngineEventHandler.AudioVolumeInfo[] infos, int totalVolume) {
			if (liveFragment != null) {
				liveFragment.onAudioVolumeIndication(infos);
			}
		}

		@Override
		public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
		}

		@Override
		public void onRemoteVideoStats(QHLiveCloudEngineEventHandler.RemoteVideoStats stats) {
		}
	};
	private boolean isLinkRetry = false;
	private String resetLinkChannel = null;
	private boolean isLeaving = false;
	private boolean isCanLink = true;
}
