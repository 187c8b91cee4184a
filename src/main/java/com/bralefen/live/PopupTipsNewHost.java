/*
 * Shows guide bubbles next to on-screen views one at a time, using a single PopupWindow that is
 * reused for each tip and a handler that chains the tips. showHostTips, showLiveRoomTips or
 * showInfoTips store the target views and start a chain. Each show method asks canShow, places the
 * bubble, adds one to a stored count and posts its END code after SHOW_DURATION. handleMessage
 * dismisses the bubble on every message and turns an END code into the next show code after
 * NEXT_TIP_DELAY, so a tip that is refused ends its chain. Counts and last-approval times are kept
 * in PreferenceManager, and updateNewHostState derives KEY_IS_NEW_HOST from the counts.
 */
package com.bralefen.live;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.WeakHandler.IHandler;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

/**
 * Holds the target views, the shared popup and the handler, so calls must come from the thread
 * that owns the handler's looper. Message codes are the PopupType ints, and handleMessage is the
 * IHandler method this class implements to receive them.
 */
public class PopupTipsNewHost implements IHandler {
	/**是否处于新主播状态**/
	public static final String KEY_IS_NEW_HOST = "popuptip_is_new_host";
	/**
	 * Same values as PopupType.START_LIVE and PopupType.AVATAR.
	 */
	public static final int TIP_START_LIVE = 1;
	public static final int TIP_AVATAR = 2;

	/**
	 * Used by canShow only for SECRET and MORE; most other types write the same limit as the
	 * literal 2.
	 */
	public static final int MAX_SHOW_TIMES = 2;
	/**
	 * Each bubble's END message is posted this many milliseconds after it is shown. That is
	 * slightly longer than the 4800 ms bounce run by startBounceAnimation.
	 */
	public static final int SHOW_DURATION = 5000;
	/**
	 * Gap in milliseconds between one bubble's END message and the show message of the next tip.
	 */
	public static final int NEXT_TIP_DELAY = 2000;

	/**
	 * 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms, which is two days. The product fits in an int
	 * before it is widened to long.
	 */
	public static final long SHOW_INTERVAL = 1000 * 60 * 60 * 24 * 2;

	// 各气泡已展示次数的存储键，按版本和用户区分
	private static final String KEY_START_LIVE_TIPS = "tips_start_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	/**
	 * Like the key above, each count key is built once, when the class is initialized, from the
	 * app version and the user id at that moment. A new app version therefore starts every count
	 * at 0. The LAST_*_TIME keys in PopupType hold no version, so the two-day spacing carries
	 * across versions.
	 */
	private static final String KEY_LOCATION_TIPS = "tips_location_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_AVATAR_TIPS = "tips_avatar_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_TITLE_TIPS = "tips_title_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_TOPIC_TIPS = "tips_topic_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_SECRET_TIPS = "tip_secret_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_CUTE_FACE_TIPS = "tips_cute_face_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_SHARE_TIPS = "tips_share_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_MESSAGE_TIPS = "tips_message_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_COMMENT_TIPS = "tips_comment_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_HUAJIAOBI_TIPS = "tips_huajiaobi_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_MORE_TIPS = "tip_more_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_REDBAG_TIPS = "tips_redbag_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_MUTE_TIPS = "tips_mute_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_SCREENSHOT_TIPS = "tips_screenshot_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_CLEAR_TIPS = "tips_clear_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_BACK_TIPS = "tip_back_live_new_host_" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();
	private static final String KEY_OFFICIAL_CHAT_TIPS = "tips_show_official_chat_new_host" + AppEnv.getAppVersion() + "_" + UserUtils.getUserId();

	/**
	 * Type of the tip last passed to initPopup. The touch interceptor reads it to decide which tip
	 * comes next.
	 */
	private int currentType;
	private Activity activity;
	/**
	 * Targets stored by showHostTips and showLiveRoomTips. handleMessage reads them later, because
	 * a message carries only a code and no view.
	 */
	private View faceView,shareView,messageView,commentView,moreView;
	private View redbagView,muteView,screenshotView,clearView,backView;
	private View infoView, avatarView, titleView, secretView;
	/**
	 * Inflated once and kept for reuse. Every tip rewrites the text and background of tipsText
	 * inside it.
	 */
	private View contentView = null;
	private TextView tipsText = null;
	private PopupWindow popupWindow = null;
	/**
	 * Set by showHostTips. It picks the FACE chain or the SHARE chain, and it chooses which count
	 * updateNewHostState checks.
	 */
	private boolean isStartLive = false;
	/**
	 * Rebuilt on every bounce, so the field only holds the most recent animation.
	 */
	private TranslateAnimation bounceAnimation;

	/**
	 * Passes this object as the IHandler, so each delayed code posted here is handled by
	 * handleMessage.
	 */
	Handler handler = new WeakHandler(this);
	
	public PopupTipsNewHost(Activity context){
		activity = context;
	}
	
	public int getCurrentType() {
		return currentType;
	}

