/*
 * Drives the on-screen controls for recording a short local video: the record button, the top
 * toolbar, a progress bar with a timer, a minimum-length marker and a tip. Pressing record starts
 * a java.util.Timer whose task posts a tick each second to the WeakHandler. handleMessage bumps
 * recordSeconds, moves the bar and timer text, and ends the take on its own at MAX_RECORD_SECONDS.
 * Every stop goes through onRecordFinished, which splits takes shorter than MIN_RECORD_SECONDS
 * from usable ones and reports each case to the OnStateListener. The host should set the
 * LiveControlListener before the view is built, because onCreateView reads it to decide which top
 * buttons to show.
 */
package com.bralefen.effvideo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.effvideo.view.Popups;
import com.bralefen.localvideosdk.R;
import com.bralefen.screenrecorder.VideoUploadData;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.IndicatorLayout;
import com.bralefen.views.HorizonalProgressView;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Record button's selected state means a take is running. recordSeconds is bumped and read on
 * the handler thread.
 */
public class LocalVideoControlFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {
	public static final String TAG="LiveFragment";
	/**
	 * Values for mode. Only MODE_RECORD changes behaviour here: it picks where setRecordingUi
	 * places playRecordTopHolder.
	 */
	public static final int MODE_IDLE=0;
	public static final int MODE_PREVIEW=1;
	public static final int MODE_RECORD=2;
	public static final int MODE_PAUSED=3;
	public static final int MODE_DONE=4;

	/**
	 * MSG_HIDE_TIP feeds the tip counter; handleMessage passes every other code to
	 * handleTimerMessage, which acts only on MSG_TIMER_TICK.
	 */
	private static final int MSG_HIDE_TIP = 4001;
	private static final int MSG_TIMER_DELAY = 500;
	private static final int MSG_TIMER_TICK = 501;

	/**
	 * These limits count timer ticks, not wall seconds. The first tick lands at once, so
	 * recordSeconds reaches 6 after about 5 s and 61 after about 60 s.
	 */
	private static final int MIN_RECORD_SECONDS = 6;
	private static final int MAX_RECORD_SECONDS = 61;

	private RelativeLayout liveTopLayout;
	private ViewPropertyAnimator topLayoutAnimator;
	private Animation bottomPushUpIn;
	private Animation bottomPushUpOut;

	private View recordImage;
	private View recordTimerLayout;
	private TextView recordTimer;
	private HorizonalProgressView recordProgress;
	private View imageTopButton;

	private IndicatorLayout tipLayout;
	/**
	 * Number of MSG_HIDE_TIP messages still queued; the tip is hidden only when this drops back to
	 * zero.
	 */
	private int pendingTipHides = 0;



	LiveControlListener liveControlListener = null;
	boolean viewDestroyed = false;
	/**
	 * True between onPause and onResume; ticks that arrive in that window are ignored.
	 */
	boolean paused = false;

	ViewGroup rootView;
	WeakHandler handler = new WeakHandler(this);
	boolean flashEnabled = true;

	int state=0;

	View hotView = null;

	public static final String GIFT_SUFFIX = "_gi_";
	public static final String FACEU_SUFFIX = "_fu_";

	/**
	 * Output path for the take. prepareVideoPath sets it once per onCreateView, and it is passed
	 * to the listener on start and on a too-short stop.
	 */
	private String videoPath = null;
	private String videoDir = null;
	/**
	 * Stays -1 until setMode is called, so setRecordingUi uses the fixed-margin branch by default.
	 */
	private int mode = -1;
	private int videoType= 1;
	public void setVideoType(int videoType){
		this.videoType =videoType;
	}
	/**
	 * Creates the no-media "video/cache/" folder if needed and names the file after the current
	 * millisecond time, so each call yields a new .mp4 path. Needs an attached Activity.
	 */
	private void prepareVideoPath(){
		videoDir =GlobalFunctionsLite.getNoMediaDir(getActivity())+"video/cache/";
		File dir=new File(videoDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		long cur = System.currentTimeMillis();
		videoPath=videoDir+cur+".mp4";
	}

	public void setLiveControlListener(LiveControlListener liveControlListener) {
		this.liveControlListener = liveControlListener;
	}

	public void setMode(int mode, boolean isPortrait) {
		this.mode = mode;
	}

	public static LocalVideoControlFragment newInstance() {
		LocalVideoControlFragment fragment = new LocalVideoControlFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_HIDE_TIP) {
			// Example: tips shown at 0 s and 1 s queue two hides. The one at 3 s drops the count
			// to 1 and leaves the tip up; the one at 4 s reaches 0 and hides it.
			if (--pendingTipHides == 0) {
				hideTipView();
			}
		} else {
			handleTimerMessage(msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	public void onStart() {
		viewDestroyed = false;
		super.onStart();
	}

	@Override
	public void onPause() {
		stopTimer(); //do not consume Message while onPause
		super.onPause();
		paused = true;

		// A take cut short by a pause does not go through onRecordFinished. The bar and timer are
		// cleared and the buttons restored, but recordSeconds keeps its count until the next
		// startRecording resets it.
		resetProgress(false);
		if (recordButton != null) {
			setRecordingUi(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		viewDestroyed = true;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public int getState(){
		return state;
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup)inflater.inflate(R.layout.fragment_localvideocontrol, container, false);


		bottomLayout = rootView.findViewById(R.id.local_video_bottom_layout);
		fragmentRoot = rootView.findViewById(R.id.rl_frag);
		// Tapping the empty root area clears tool selection through hidePopups.
		fragmentRoot.setOnClickListener(this);

		TextView tvWatermarkAuthorId = (TextView)rootView.findViewById(R.id.watermark_author_id);
		tvWatermarkAuthorId.setText(UserUtilsLite.getUserId());
		playRecordTopHolder = rootView.findViewById(R.id.play_record_top_holder);
		TextView tvWatermarkAuthorName = (TextView)rootView.findViewById(R.id.watermark_author_name);
		tvWatermarkAuthorName.setText(UserUtilsLite.getUserName());

		firstGroup = rootView.findViewById(R.id.first_group);
		faceuButton = rootView.findViewById(R.id.btn_faceu);
		presentGiftButton = rootView.findViewById(R.id.btn_present_gift);
		presentGiftButton.setOnClickListener(this);
		meiyanTopView = rootView.findViewById(R.id.btn_meiyan_top);
		meiyanTopView.setOnClickListener(this);
		imageTopButton = rootView.findViewById(R.id.btn_image_top);
		imageTopButton.setOnClickListener(this);
		// The photo button stays hidden for this video type here and also whenever setRecordingUi
		// or resetRecordUi restore the toolbar.
		if(VideoUploadData.isPengpengVideo(videoType)){
			imageTopButton.setVisibility(View.GONE);
		}
		faceuButton.setOnClickListener(this);
		closeButton = (Button) rootView
				.findViewById(R.id.btn_close_top);
		flashButton = (Button) rootView
				.findViewById(R.id.btn_flash_top);
		switchButton = (Button) rootView
				.findViewById(R.id.btn_switch_top);
		flashButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		// The camera switch is hidden only when a listener is already set and reports that the
		// live session has not started.
		if (null != liveControlListener && !liveControlListener.isLiveStarted())
			switchButton.setVisibility(View.GONE);
		// Needs flashButton from the lines above. Its visibility follows the listener's mute and
		// recording state.
		updateFlashButton();
		setFlashBackground(false);

		Context context = getActivity().getApplicationContext();
		bottomPushUpIn = AnimationUtils.loadAnimation(context, R.anim.bottom_push_up_in);
		bottomPushUpOut = AnimationUtils.loadAnimation(context, R.anim.bottom_push_up_out);


		changeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_change);
		liveTopLayout = (RelativeLayout) rootView.findViewById(R.id.live_top_layout);
		topLayoutAnimator = liveTopLayout.animate();


		recordButton = rootView.findViewById(R.id.btn_record);
		recordButton.setOnClickListener(this);

		recordProgress = (HorizonalProgressView) rootView.findViewById(R.id.record_progress);
		recordProgress.setColor(getResources().getColor(R.color.text_pink_bingbing));
		recordProgress.setBackColor(getResources().getColor(R.color.alpha20_black));
		recordProgress.setRoundRect(true);

		recordTimerLayout = rootView.findViewById(R.id.record_timer_layout);
		recordImage = rootView.findViewById(R.id.record_image);
		recordTimer = (TextView) rootView.findViewById(R.id.record_timer);
		// Must come after fragmentRoot is found, because showHotView looks up the marker inside
		// fragmentRoot.
		prepareVideoPath();
		showHotView();
		return fragmentRoot;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void dismissPopups() {
		hidePopups();
	}

	public void hideBottomBar() {
		setBottomBarVisible(false);
	}

	public void showBottomBar() {
		setBottomBarVisible(true);
	}

	View bottomLayout;

	/**
	 * Any running slide is cleared before the new one starts, then the end visibility is set.
	 * Hiding uses INVISIBLE, so the bar keeps its layout space.
	 */
	private void setBottomBarVisible(boolean visible) {
		if (bottomLayout != null) {
			if (visible) {
				bottomLayout.clearAnimation();
				bottomLayout.startAnimation(bottomPushUpIn);
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLayout.clearAnimation();
				bottomLayout.startAnimation(bottomPushUpOut);
				bottomLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Switch maps to listener.onReset and flash to listener.onRelease; with no listener both
		// taps do nothing.
		if (id == R.id.btn_switch_top) {
			if (liveControlListener != null) {
				liveControlListener.onReset();
			}
		} else if (id == R.id.btn_flash_top) {
			if (liveControlListener != null) {
				liveControlListener.onRelease();
			}
		} else if (id == R.id.btn_close_top) {
			EventAgentWrapper.onEvent(getActivity(), "local_record_video_click_close");
			if (null != getActivity()) {
				getActivity().finish();
			}
		} else if (id == R.id.btn_faceu) {
			EventAgentWrapper.onEvent(getActivity(), "short_video_faceu_clicked");
			showFaceuPopup();
		} else if (id == R.id.btn_meiyan_top) {
			EventAgentWrapper.onEvent(getActivity(), "short_video_soften_clicked");
			showMeiyanPopup();
		}  else if (id == R.id.btn_image_top) {
			JumpHelper.launchPhotoPick(getActivity(), "INTENT_SHOW_PIC", true, false);
		} else if (id == R.id.btn_present_gift) {
			EventAgentWrapper.onEvent(getActivity(), "short_video_gift_clicked");
			showGiftPopup();
		} else if (id == R.id.popup_layout) {
			hidePopups();
		} else if (id == R.id.rl_frag) {
			hidePopups();
		} else if (id == R.id.btn_record) {
			onRecordClick();
		} else if (id == R.id.btn_daka) {
			showUnsupportedToast();
		}
	}

	/**
	 * A selected faceu button is reset together with the gift button; an unselected one is
	 * selected and shows the cancel drawable.
	 */
	private void toggleFaceu() {
		if (faceuButton.isSelected()) {
			deselectToolButtons(true);
		} else {
			faceuButton.setSelected(true);
			faceuButton.setBackgroundResource(R.drawable.video_cancel_bottom);
		}
	}

	public void onRecordClick() {
		EventAgentWrapper.onEvent(getActivity(), "local_record_video_click");
		// A selected button means a take is running, so a second press stops it as a manual stop.
		if(recordButton.isSelected()) {
			stopRecording(true);

		} else {
			// The listener can veto a start; with no listener set, recording always starts.
			if (stateListener != null && !stateListener.canRecord()){
				return;
			}
			startRecording();
			setRecordingUi(true);
		}
	}

	/**
	 * isManual becomes onRecordFinished's onUIThread flag. With false, a long-enough take skips
	 * the toast and onRecordComplete, and its timer row is hidden.
	 */
	public void stopRecording(boolean isManual) {
		onRecordFinished(false, isManual);
		setRecordingUi(false);
	}

	/* 基本的UI按钮状态 */
	private void setRecordingUi(boolean recording) {
		// While recording, close, photo, switch, flash and beauty buttons are hidden so they can't
		// be used mid-take.
		if (recording) {
			recordButton.setSelected(true);
			recordButton.setBackgroundResource(R.drawable.btn_local_recording);
			closeButton.setVisibility(View.INVISIBLE);
			imageTopButton.setVisibility(View.INVISIBLE);
			switchButton.setVisibility(View.INVISIBLE);
			flashButton.setVisibility(View.INVISIBLE);
			meiyanTopView.setVisibility(View.INVISIBLE);
			if(mode==MODE_RECORD){
				// getView is null before the view exists, so the holder keeps its old margins in
				// that case.
				if(getView()!=null) {
					// Example: a 1080x1920 view gives rltop = 540*16/9 = 960, so bottomMargin =
					// 1920 - 960 - dip2px(33).
					int rltop = (getView().getWidth() / 2 * 16 / 9);
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) playRecordTopHolder.getLayoutParams();
					p.bottomMargin =  getView().getHeight() - rltop-DisplayUtils.dip2px(33);
					p.rightMargin = DisplayUtils.dip2px(12);
					playRecordTopHolder.setLayoutParams(p);
				}
			}else{
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) playRecordTopHolder.getLayoutParams();
				p.bottomMargin = DisplayUtils.dip2px(53);
				p.rightMargin = DisplayUtils.dip2px(17);
				playRecordTopHolder.setLayoutParams(p);
			}
			playRecordTopHolder.setVisibility(View.INVISIBLE);
		} else {
			recordButton.setSelected(false);
			recordButton.setBackgroundResource(R.drawable.btn_local_record);
			playRecordTopHolder.setVisibility(View.INVISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			switchButton.setVisibility(View.VISIBLE);
			if(!VideoUploadData.isPengpengVideo(videoType)){
				imageTopButton.setVisibility(View.VISIBLE);
			}
			updateFlashButton();
			meiyanTopView.setVisibility(View.VISIBLE);
		}
	}

	private void updateFlashButton() {
		// Shown when the listener reports not muted, or when it reports recording. With no
		// listener the button is GONE.
		if (liveControlListener!=null && !liveControlListener.isMuted())
			flashButton.setVisibility(View.VISIBLE);
		else if (liveControlListener!=null && liveControlListener.isRecording())
			flashButton.setVisibility(View.VISIBLE);
		else
			flashButton.setVisibility(View.GONE);
	}

	public void hidePopups() {
		deselectToolButtons(true);
	}

	/**
	 * Resets the gift and faceu buttons to their unselected drawables. The null checks let this
	 * run before onCreateView.
	 */
	public void deselectToolButtons(boolean force) {
		if (presentGiftButton != null) {
			presentGiftButton.setSelected(false);
			presentGiftButton.setBackgroundResource(R.drawable.btn_local_gift);
		}
		if (faceuButton != null) {
			faceuButton.setSelected(false);
			faceuButton.setBackgroundResource(R.drawable.btn_local_faceu);
		}
	}

	/* 恢复到初始状态 */
	public void resetRecordUi() {
		// Calling onRecordFinished with initializing true keeps the tip and marker from showing.
		// onUIThread false skips the toast and onRecordComplete. A short count still calls
		// onRecordStarted.
		recordButton.setSelected(false);
		recordButton.setBackgroundResource(R.drawable.btn_local_record);
		onRecordFinished(true, false);
		playRecordTopHolder.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		switchButton.setVisibility(View.VISIBLE);
		if(!VideoUploadData.isPengpengVideo(videoType)){
			imageTopButton.setVisibility(View.VISIBLE);
		}
		updateFlashButton();
		meiyanTopView.setVisibility(View.VISIBLE);
	}

	/**
	 * Marks where the bar will stand when the minimum is reached: at 6 ticks the bar value is 5 of
	 * 61. Example: screen 720 px with side insets totalling 110 gives width 610, so the offset is
	 * 610*5/61 = 50 and the marker centres at progressLeft+50. Screen width is used, so this works
	 * before layout.
	 */
	private void showHotView() {
		hotView = fragmentRoot.findViewById(R.id.viewHot);
		int progressLeft = getResources().getDimensionPixelSize(R.dimen.local_record_video_progress_left);
		int progressRight = getResources().getDimensionPixelSize(R.dimen.local_record_video_progress_right);
		int progressWidth = DisplayUtils.getWidth() - progressLeft - progressRight;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hotView.getLayoutParams();
		int viewwidth = getResources().getDimensionPixelSize(R.dimen.local_record_video_view_hot_width);
		lp.setMargins(progressLeft + progressWidth * (MIN_RECORD_SECONDS - 1) / MAX_RECORD_SECONDS - (viewwidth / 2), 0, 0, 0);
		hotView.setLayoutParams(lp);
		hotView.setVisibility(View.VISIBLE);
	}

	private void hideHotView() {
		if (hotView != null){
			hotView.setVisibility(View.INVISIBLE);
		}
	}

	@TargetApi(17)
	private void showTipView() {
		// Uses the measured bar and tip sizes, which are 0 before the first layout pass. The tip
		// is centred on the same 5/61 point as the hot marker, 2 dp above the bottom.
		int progressWidth = recordProgress.getWidth();
		int progressLeft = recordProgress.getLeft();
		if (tipLayout == null){
			// Looked up once and cached; needs getView to be non-null.
			tipLayout = (IndicatorLayout) getView().findViewById(R.id.viewTip);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipLayout.getLayoutParams();
		int width = tipLayout.getWidth();
		int margin = DisplayUtils.dip2px(2);
		lp.setMargins(progressLeft + progressWidth * (MIN_RECORD_SECONDS - 1) / MAX_RECORD_SECONDS - (width / 2), 0, 0, margin);
		tipLayout.setLayoutParams(lp);
		tipLayout.setVisibility(View.VISIBLE);
		// Every call queues its own hide; only the last pending one hides the tip.
		pendingTipHides++;
		handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 3 * 1000);
	}

	private void hideTipView() {
		if (tipLayout != null && tipLayout.getVisibility() == View.VISIBLE) {
			tipLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void startRecording() {
		// stopTimer first clears any old task so startTimer builds a fresh one. The count and the
		// bar max are set before the first tick arrives.
		stopTimer();
		recordSeconds = 0;
		if (recordProgress != null){
			recordProgress.setMAX(MAX_RECORD_SECONDS);
			recordProgress.setProgress(recordSeconds);
		}
		updateTimerText();
		startTimer();
		showProgress();
		if (stateListener != null) {
			// The listener hears onRecordSaved with the output path as the take starts.
			stateListener.onRecordSaved(videoPath);
		}
	}

	private void updateTimerText(){
		if (recordTimer != null){
			// The shown time lags the tick count by one. Example: recordSeconds 31 shows 30 as
			// "00:30", and the first tick (count 1) shows "00:00".
			int second = Math.max(0, recordSeconds-1);
			recordTimer.setText(String.format(Locale.getDefault(),"%02d:%02d", second/60, second%60));
		}
	}

	private void showProgress() {
		if (recordProgress != null) {
			recordProgress.setVisibility(View.VISIBLE);
		}
		if (recordTimerLayout != null) {
			recordTimerLayout.setVisibility(View.VISIBLE);
			// Blinks recordImage from alpha 1 to 0 over 500 ms, reversing endlessly until
			// resetProgress clears it.
			Animation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(500);
			alphaAnimation.setRepeatCount(Animation.INFINITE);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			recordImage.setAnimation(alphaAnimation);
		}
		showHotView();
		hideTipView();
	}

	public void onRecordFinished(boolean initializing, boolean onUIThread) {
		stopTimer();
		// Short take: the bar and timer are cleared, the tip and marker are shown unless
		// initializing, and the listener gets onRecordStarted with the path.
		if (recordSeconds < MIN_RECORD_SECONDS) {
			resetProgress(false);
			EventAgentWrapper.onEvent(getActivity(), "local_record_video_less_ten_second");
			if (!initializing) {
				showTipView();
				showHotView();
			}
			if (stateListener!=null){
				stateListener.onRecordStarted(videoPath);
			}
		} else {
			// Long take: the timer row stays visible only when onUIThread is true, and only then
			// do the toast and onRecordComplete(true) run.
			resetProgress(onUIThread);
			hideHotView();
			if (onUIThread && stateListener != null) {
				Toast.makeText(getActivity(), StringUtilsLite.getString(R.string.videocontrol_generate_video), Toast.LENGTH_SHORT).show();
				stateListener.onRecordComplete(true);
			}
		}
		EventAgentWrapper.onEvent(getActivity(), "local_record_video_total_seconds");
	}

	/**
	 * isFinished true leaves the timer row visible. The bar is zeroed and the blink cleared in
	 * every case.
	 */
	public void resetProgress(boolean isFinished) {
		if (recordProgress != null) {
			recordProgress.setProgress(0);
		}
		if (recordTimerLayout != null) {
			if (!isFinished) {
				recordTimerLayout.setVisibility(View.INVISIBLE);
			}
			recordImage.clearAnimation();
		}
	}

	public void showTipHint() {
		showTipView();
	}
	private		void		handleTimerMessage(Message msg) {
		if (msg.what == MSG_TIMER_TICK) {
			if (paused) {//activity下不可见，例如home
				return;
			}
			// Ticks arriving after stopTimer belong to a finished take and are dropped.
			if (timerTask == null) {
				return;
			}
			recordSeconds++;
			// The marker is hidden once the bar reaches it.
			if (recordSeconds == MIN_RECORD_SECONDS) {
				hideHotView();
			}
			// At count 60 the display shows "00:59" and the bar stands at 59/61. The 61st tick
			// ends the take and restores the buttons itself, the same as a manual stop.
			if (recordSeconds < MAX_RECORD_SECONDS) {
				recordProgress.setProgress(Math.max(0, recordSeconds-1));
				updateTimerText();
			} else {
				onRecordFinished(false,true);
				setRecordingUi(false);
			}
		}
	}

	private void bindPopupDismiss(final Popups popups) {
		// Tapping anywhere on the popup content closes it.
		popups.getContentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popups.dismiss();
			}
		});
	}

	/* 5.0及以上不要弹出，提示本机暂不支持 */

	private void showMeiyanPopup() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			ToastUtils.showToast(getActivity(), StringUtilsLite.getString(R.string.videocontrol_phone_cant_support));
			return;
		}
		// Below Lollipop a static layout pops up anchored to the beauty button; the faceu and gift
		// popups anchor to firstGroup instead.
		final Popups popups = new Popups(getActivity());
		popups.setContentViewById(R.layout.localvideo_meiyan_low);
		bindPopupDismiss(popups);
		popups.showAnchoredTo(meiyanTopView);
	}

	private void showFaceuPopup() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			ToastUtils.showToast(getActivity(), StringUtilsLite.getString(R.string.videocontrol_phone_cant_support));
			return;
		}
		final Popups popups = new Popups(getActivity());
		popups.setContentViewById(R.layout.localvideo_faceu_low);
		bindPopupDismiss(popups);
		popups.showAnchoredTo(firstGroup);
	}

	private void showGiftPopup() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			ToastUtils.showToast(getActivity(), StringUtilsLite.getString(R.string.videocontrol_phone_cant_support));
			return;
		}
		final Popups popups = new Popups(getActivity());
		popups.setContentViewById(R.layout.localvideo_gift_low);
		bindPopupDismiss(popups);
		popups.showAnchoredTo(firstGroup);
	}



	private void startTimer() {
		// The Timer and task are each created only when absent, so repeated calls never add a
		// second tick source.
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// Delay 0 makes the first tick fire at once. The handler bumps the count when
					// it takes the tick.
					handler.sendEmptyMessage(MSG_TIMER_TICK);
				}
			};
			// Fixed rate with a 1000 ms period. run executes on the Timer thread and only posts to
			// the handler, so all counting and UI work happens on the handler's thread.
			timer.scheduleAtFixedRate(timerTask, 0, 1000);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			// Cancelling the Timer ends its thread; a new one is made on the next start because a
			// cancelled Timer can't be scheduled again.
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Muted shows the selector drawable; otherwise the open drawable is shown. onCreateView starts
	 * it as not muted.
	 */
	public void setFlashBackground(boolean isMuted) {
		if (flashButton != null) {
			if (isMuted) {
				flashButton.setBackgroundResource(R.drawable.btn_live_flash_top_selector);
			} else {
				flashButton.setBackgroundResource(R.drawable.btn_live_flash_top_open);
			}
		}
	}

	public void setFlashVisible(boolean isVisible) {
		if (flashButton != null) {
			if (isVisible) {
				flashButton.setVisibility(View.VISIBLE);
			} else {
				flashButton.setVisibility(View.GONE);
			}
		}
	}

	public void setStateListener(OnStateListener stateListener) {
		this.stateListener = stateListener;
	}

	private void showUnsupportedToast() {
		ToastUtils.showToast(getActivity(), StringUtilsLite.getString(R.string.videocontrol_phone_cant_support));
	}

	RelativeLayout changeLayout;
	View playRecordTopHolder;
	Button closeButton;
	Button switchButton;
	Button flashButton;
	View meiyanTopView;
	View presentGiftButton;

	View firstGroup;
	View faceuButton;

	private Timer timer;
	private TimerTask timerTask;
	private OnStateListener stateListener;
	View fragmentRoot;
	View recordButton;

	/**
	 * canRecord is checked before a start and onRecordSaved fires when it starts. onRecordStarted
	 * fires when a take ends below the minimum, and onRecordComplete(true) when a long-enough take
	 * ends with the onUIThread flag.
	 */
	public interface OnStateListener {
		void onRecordStarted(String path);
		void onRecordComplete(boolean created);
		boolean canRecord();
		void onRecordSaved(String path);
	}

	/**
	 * Ticks counted in the current take; only startRecording resets it to 0.
	 */
	private int recordSeconds = 0;

	/**
	 * Scales the holder's drawing cache by ratio with integer truncation, e.g. 720x1280 at 0.25
	 * gives 180x320. Any exception, including an undrawn view, is printed and null is returned.
	 */
	public Bitmap captureThumbnail(float ratio){
		Bitmap result=null;
		try{
			playRecordTopHolder.setDrawingCacheEnabled(true);
			Bitmap bmp=playRecordTopHolder.getDrawingCache();
			int width=(int)(bmp.getWidth()*ratio);
			int height=(int)(bmp.getHeight()*ratio);
			result = Bitmap.createScaledBitmap(bmp, width, height, true);
			playRecordTopHolder.setDrawingCacheEnabled(false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

}