	/**
	 * Records the type, then creates the view and popup only on first use. Later calls only change
	 * currentType, which lets one popup move from tip to tip. With no activity it returns before
	 * setting currentType.
	 */
	private void initPopup(int type) {
		if (activity ==null) {
			return;
		}
		currentType = type;
		// A null root is passed, so the layout's root params are not applied; the popup's
		// WRAP_CONTENT size is used instead.
		if (contentView == null) {
			contentView = activity.getLayoutInflater().inflate(R.layout.popup_tips, null, false);
		}
	
		// tipsText and the touch interceptor are set up only together with the popup. Once the
		// popup exists these steps are skipped.
		if (popupWindow == null) {
			tipsText = (TextView) contentView.findViewById(R.id.textview);
			tipsText.setBackgroundResource(R.drawable.popup_tips_bg_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			// A non-null background, together with setOutsideTouchable(true), lets the
			// non-focusable popup receive ACTION_OUTSIDE events through the interceptor.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Any touch on the bubble or outside it hides the bubble and cancels every queued show
			// or END code, so no timed tip appears later. Only an outside touch then advances the
			// chain by itself.
			popupWindow.setTouchInterceptor(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					removeAllMessages();
					// Touches inside the bubble stop here, which ends the current chain.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						// Picks the next code from the type now showing. FACE (101) + 1 gives
						// SHARE (102), which handleMessage shows at once. BACK (115) and MORE
						// (105) instead queue 121, the OFFICIAL_CHAT code, after NEXT_TIP_DELAY.
						if(getCurrentType()==PopupType.MESSAGE){
							// MESSAGE is followed by MORE in the host chain.
							handler.sendEmptyMessage(PopupType.MORE);
						}else if(getCurrentType()!=115&&getCurrentType()!=105){
							// Depends on related tips having consecutive codes, for example REDBAG
							// 111, MUTE 112, SCREENSHOT 113, CLEAR 114. The code is sent with no
							// delay.
							handler.sendEmptyMessage(getCurrentType()+1);
						}else{
							handler.sendEmptyMessageDelayed(121, NEXT_TIP_DELAY);
						}
					}
					// Returning false leaves the touch for PopupWindow's own handling.
					return false;
				}
			});
			popupWindow.update();
		}
	}

	/**
	 * Hides the popup only if it exists and is showing, so it can be called at any time, including
	 * from every handleMessage.
	 */
	public void dismiss() {
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	/**
	 * Removes every show and END code that a chain may have queued, so no delayed tip appears
	 * after the user has touched a bubble.
	 */
	public void removeAllMessages() {
		if (handler != null) {
			handler.removeMessages(PopupType.START_LIVE);
			handler.removeMessages(PopupType.AVATAR);
			handler.removeMessages(PopupType.TITLE);
			handler.removeMessages(PopupType.SECRET);
			
			handler.removeMessages(PopupType.FACE);
			handler.removeMessages(PopupType.SHARE);
			handler.removeMessages(PopupType.MESSAGE);
			handler.removeMessages(PopupType.HUAJIAOBI);
			handler.removeMessages(PopupType.MORE);
			handler.removeMessages(PopupType.REDBAG);
			handler.removeMessages(PopupType.MUTE);
			handler.removeMessages(PopupType.SCREENSHOT);
			handler.removeMessages(PopupType.CLEAR);
			handler.removeMessages(PopupType.BACK);
			handler.removeMessages(PopupType.OFFICIAL_CHAT);
			handler.removeMessages(PopupType.TITLE_END);
			handler.removeMessages(PopupType.AVATAR_END);
			handler.removeMessages(PopupType.TOPIC_END);
			handler.removeMessages(PopupType.SECRET_END);

			handler.removeMessages(PopupType.FACE_END);
			handler.removeMessages(PopupType.SHARE_END);
			handler.removeMessages(PopupType.MESSAGE_END);
			handler.removeMessages(PopupType.COMMENT_END);
			handler.removeMessages(PopupType.HUAJIAOBI_END);
			handler.removeMessages(PopupType.MORE_END);

			handler.removeMessages(PopupType.REDBAG_END);
			handler.removeMessages(PopupType.MUTE_END);
			handler.removeMessages(PopupType.SCREENSHOT_END);
			handler.removeMessages(PopupType.CLEAR_END);
			handler.removeMessages(PopupType.BACK_END);
			handler.removeMessages(PopupType.OFFICIAL_CHAT_END);
		}
	}

	/**
	 * The only show method that returns a result: true once the tip is approved and its count and
	 * bounce have run, false when the activity or target is missing or canShow refuses. Its count
	 * limit is 1, so in each app version it can pass at most once.
	 */
	public boolean showStartLiveTip(View target) {
		if (activity == null||activity.isFinishing()||target==null) {
			return false;
		}
		// canShow has a side effect: on approval it already writes the current time as this type's
		// last time, before anything is drawn.
		boolean showNewHostFinish = canShow(PopupType.START_LIVE);
		if(!showNewHostFinish){
			return false;
		}
		initPopup(PopupType.START_LIVE);
		// initPopup returns early without an activity, so both fields are checked before they are
		// used. The lines after this block still run even when nothing was drawn.
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_START_LIVE);
			// The color resource set two lines below is the one that applies.
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.popup_tips_bg_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			// A spec of 0 means UNSPECIFIED with size 0, so the bubble is measured at its natural
			// size. The getMeasured* offsets below need that size.
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			// Gravity 0 takes x and y as offsets from the top-left. The bubble is centered over
			// the target and sits 5dp above it. Example: a target at left 100 and width 200 with a
			// bubble 160 wide gives x = 100 + 100 - 80 = 120.
			popupWindow.showAtLocation(target, 0,
					location[0] + target.getWidth() / 2 - contentView.getMeasuredWidth() / 2,
					location[1] - contentView.getMeasuredHeight() - DisplayUtils.dp2px(5.0f));
		}
		
		increaseShownTimes(PopupType.START_LIVE);
		startBounceAnimation();
		// START_LIVE is posted, not an END code. When it arrives, handleMessage dismisses the
		// bubble and matches no case, so no tip follows.
		handler.sendEmptyMessageDelayed(PopupType.START_LIVE, SHOW_DURATION);
		return true;
	}
	
	/**
	 * 开播的引导气泡和直播间的引导气泡
	 */
	public void showHostTips(View startlivetip,View avatartip,View titletip,View topictip,View redbag,boolean startlive){
		// The first argument becomes the FACE target, the second SHARE, the third MESSAGE (also
		// used later as the OFFICIAL_CHAT target), the fourth is stored for COMMENT, and the fifth
		// becomes the MORE target.
		faceView=startlivetip;
		shareView=avatartip;
		messageView=titletip;
		commentView=topictip;
		moreView=redbag;
		isStartLive=startlive;
		// When starting a live session the chain runs FACE, SHARE, MESSAGE, MORE, then
		// OFFICIAL_CHAT. Otherwise it starts at SHARE and follows the same path from there.
		if(isStartLive){
			showFaceTip(faceView);
		}else{
			showShareTip(shareView);
		}
	}
	/**
	 * 直播间的引导气泡
	 */
	public void showLiveRoomTips(View share,View mute,View screenshot,View clear,View back){
		// The first argument becomes the REDBAG target and the rest the MUTE, SCREENSHOT, CLEAR
		// and BACK targets. The chain then runs REDBAG to BACK and ends at OFFICIAL_CHAT.
		redbagView=share;
		muteView=mute;
		screenshotView=screenshot;
		clearView=clear;
		backView=back;
		showRedbagTip(redbagView);
	}
	/**
	 * 萌颜的引导气泡
	 */
	public void showFaceTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		// A refused FACE tip ends the chain here and updates KEY_IS_NEW_HOST, so the flag changes
		// when a count limit or the two-day spacing blocks the first tip.
		boolean can_show = canShow(PopupType.FACE);
		if(!can_show){
			updateNewHostState();
			return;
		}
		initPopup(PopupType.FACE);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_FACE);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.tips_right_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			// Places the bubble to the left of the target with a 5dp gap, raised by an eighth of
			// the target's height. Example: target at (900, 400), 80 high, bubble 300 wide gives x
			// = 900 - 300 - dp(5), y = 400 - 10 = 390.
			popupWindow.showAtLocation(target, 0, location[0] - contentView.getMeasuredWidth() - DisplayUtils.dp2px(5.0f), 
					location[1] - target.getMeasuredHeight()/8);
		}
		increaseShownTimes(PopupType.FACE);
		startBounceAnimation();
		// handleMessage turns FACE_END into SHARE after NEXT_TIP_DELAY, so the next tip starts
		// about 7 s after this one.
		handler.sendEmptyMessageDelayed(PopupType.FACE_END, SHOW_DURATION);
	}
	/**
	 * 分享的引导气泡
	 */
	public void showShareTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		boolean can_show = canShow(PopupType.SHARE);
		if(!can_show){
			// SHARE can be the first tip of showHostTips, so a refusal here also updates
			// KEY_IS_NEW_HOST, as in the FACE case.
			updateNewHostState();
			return;
		}
		initPopup(PopupType.SHARE);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_SHARE);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.tips_right_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			popupWindow.showAtLocation(target, 0, location[0] - contentView.getMeasuredWidth() - DisplayUtils.dp2px(5.0f), 
					location[1] - target.getMeasuredHeight()/8);
		}
		increaseShownTimes(PopupType.SHARE);
		startBounceAnimation();
		handler.sendEmptyMessageDelayed(PopupType.SHARE_END, SHOW_DURATION);
	}
	/**
	 * 消息的引导气泡
	 */
	public void showMessageTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		boolean can_show = canShow(PopupType.MESSAGE);
		if(!can_show){
			// No updateNewHostState here: MESSAGE is never the first tip of a chain. A refusal
			// simply ends the chain after SHARE.
			return;
		}
		initPopup(PopupType.MESSAGE);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_MESSAGE);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.tips_right_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			popupWindow.showAtLocation(target, 0, location[0] - contentView.getMeasuredWidth() - DisplayUtils.dp2px(5.0f), 
					location[1] - target.getMeasuredHeight()/8);
		}
		increaseShownTimes(PopupType.MESSAGE);
		startBounceAnimation();
		// MESSAGE_END leads to MORE, not to COMMENT, so the host chain goes from MESSAGE straight
		// to MORE.
		handler.sendEmptyMessageDelayed(PopupType.MESSAGE_END, SHOW_DURATION);
	}
	/**
	 * 评论的引导气泡
	 */
	public void showCommentTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		boolean can_show = canShow(PopupType.COMMENT);
		if(!can_show){
			return;
		}
		initPopup(PopupType.COMMENT);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_COMMENT);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.tips_right_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			popupWindow.showAtLocation(target, 0, location[0] - contentView.getMeasuredWidth() - DisplayUtils.dp2px(5.0f), 
					location[1] - target.getMeasuredHeight()/8);
		}
		increaseShownTimes(PopupType.COMMENT);
		startBounceAnimation();
		handler.sendEmptyMessageDelayed(PopupType.COMMENT_END, SHOW_DURATION);
	}

	/**
	 * 花椒币的引导气泡
	 */
	public void showHuajiaobiTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		// Placed with its left-pointing background, to the lower right of the target's top-left
		// corner. Both offsets are a fifth of the bubble's own height, with 5dp more downward.
		boolean can_show = canShow(PopupType.HUAJIAOBI);
		if(!can_show){
			return;
		}
		initPopup(PopupType.HUAJIAOBI);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_HUAJIAOBI);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.explore_tips_left_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			popupWindow.showAtLocation(target, 0, location[0] + contentView.getMeasuredHeight()/5, 
					location[1] + contentView.getMeasuredHeight()/5 + DisplayUtils.dp2px(5.0f));
		}
		increaseShownTimes(PopupType.HUAJIAOBI);
		startBounceAnimation();
		handler.sendEmptyMessageDelayed(PopupType.HUAJIAOBI_END, SHOW_DURATION);
	}

	/**
	 * 更多的引导气泡
	 */
	public void showMoreTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		boolean can_show = canShow(PopupType.MORE);
		if(!can_show){
			return;
		}
		initPopup(PopupType.MORE);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_MORE);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.tips_right_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			popupWindow.showAtLocation(target, 0, location[0] - contentView.getMeasuredWidth() - DisplayUtils.dp2px(5.0f), 
					location[1] - target.getMeasuredHeight()/8);
		}
		increaseShownTimes(PopupType.MORE);
		startBounceAnimation();
		// MORE_END leads to OFFICIAL_CHAT, which ends the host chain.
		handler.sendEmptyMessageDelayed(PopupType.MORE_END, SHOW_DURATION);
	}
	/**
	 * 红包的引导气泡
	 */
	public void showRedbagTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		// REDBAG starts the live-room chain, so a refusal here also updates KEY_IS_NEW_HOST.
		boolean can_show = canShow(PopupType.REDBAG);
		if(!can_show){
			updateNewHostState();
			return;
		}
		initPopup(PopupType.REDBAG);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_REDBAG);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.tips_right_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			popupWindow.showAtLocation(target, 0, location[0] - contentView.getMeasuredWidth() - DisplayUtils.dp2px(5.0f), 
					location[1] - target.getMeasuredHeight()/8);
		}
		increaseShownTimes(PopupType.REDBAG);
		startBounceAnimation();
		// Begins REDBAG → MUTE → SCREENSHOT → CLEAR → BACK. Each END code schedules the next show
		// code two seconds later.
		handler.sendEmptyMessageDelayed(PopupType.REDBAG_END, SHOW_DURATION);
	}
	/**
	 * 静音的引导气泡
	 */
	public void showMuteTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		// A refused MUTE ends the live-room chain, because no MUTE_END is posted and nothing
		// schedules SCREENSHOT.
		boolean can_show = canShow(PopupType.MUTE);
		if(!can_show){
			return;
		}
		initPopup(PopupType.MUTE);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_MUTE);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.tips_right_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			popupWindow.showAtLocation(target, 0, location[0] - contentView.getMeasuredWidth() - DisplayUtils.dp2px(5.0f), 
					location[1] - target.getMeasuredHeight()/8);
		}
		increaseShownTimes(PopupType.MUTE);
		startBounceAnimation();
		handler.sendEmptyMessageDelayed(PopupType.MUTE_END, SHOW_DURATION);
	}
	/**
	 * 截屏的引导气泡
	 */
	public void showScreenshotTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		boolean can_show = canShow(PopupType.SCREENSHOT);
		if(!can_show){
			return;
		}
		initPopup(PopupType.SCREENSHOT);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_SCREENSHOT);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.tips_right_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			popupWindow.showAtLocation(target, 0, location[0] - contentView.getMeasuredWidth() - DisplayUtils.dp2px(5.0f), 
					location[1] - target.getMeasuredHeight()/8);
		}
		increaseShownTimes(PopupType.SCREENSHOT);
		startBounceAnimation();
		// SCREENSHOT_END leads to CLEAR after NEXT_TIP_DELAY.
		handler.sendEmptyMessageDelayed(PopupType.SCREENSHOT_END, SHOW_DURATION);
	}
	/**
	 * 清屏的引导气泡
	 */
	public void showClearTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		boolean can_show = canShow(PopupType.CLEAR);
		if(!can_show){
			return;
		}
		initPopup(PopupType.CLEAR);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_CLEAR);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.tips_right_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			popupWindow.showAtLocation(target, 0, location[0] - contentView.getMeasuredWidth() - DisplayUtils.dp2px(5.0f), 
					location[1] - target.getMeasuredHeight()/8);
		}
		increaseShownTimes(PopupType.CLEAR);
		startBounceAnimation();
		// CLEAR_END leads to BACK after NEXT_TIP_DELAY.
		handler.sendEmptyMessageDelayed(PopupType.CLEAR_END, SHOW_DURATION);
	}
	/**
	 * 返回的引导气泡
	 */
	public void showBackTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		boolean can_show = canShow(PopupType.BACK);
		if(!can_show){
			return;
		}
		initPopup(PopupType.BACK);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_BACK);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.tips_right_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			popupWindow.showAtLocation(target, 0, location[0] - contentView.getMeasuredWidth() - DisplayUtils.dp2px(5.0f), 
					location[1] - target.getMeasuredHeight()/8);
		}
		increaseShownTimes(PopupType.BACK);
		startBounceAnimation();
		// BACK_END leads to OFFICIAL_CHAT, the last tip of the live-room chain.
		handler.sendEmptyMessageDelayed(PopupType.BACK_END, SHOW_DURATION);
	}
	/**
	 * 头像、标题、私密的引导气泡
	 */
	public void showInfoTips(View message,View more,View comment,View secret) {
		// The second argument is the AVATAR target, the third the TITLE target and the fourth the
		// SECRET target. The first is stored but not read by any method shown here. The chain is
		// AVATAR then TITLE.
		infoView=message;
		avatarView=more;
		titleView=comment;
		secretView=secret;
		showAvatarTip(avatarView);
	}

	/**
	 * 头像的引导气泡
	 */
	public void showAvatarTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		boolean can_show = canShow(PopupType.AVATAR);
		if(!can_show){
			// AVATAR starts the info chain, so a refusal updates KEY_IS_NEW_HOST like the other
			// first tips.
			updateNewHostState();
			return;
		}
		initPopup(PopupType.AVATAR);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_AVATAR);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.explore_tips_left_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			// Places the bubble just below the target's bottom edge, 5dp in from its left edge and
			// overlapping it by 5dp.
			popupWindow.showAtLocation(target, 0, location[0] + DisplayUtils.dp2px(5.0f), 
					location[1] + target.getHeight() - DisplayUtils.dp2px(5.0f));
		}
		increaseShownTimes(PopupType.AVATAR);
		startBounceAnimation();
		// AVATAR_END schedules TITLE. TITLE_END ends the info chain.
		handler.sendEmptyMessageDelayed(PopupType.AVATAR_END, SHOW_DURATION);
	}

	public void showTitleTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		boolean can_show = canShow(PopupType.TITLE);
		if(!can_show){
			return;
		}
		initPopup(PopupType.TITLE);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_TITLE);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.tips_upright_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			// Places the bubble so its right edge sits 5dp left of the target's horizontal center.
			// It starts half the bubble's height plus 5dp below the target's top.
			popupWindow.showAtLocation(target, 0,
					location[0] + target.getWidth() / 2 - contentView.getMeasuredWidth() - DisplayUtils.dp2px(5.0f),
					location[1] + contentView.getMeasuredHeight() / 2+DisplayUtils.dp2px(5.0f));
		}
		increaseShownTimes(PopupType.TITLE);
		startBounceAnimation();
		// handleMessage has an empty TITLE_END case, so the info chain stops after this tip.
		handler.sendEmptyMessageDelayed(PopupType.TITLE_END, SHOW_DURATION);
	}
	
	public void showSecretTip(View target) {
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		boolean can_show = canShow(PopupType.SECRET);
		if(!can_show){
			return;
		}
		initPopup(PopupType.SECRET);
		if (!(popupWindow == null || contentView == null)) {
			tipsText.setText(PopupType.TEXT_SECRET);
			tipsText.setTextColor(Color.BLACK);
			tipsText.setBackgroundResource(R.drawable.popup_tips_bg_bingbing);
			tipsText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
			contentView.measure(0, 0);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			// Centered above the target with a 5dp gap, using the same math as showStartLiveTip.
			popupWindow.showAtLocation(target, 0,
					location[0] + target.getWidth() / 2 - contentView.getMeasuredWidth() / 2,
					location[1] - contentView.getMeasuredHeight() - DisplayUtils.dp2px(5.0f));
			
		}
		increaseShownTimes(PopupType.SECRET);
		startBounceAnimation();
		// SECRET_END also falls into the empty case, so nothing follows SECRET.
		handler.sendEmptyMessageDelayed(PopupType.SECRET_END, SHOW_DURATION);
	}
	
	/**
	 * 官方聊天的提示
	 */
	public void showOfficialChatTip(View target) {
		// The target only has to be non-null. No popup is placed because the text is shown as a
		// toast.
		if (activity ==null||activity.isFinishing()||target==null) {
			return;
		}
		// canShow allows this tip while its count is below 1, with no two-day check, so it appears
		// at most once per app version and user id.
		boolean can_show = canShow(PopupType.OFFICIAL_CHAT);
		if(!can_show){
			LivingLog.d("popup_dev","no need to show officialchat!");
			return;
		}
		
		ToastUtils.showToast(activity, PopupType.TEXT_OFFICIAL_CHAT);
		
		increaseShownTimes(PopupType.OFFICIAL_CHAT);
		startBounceAnimation();
		// handleMessage has no case for OFFICIAL_CHAT_END, so that message only dismisses the
		// popup and every chain ends here.
		handler.sendEmptyMessageDelayed(PopupType.OFFICIAL_CHAT_END, SHOW_DURATION);
	}
	
	/**
	 * 只判断萌颜气泡能否展示，不记录展示时间
	 */
	public boolean canShowWithoutMark(int type) { 
		// Uses the same test as the FACE case in canShow: count below 2 and more than two days
		// since the last approval. It writes no time, so a caller can check ahead without using up
		// the spacing window. Every other type returns false.
		if (type == PopupType.FACE) {
			int shown_times = PreferenceManager.getInt(KEY_CUTE_FACE_TIPS, 0);
			long diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_FACE_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				return true;
			}
		}
		return false; 
	}

	/**
	 * Reads the stored count and last-approval time for the type. It approves when the count is
	 * under the type's limit and more than SHOW_INTERVAL ms have passed. On approval it stores the
	 * current time, so a second call right after returns false. Types with no case, such as
	 * COMMENT, leave can_show false.
	 */
	public boolean canShow(int type) {
		boolean can_show = false;
		long diff_time = 0;
		int shown_times =0;
		switch(type){
		case PopupType.START_LIVE:
			shown_times = PreferenceManager.getInt(KEY_START_LIVE_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_START_LIVE_TIME, 0L);
			// On first use the stored time defaults to 0, so diff_time equals the current epoch
			// time and passes the two-day check. Only the count then decides, and the limit here
			// is 1 rather than 2.
			if(shown_times<1&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_START_LIVE_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.AVATAR:
			shown_times = PreferenceManager.getInt(KEY_AVATAR_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_AVATAR_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_AVATAR_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.TITLE:
			shown_times = PreferenceManager.getInt(KEY_TITLE_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_TITLE_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_TITLE_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.SECRET:
			shown_times = PreferenceManager.getInt(KEY_SECRET_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_SECRET_TIME, 0L);
			// Sets the flag before writing the time, which gives the same result as the other
			// cases. Example: approved at T, checked again at T + 1 day, diff = 86,400,000, which
			// is not over 172,800,000, so the tip is refused.
			if(shown_times<MAX_SHOW_TIMES&&diff_time>SHOW_INTERVAL){
				can_show = true;
				PreferenceManager.setLong(PopupType.LAST_SECRET_TIME, System.currentTimeMillis());
			}
			break;
		case PopupType.FACE:
			shown_times = PreferenceManager.getInt(KEY_CUTE_FACE_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_FACE_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_FACE_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.SHARE:
			shown_times = PreferenceManager.getInt(KEY_SHARE_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_SHARE_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_SHARE_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.MESSAGE:
			shown_times = PreferenceManager.getInt(KEY_MESSAGE_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_MESSAGE_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_MESSAGE_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.HUAJIAOBI:
			shown_times = PreferenceManager.getInt(KEY_HUAJIAOBI_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_HUAJIAOBI_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_HUAJIAOBI_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.MORE:
			shown_times = PreferenceManager.getInt(KEY_MORE_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_MORE_TIME, 0L);
			if(shown_times<MAX_SHOW_TIMES&&diff_time>SHOW_INTERVAL){
				can_show = true;
				PreferenceManager.setLong(PopupType.LAST_MORE_TIME, System.currentTimeMillis());
			}
			break;
		case PopupType.REDBAG:
			shown_times = PreferenceManager.getInt(KEY_REDBAG_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_REDBAG_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_REDBAG_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.MUTE:
			shown_times = PreferenceManager.getInt(KEY_MUTE_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_MUTE_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_MUTE_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.SCREENSHOT:
			shown_times = PreferenceManager.getInt(KEY_SCREENSHOT_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_SCREENSHOT_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_SCREENSHOT_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.CLEAR:
			shown_times = PreferenceManager.getInt(KEY_CLEAR_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_CLEAR_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_CLEAR_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.BACK:
			shown_times = PreferenceManager.getInt(KEY_BACK_TIPS, 0);
			diff_time = System.currentTimeMillis()
					- PreferenceManager.getLong(PopupType.LAST_BACK_TIME, 0L);
			if(shown_times<2&&diff_time>SHOW_INTERVAL){
				PreferenceManager.setLong(PopupType.LAST_BACK_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		case PopupType.OFFICIAL_CHAT:
			shown_times = PreferenceManager.getInt(KEY_OFFICIAL_CHAT_TIPS, 0);
			// Only the count is checked. The time stored below is never read back by this class.
			if(shown_times<1){
				PreferenceManager.setLong(PopupType.LAST_OFFICIAL_CHAT_TIME, System.currentTimeMillis());
				can_show = true;
			}
			break;
		}
		return can_show;
	}
	
	/**
	 * Adds one to the stored count for the type in a read-then-write step. It runs on each show,
	 * even when no popup could be drawn. Types with no case, such as COMMENT, leave no count.
	 */
	private void increaseShownTimes(int type){
		int shown_times;
		switch(type){
		case PopupType.START_LIVE:
			shown_times = PreferenceManager.getInt(KEY_START_LIVE_TIPS, 0);
			PreferenceManager.setInt(KEY_START_LIVE_TIPS, shown_times+1);
			break;
		case PopupType.AVATAR:
			shown_times = PreferenceManager.getInt(KEY_AVATAR_TIPS, 0);
			PreferenceManager.setInt(KEY_AVATAR_TIPS, shown_times+1);
			break;
		case PopupType.TITLE:
			shown_times = PreferenceManager.getInt(KEY_TITLE_TIPS, 0);
			PreferenceManager.setInt(KEY_TITLE_TIPS, shown_times+1);
			break;
		case PopupType.SECRET:
			shown_times = PreferenceManager.getInt(KEY_SECRET_TIPS, 0);
			PreferenceManager.setInt(KEY_SECRET_TIPS, shown_times+1);
			break;
		case PopupType.FACE:
			shown_times = PreferenceManager.getInt(KEY_CUTE_FACE_TIPS, 0);
			PreferenceManager.setInt(KEY_CUTE_FACE_TIPS, shown_times+1);
			break;
		case PopupType.SHARE:
			shown_times = PreferenceManager.getInt(KEY_SHARE_TIPS, 0);
			PreferenceManager.setInt(KEY_SHARE_TIPS, shown_times+1);
			break;
		case PopupType.MESSAGE:
			shown_times = PreferenceManager.getInt(KEY_MESSAGE_TIPS, 0);
			PreferenceManager.setInt(KEY_MESSAGE_TIPS, shown_times+1);
			break;
		case PopupType.HUAJIAOBI:
			shown_times = PreferenceManager.getInt(KEY_HUAJIAOBI_TIPS, 0);
			PreferenceManager.setInt(KEY_HUAJIAOBI_TIPS, shown_times+1);
			break;
		case PopupType.MORE:
			shown_times = PreferenceManager.getInt(KEY_MORE_TIPS, 0);
			PreferenceManager.setInt(KEY_MORE_TIPS, shown_times+1);
			break;
		case PopupType.REDBAG:
			shown_times = PreferenceManager.getInt(KEY_REDBAG_TIPS, 0);
			PreferenceManager.setInt(KEY_REDBAG_TIPS, shown_times+1);
			break;
		case PopupType.MUTE:
			shown_times = PreferenceManager.getInt(KEY_MUTE_TIPS, 0);
			PreferenceManager.setInt(KEY_MUTE_TIPS, shown_times+1);
			break;
		case PopupType.SCREENSHOT:
			shown_times = PreferenceManager.getInt(KEY_SCREENSHOT_TIPS, 0);
			PreferenceManager.setInt(KEY_SCREENSHOT_TIPS, shown_times+1);
			break;
		case PopupType.CLEAR:
			shown_times = PreferenceManager.getInt(KEY_CLEAR_TIPS, 0);
			PreferenceManager.setInt(KEY_CLEAR_TIPS, shown_times+1);
			break;
		case PopupType.BACK:
			shown_times = PreferenceManager.getInt(KEY_BACK_TIPS, 0);
			PreferenceManager.setInt(KEY_BACK_TIPS, shown_times+1);
			break;
		case PopupType.OFFICIAL_CHAT:
			shown_times = PreferenceManager.getInt(KEY_OFFICIAL_CHAT_TIPS, 0);
			PreferenceManager.setInt(KEY_OFFICIAL_CHAT_TIPS, shown_times+1);
			break;
		}
	}

	/**
	 * Holds the message codes, tip texts and last-time keys. Interface fields are implicitly
	 * public static final, so the texts and keys are resolved once, when the interface is first
	 * initialized. handleMessage switches on these codes, so the codes it uses must stay distinct.
	 */
	public interface PopupType {
		/**
		 * Show codes. The touch interceptor relies on related codes being consecutive, for example
		 * 101 to 104 and 111 to 115.
		 */
		int START_LIVE = 1;
		int AVATAR = 2;
		int TITLE = 3;
		
		int SECRET = 4045;
		int FACE = 101;
		int SHARE = 102;
		int MESSAGE = 103;
		int COMMENT = 104;
		int HUAJIAOBI = 404105;
		int MORE = 105;
		int REDBAG = 111;
		int MUTE = 112;
		int SCREENSHOT = 113;
		int CLEAR = 114;
		int BACK = 115;
		int OFFICIAL_CHAT = 121;
		String TEXT_START_LIVE = StringUtils.getString(R.string.live_start_live_content);
		String TEXT_AVATAR = StringUtils.getString(R.string.live_avatar_live_text);
		String TEXT_TITLE = StringUtils.getString(R.string.live_title_live_text);
		String TEXT_TOPIC = StringUtils.getString(R.string.live_topic_live_text);
		
		String TEXT_SECRET = StringUtils.getString(R.string.live_secret_live_text);
		String TEXT_FACE = StringUtils.getString(R.string.live_faceu_live_text);
		String TEXT_SHARE = StringUtils.getString(R.string.live_share_live_text);
		String TEXT_MESSAGE = StringUtils.getString(R.string.live_message_live_text);
		
		String TEXT_COMMENT = StringUtils.getString(R.string.live_comment_live_text);
		String TEXT_HUAJIAOBI = StringUtils.getString(R.string.live_huajiaobi_live_text);
		String TEXT_MORE = StringUtils.getString(R.string.live_more_live_text);
		
		String TEXT_REDBAG = StringUtils.getString(R.string.live_redbag_live_text);
		String TEXT_MUTE = StringUtils.getString(R.string.live_mute_live_text);
		String TEXT_SCREENSHOT = StringUtils.getString(R.string.live_screenshot_live_text);
		String TEXT_CLEAR = StringUtils.getString(R.string.live_clear_live_text);
		String TEXT_BACK = StringUtils.getString(R.string.live_back_live_text);
		String TEXT_OFFICIAL_CHAT = StringUtils.getString(R.string.live_show_official_chat_text);
		
		
		/**
		 * Last-approval time per type. The key includes the user id but not the app version.
		 */
		public static final String LAST_START_LIVE_TIME = "last_start_live_tip_time"+UserUtils.getUserId();
		public static final String LAST_AVATAR_TIME = "last_avatar_live_tip_time"+UserUtils.getUserId();
		public static final String LAST_TITLE_TIME = "last_title_live_tip_time"+UserUtils.getUserId();
		public static final String LAST_TOPIC_TIME = "last_topic_live_tip_time"+UserUtils.getUserId();
		
		public static final String LAST_SECRET_TIME = "last_secret_live_tip_time"+UserUtils.getUserId();
		public static final String LAST_FACE_TIME = "last_cute_face_live_time"+UserUtils.getUserId();
		public static final String LAST_SHARE_TIME = "last_share_live_time"+UserUtils.getUserId();
		public static final String LAST_MESSAGE_TIME = "last_message_live_time"+UserUtils.getUserId();
		
		public static final String LAST_COMMENT_TIME = "last_comment_live_time"+UserUtils.getUserId();
		public static final String LAST_HUAJIAOBI_TIME = "last_huajiaobi_live_time"+UserUtils.getUserId();
		public static final String LAST_MORE_TIME = "last_more_live_time"+UserUtils.getUserId();
		
		public static final String LAST_REDBAG_TIME = "last_redbag_live_time"+UserUtils.getUserId();
		public static final String LAST_MUTE_TIME = "last_mute_live_time"+UserUtils.getUserId();
		public static final String LAST_SCREENSHOT_TIME = "last_screenshot_live_time"+UserUtils.getUserId();
		public static final String LAST_CLEAR_TIME = "last_clear_live_time"+UserUtils.getUserId();
		public static final String LAST_BACK_TIME = "last_back_live_time"+UserUtils.getUserId();
		public static final String LAST_OFFICIAL_CHAT_TIME = "last_show_official_chat_time"+UserUtils.getUserId();
		
		/**
		 * END codes. Most are the show code plus 100, such as FACE 101 → 201 and BACK 115 → 215.
		 * AVATAR and TITLE use plus 10.
		 */
		public static final int AVATAR_END = 12;
		public static final int TITLE_END = 13;
		public static final int TOPIC_END = 14;
		public static final int SECRET_END = 15;
		public static final int FACE_END = 201;
		public static final int SHARE_END = 202;
		public static final int MESSAGE_END = 203;
		public static final int COMMENT_END = 204;
		public static final int HUAJIAOBI_END = 205;
		public static final int MORE_END = 206;

		public static final int REDBAG_END = 211;
		public static final int MUTE_END = 212;
		public static final int SCREENSHOT_END = 213;
		public static final int CLEAR_END = 214;
		public static final int BACK_END = 215;
		public static final int OFFICIAL_CHAT_END = 221;
	}

	@Override
	public void handleMessage(Message msg) {
		// Runs first on every message, so a show code always removes the previous bubble before
		// the next one is placed.
		dismiss();
		switch (msg.what) {
		// An END code schedules the next show code after NEXT_TIP_DELAY, while a show code calls
		// its show method with the stored target. Chains advance only through this pairing.
		case PopupType.AVATAR_END:
			handler.sendEmptyMessageDelayed(PopupType.TITLE, NEXT_TIP_DELAY);
			break;
		// TITLE_END and SECRET_END end their chains. Any code with no case, such as START_LIVE,
		// only dismisses.
		case PopupType.TITLE_END:
		case PopupType.SECRET_END:
			break;
		// Nothing in this class posts TOPIC_END. When it arrives, it leads to SECRET.
		case PopupType.TOPIC_END:
			handler.sendEmptyMessageDelayed(PopupType.SECRET, NEXT_TIP_DELAY);
			break;
		case PopupType.SHARE:
			showShareTip(shareView);
			break;
		case PopupType.MESSAGE:
			showMessageTip(messageView);
			break;
		case PopupType.MUTE:
			showMuteTip(muteView);
			break;
		case PopupType.SCREENSHOT:
			showScreenshotTip(screenshotView);
			break;
		case PopupType.CLEAR:
			showClearTip(clearView);
			break;
		case PopupType.BACK:
			showBackTip(backView);
			break;
		case PopupType.FACE_END:
			handler.sendEmptyMessageDelayed(PopupType.SHARE, NEXT_TIP_DELAY);
			break;
		case PopupType.SHARE_END:
			handler.sendEmptyMessageDelayed(PopupType.MESSAGE, NEXT_TIP_DELAY);
			break;
		case PopupType.MESSAGE_END:
			handler.sendEmptyMessageDelayed(PopupType.MORE, NEXT_TIP_DELAY);
			break;
		case PopupType.REDBAG_END:
			handler.sendEmptyMessageDelayed(PopupType.MUTE, NEXT_TIP_DELAY);
			break;
		case PopupType.MUTE_END:
			handler.sendEmptyMessageDelayed(PopupType.SCREENSHOT, NEXT_TIP_DELAY);
			break;
		case PopupType.SCREENSHOT_END:
			handler.sendEmptyMessageDelayed(PopupType.CLEAR, NEXT_TIP_DELAY);
			break;
		case PopupType.CLEAR_END:
			handler.sendEmptyMessageDelayed(PopupType.BACK, NEXT_TIP_DELAY);
			break;
		case PopupType.BACK_END:
			handler.sendEmptyMessageDelayed(PopupType.OFFICIAL_CHAT, NEXT_TIP_DELAY);
			break;
		case PopupType.TITLE:
			showTitleTip(titleView);
			break;
		case PopupType.MORE:
			showMoreTip(moreView);
			break;
		// messageView is passed only to get past the null check in showOfficialChatTip, since that
		// tip is a toast.
		case PopupType.OFFICIAL_CHAT:
			showOfficialChatTip(messageView);
			break;
		case PopupType.MORE_END:
			handler.sendEmptyMessageDelayed(PopupType.OFFICIAL_CHAT, NEXT_TIP_DELAY);
			break;
		case PopupType.SECRET:
			showSecretTip(secretView);
			break;
		}
	}
	
	/**
	 * 根据已展示次数更新是否仍处于新主播状态
	 */
	private void updateNewHostState(){
		// live_over is true only when START_LIVE has been shown at least once and both AVATAR and
		// REDBAG at least twice.
		boolean live_over = PreferenceManager.getInt(KEY_START_LIVE_TIPS, 0) >= 1
				&& PreferenceManager.getInt(KEY_AVATAR_TIPS, 0) >= 2
				&& PreferenceManager.getInt(KEY_REDBAG_TIPS, 0) >= 2;
		// The user stays a new host unless live_over is true and the chain's first tip (FACE when
		// starting live, otherwise SHARE) has a count of at least 2. Example: live_over true and
		// FACE count 1 with isStartLive set gives true.
		PreferenceManager.setBoolean(KEY_IS_NEW_HOST,
				isStartLive ? (!live_over || PreferenceManager.getInt(KEY_CUTE_FACE_TIPS, 0) < 2) : (!live_over || PreferenceManager.getInt(KEY_SHARE_TIPS, 0) < 2));
	}
	
	/**气泡上下跳动动画**/
	private void startBounceAnimation() {
		// Moves the view from rest up by 8% of its own height. It uses a view animation, so the
		// popup window does not move.
		bounceAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.08f);
		// A factor of 8 makes each pass almost still at first and then fast, like a snap.
		bounceAnimation.setInterpolator(new AccelerateInterpolator(8f));
		bounceAnimation.setDuration(800);
		// 1 run plus 5 reversed repeats gives 6 passes of 800 ms, 4800 ms in total. An even count
		// of passes ends at rest, just before the END message at SHOW_DURATION.
		bounceAnimation.setRepeatCount(5);
		bounceAnimation.setRepeatMode(Animation.REVERSE);
		// Each listener callback is empty.
		bounceAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// Clears any bounce still running from the previous tip so the new bubble starts from
		// rest.
		contentView.clearAnimation();
		contentView.startAnimation(bounceAnimation);
	}
}
