/*
 * Runs an in-place panel that records a clip of the live stream, then uploads the clip and offers
 * it for sharing. A press on the record button goes through onRecordTouchDown to beginRecording,
 * which hands the listener a new video path. refreshRecordStart starts a timer whose ticks are
 * handled on the main looper, updating the clock and progress and stopping at the maximum length.
 * A release or cancel goes through stopRecordVideo to the listener's onStopped. onRecordFinished
 * then passes the finished files to goShareVideo, which saves a watermarked copy and uploads.
 * Upload callbacks post messages back to handleMessage, which on success opens the publish dialog.
 * State flags such as isRecording, isStopping, isUploading, uploadFailed and isCancelled decide
 * which presses and dialogs are allowed.
 */
package com.bralefen.views.live;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.utils.ShareUtil;
import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.cloudcontrol.config.RecordScreenConfig;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.effvideo.VideoWaterMarkManager;
import com.bralefen.effvideo.view.VideoRecordButton;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.screenrecorder.BundleData;
import com.bralefen.screenrecorder.UploadVideoHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.HorizonalProgressView;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.record.views.LiveRecordPublishView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveRecordView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
	public static final String TAG = "LiveRecordView";
	private static final int MODE_NORMAL = 0;
	private static final int MODE_SHARE = 1;
	/**
	 * Static, so each constructor overwrites this and the minimum from RecordScreenConfig, and
	 * every instance sees the values of the most recently constructed view.
	 */
	public static int maxRecordDurationMs = 30000;
	public static int minRecordDurationMs = 5000;
	private static int refreshIntervalMs = 500;

	/**
	 * Read once when the class loads. Index 0 is how many seconds a recording must run before a
	 * release stops it. Index 1 is how many seconds must pass after a stop before a new press can
	 * start recording.
	 */
	private static final int[] recordTimeThresholds = RecordScreenConfig.getRecordIntervals();

	private static final int TIMER_INTERVAL_MS = 500;
	private static final int MSG_TIMER_TICK = 22;
	private static final int MSG_UPLOAD_START = 30;
	private static final int MSG_UPLOAD_PROGRESS = 31;
	private static final int MSG_SHARE_VIDEO = 32;
	private static final int MSG_UPLOAD_FAILED = 33;

	/**
	 * Callbacks to the host that does the actual capture. getRecordOffset is read by
	 * refreshRecordStart, and onStopped receives whether the clip should be kept plus the status
	 * code passed to stopRecordVideo.
	 */
	public interface RecordViewListener {
		public void onShowRecord();

		public void onHideRecord();

		public void onVideoPathReady(String videoPath);

		public void onStopped(boolean save, int status);

		public long getRecordOffset();

		public void onSnapshot();
	}

	public static void logMessage(String msg, Object... args) {
	}

	private RecordViewListener recordListener;

	private Context context;
	private boolean isLive = true;
	/**
	 * Messages sent from the timer thread and from upload callbacks all land in handleMessage on
	 * the main thread, so UI changes happen there.
	 */
	private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
	private Timer timer = null;
	private TimerTask timerTask = null;

	private String recordDir;
	private int recordWidth;
	private int recordHeight;
	private UploadVideoHelper uploadHelper = null;
	/**
	 * Set by setActivityStop. While true, a finished upload is only flagged in uploadSuccess, and
	 * sendPendingShare sends the share when the activity resumes.
	 */
	private boolean activityStopped = false;
	private boolean isUploading = false;
	private boolean uploadFailed = false;
	/**
	 * Set when the user backs out of a recording. While true, stopRecordVideo skips the upload
	 * layout, goShareVideo returns before uploading, and MSG_SHARE_VIDEO skips the publish dialog.
	 * It is cleared again by showRecordPanel and by the keep button of the give-up dialog.
	 */
	private boolean isCancelled = false;
	/**
	 * Atomic because it is written from upload callbacks on a worker thread and read on the main
	 * thread. It stays true until a MSG_SHARE_VIDEO for a live session consumes it, so a delayed
	 * share fires once.
	 */
	private AtomicBoolean uploadSuccess = new AtomicBoolean(false);
	// 记录录制播放起始的偏移时间
	private long recordOffsetMs = 0;

	private long recordStartTime = 0;
	private long lastRecordStartTime = 0;
	private long recordStopTime = 0;
	/**
	 * Posted three seconds after a discarded clip. Checking isRecording first keeps it from
	 * touching a recording that began during the delay.
	 */
	private Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isRecording) {
				clearMinReached();
			}
		}
	};

	/**
	 * -1 means no cancel click yet, so the 500 ms repeat guard in cancelRecordVideo lets the first
	 * click through.
	 */
	private long lastCancelClickTime = -1;

	private String liveId;
	private int whiteColor;

	// view
	private View anchorView;
	private View recordLayout;
	private View recordImage;
	private VideoRecordButton recordButton;
	private View timerLayout;
	private TextView timerText;
	private View restartButton;
	private View snapshotButton;
	private View uploadLayout;
	private HorizonalProgressView uploadProgressView;
	private TextView uploadStateText;

	// logic
	protected boolean clickLocked = false;
	private boolean isRecording;
	/**
	 * True from the start of stopRecordVideo until resetState. During that window new presses are
	 * refused, and isDebounced lets every click through.
	 */
	private boolean isStopping = false;
	/**
	 * Holds the duration of the last tick while recording, and the final duration after a stop,
	 * until resetState zeroes it.
	 */
	private long elapsedMs;
	private BundleData recordBundle;
	private String pageId = "";
	private String entrance = "";
	private String extraInfo = "";
	private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;

	public LiveRecordView(Context context) {
		this(context, null);
	}

	public LiveRecordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LiveRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The config values are in seconds. For example, 5 becomes 5000 ms, and it must be set
		// before initView passes it to the record button.
		minRecordDurationMs = RecordScreenConfig.getMinRecordSeconds() * 1000;
		maxRecordDurationMs = RecordScreenConfig.getMaxRecordSeconds() * 1000;
		initView(context);
	}

	private View tipContainer;
	private TextView tipText;

	/**
	 * Wires the inflated layout. It must run after the static durations are set and before any
	 * public method, since most methods dereference these views without null checks.
	 */
	private void initView(Context context) {
		inflate(context, R.layout.live_record_view, this);
		this.context = context;

		cancelButton = findViewById(R.id.btnCancelRecord);
		cancelButton.setOnClickListener(this);

		recordLayout = findViewById(R.id.layoutRecord);
		timerLayout = findViewById(R.id.record_timer_layout);
		timerText = (TextView) findViewById(R.id.record_timer);
		recordImage = findViewById(R.id.record_image);

		findViewById(R.id.record_bg_view).setOnClickListener(this);

		recordButton = (VideoRecordButton) findViewById(R.id.recordButton);
		recordButton.setRecordEnabled(true);
		recordButton.setMinRecordTime(minRecordDurationMs);
		recordButton.setOnEventListener(new VideoRecordButton.OnEventListener() {

			@Override
			public boolean canStartRecord(boolean animation, boolean hideSide) {
				hideTip();
				boolean result = onRecordTouchDown();
				if (result && hideSide) {
					cancelButton.setVisibility(View.INVISIBLE);
					restartButton.setVisibility(View.INVISIBLE);
				}
				return result;
			}

			@Override
			public boolean canStopRecord(boolean isEnd, boolean isActive) {
				hideTip();
				cancelButton.setVisibility(View.VISIBLE);
				boolean result = onRecordTouchUp(isEnd, isActive);
				if (!result) {
					restartButton.setVisibility(View.VISIBLE);
				}
				return result;
			}

			@Override
			public void onRecordChanged(boolean isComplete) {
				hideTip();
			}

			@Override
			public void showTip(int type) {
				LiveRecordView.this.showTip(StringUtils.getString(type), 1);
			}
		});

		restartButton = findViewById(R.id.reStartRecordButton);
		snapshotButton = findViewById(R.id.record_btn_snapshot);
		snapshotButton.setOnClickListener(this);

		uploadLayout = findViewById(R.id.record_upload_layout);
		uploadProgressView = (HorizonalProgressView) findViewById(R.id.record_upload_state_progress);
		uploadStateText = (TextView) findViewById(R.id.record_upload_state_tv);
		uploadLayout.setVisibility(View.INVISIBLE);
		uploadLayout.setOnClickListener(this);
		uploadProgressView.setMAX(100f);
		uploadProgressView.setRoundRect(true);
		whiteColor = getResources().getColor(R.color.white);
		uploadProgressView.setColor(getResources().getColor(R.color.play_record_progress));

		clearMinReached();
		resetButtons();
	}

	void showSnapshotButton() {
		restartButton.setVisibility(View.INVISIBLE);
		snapshotButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The only place the restart button gets its click listener, so it is wired once during init.
	 */
	private void resetButtons() {
		restartButton.setVisibility(View.INVISIBLE);
		snapshotButton.setVisibility(View.VISIBLE);
		restartButton.setOnClickListener(this);
	}

	public void startRecord() {
		beginRecording(false);
	}

	/**
	 * Returns at once if already recording, so a repeated press cannot create a second file path.
	 * A pending resetRunnable is removed first, so it cannot clear state from the new session.
	 */
	public void beginRecording(boolean silence) {
		removeCallbacks(resetRunnable);
		if (isRecording) {
			return;
		}
		isRecording = true;
		recordStartTime = System.currentTimeMillis();
		ToastUtils.cancelToast();
		hideTip();
		// Silent starts come from the restart path, which left the timer and progress visible.
		// Here the dot fades in and out on a 500 ms leg, a full blink every second.
		if (!silence) {
			timerLayout.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(500);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.REVERSE);
			recordImage.setAnimation(animation);
			recordButton.setProgressVisible(true);
			recordButton.setProgress(0, false);
		}

		restartButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		snapshotButton.setVisibility(View.INVISIBLE);

		recordDir = FileUtils.getRecordDir();

		// anchorView must have been supplied through setParams before recording starts, because it
		// is dereferenced without a check.
		int[] locs = new int[] { -1, -1 };
		anchorView.getLocationOnScreen(locs);

		if (recordListener != null) {
			// The name uses the current millis, for example video_42.mp4 under the record dir.
			// Only the path is created here; the listener is handed it to write to.
			File file = new File(recordDir, "video_" + System.currentTimeMillis() + ".mp4");
			recordListener.onVideoPathReady(file.getAbsolutePath());
		}
	}

	/**
	 * The only caller of startTimer, so the clock runs only after this. It also restarts the
	 * duration count from now instead of from the press. recordListener must be set, because
	 * getRecordOffset is called without a check.
	 */
	public void refreshRecordStart() {
		recordStartTime = System.currentTimeMillis();
		recordOffsetMs = recordListener.getRecordOffset();
		startTimer();
	}

	/**
	 * isDeleted forces the clip to be discarded, isPlayRecordRes allows the toast and the delayed
	 * reset, and result is passed through to the listener. A second call after the first is
	 * ignored because isRecording is already false.
	 */
	private void stopRecordVideo(boolean isDeleted, boolean isPlayRecordRes, int result) {
		if (!isRecording) {
			return;
		}

		isStopping = true;
		recordStopTime = System.currentTimeMillis();
		isRecording = false;
		// Measured before resetState can zero recordStartTime, because afterwards
		// getRecordDuration would count from the epoch.
		elapsedMs = getRecordDuration();
		// -6: user restart, the record view stays as it is
		if (result != -6) {
			timerLayout.setVisibility(View.INVISIBLE);
			recordImage.clearAnimation();
			recordButton.setProgressVisible(false);
			recordButton.setProgress(0, false);
			recordButton.cancelRecord(false);
		}

		// A clip is kept only when it reached the minimum and was not discarded. For example, with
		// a 5000 ms minimum, 6200 ms without deletion goes to upload, while 3200 ms shows the
		// minimum-length toast and reports onStopped(false, result).
		if (elapsedMs >= minRecordDurationMs && !isDeleted) {
			isUploading = true;
			uploadFailed = false;
			// When cancelled, resetState is skipped here as well, so isStopping stays true until
			// some later path resets the state.
			if (!isCancelled) {
				showUploadState();
				resetState();
			}
			if (recordListener != null) {
				LogManager.getInstance().e("LiveRecordView" + "stopRecordVideo() mRecorderListener.onStopRecord(true," + result + ");");
				recordListener.onStopped(true, result);
			} else {
				Log.e("LiveRecordView", "stopRecordVideo mRecorderListener==null");
			}
		} else {
			resetState();
			if (context != null && !isDeleted && isPlayRecordRes) {
				ToastUtils.showToast(context, StringUtils.format(
								 StringUtils.getString(R.string.views_video_record_time, minRecordDurationMs / 1000),
								new Object[0]));
			}
			// A discarded clip with resources allowed schedules resetRunnable three seconds out,
			// replacing any earlier schedule.
			if (isDeleted && isPlayRecordRes) {
				removeCallbacks(resetRunnable);
				postDelayed(resetRunnable, 3000);
			}
			if (recordListener != null) {
				LogManager.getInstance().e("LiveRecordView" + "stopRecordVideo() mRecorderListener.onStopRecord(false," + result + ");");
				recordListener.onStopped(false, result);
			}
		}
	}

	private void restartRecordVideo() {
		LivingLog.e(TAG, "restartRecordVideo");
		LogManager.getInstance().e("LiveRecordView" + "restartRecordVideo stopRecordVideo ScreenVideoRecorder.Status.USER_RESTART");
		stopRecordVideo(true, false, -6);
	}

	/**
	 * Handles the capture result the host reports after a stop. Several codes can apply in one
	 * call: -4 or 2 reset the button and reopen the panel when it is shown, -1 and -5 dismiss, and
	 * -2 only warns.
	 */
	public void onRecordStopped(boolean isCancel, int result) {
		LivingLog.e(TAG, "onRecordStopped type=" + result);
		if (result == -2) {
			ToastUtils.showToast(context,
					StringUtils.getString(R.string.views_insufficient_disk_tip, new Object[0]));
		}
		if (result == -1) {
			ToastUtils.showToast(context, StringUtils.getString(R.string.failed_request_permission, new Object[0]));
			dismissRecord();
		}
		if (result == -4 || result == 2) {
			recordButton.resetState();
			showSnapshotButton();
			if (isShown()) {
				dismissRecord();
				// dismissRecord followed by showRecordPanel rebuilds the panel in the same
				// orientation, using the isLandscape saved by the last showRecordPanel.
				showRecordPanel(isLandscape);
			}
		}
		if (result == -5) {
			dismissRecord();
		} else if (result == -6) {
			// restart
			post(new Runnable() {
				// Posted so that the resetState just below runs first. Otherwise it would zero the
				// new recordStartTime and stop the new session's timer.
				@Override
				public void run() {
					beginRecording(true);
				}
			});
			resetState();
			return;
		}

		// After a failed upload, the failure layout and its retry tap are kept instead of being
		// reset.
		if (uploadFailed) {
			return;
		}
		resetState();
	}

	// 当前录制时长
	private long getRecordDuration() {
		// Only meaningful while recordStartTime holds a real start, because resetState sets it to
		// 0.
		return System.currentTimeMillis() - recordStartTime;
	}

	/** 取消录制 */
	private void cancelRecordVideo() {
		// Clicks within 500 ms of the previous accepted cancel are dropped.
		if (-1 != lastCancelClickTime && System.currentTimeMillis() - lastCancelClickTime < 500) {
			return;
		}
		lastCancelClickTime = System.currentTimeMillis();
		if (isUploading) {
			showUploadingDialog();
		} else {
			recordButton.resetState();
			// Compares the elapsedMs field, which lags by up to one timer tick. For example, a
			// tick at 4500 ms with a 5000 ms minimum discards the clip even if a little more has
			// been recorded.
			if (elapsedMs < minRecordDurationMs) {
				LogManager.getInstance().e("LiveRecordView" + "cancelVideoRecord() stopRecordVideo ScreenVideoRecorder.Status.USER_CANCEL");
				stopRecordVideo(true, false, -3);
				isCancelled = true;
				dismissRecord();
			} else {
				// A long enough clip is kept with status -8. isCancelled is set before the stop,
				// so no upload layout appears and later uploads and sharing are blocked until the
				// give-up dialog clears it.
				ToastUtils.showToast(getContext(), StringUtils.getString(R.string.views_please_wait, new Object[0]));
				isCancelled = true;
				LogManager.getInstance().e("LiveRecordView" + "cancelVideoRecord() stopRecordVideo ScreenVideoRecorder.Status.USER_STOP_NOTIFY");
				stopRecordVideo(false, false, -8);
			}
			EventAgentWrapper.onCloseRecordVideoClick(getContext(), liveId, entrance);
		}
	}

	/**
	 * Always returns false after starting the cancel, so the back press is not reported as
	 * consumed.
	 */
	public boolean onBackPressed() {
		cancelRecordVideo();
		return false;
	}

	/**
	 * A timer that is already running must be stopped before this is called again. Scheduling the
	 * same TimerTask twice makes java.util.Timer throw IllegalStateException.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(MSG_TIMER_TICK);
				}
			};
		}
		// The first tick is sent immediately, and then one every refreshIntervalMs (500 ms). The
		// timer thread only posts to the handler.
		timer.schedule(timerTask, 0, refreshIntervalMs);
	}

	/**
	 * Both objects are dropped because a cancelled Timer or TimerTask cannot be scheduled again.
	 * Pending ticks are removed so a stale tick cannot arrive after the stop.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (handler != null) {
			handler.removeMessages(MSG_TIMER_TICK);
		}
	}

	private void postClickReset(View who) {
		who.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickLocked = false;
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		// A swallowed click is skipped entirely. Otherwise this click starts the one-second lock.
		if (isDebounced(v)) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnCancelRecord:
			cancelRecordVideo();
			break;
		case R.id.reStartRecordButton:
			restartRecordVideo();
			break;
		case R.id.record_bg_view:
			onRecordBgClick();
			break;
		case R.id.record_btn_snapshot:
			if (recordListener != null) {
				recordListener.onSnapshot();
			}
			break;
		case R.id.record_upload_layout:
			onUploadClick();
			break;
		default:
			break;
		}
	}

	private void cancelRecord() {
		LivingLog.e(TAG, "cancelRecord");
		LogManager.getInstance().e("LiveRecordView" + "cancelRecord() stopRecordVideo");
		stopRecordVideo(true, true, -3);
	}

	/**
	 * Returns true when a click should be ignored. The lock is shared with the record button's
	 * press and release, so a release within a second of an accepted press is rejected unless a
	 * stop is already in progress.
	 */
	private boolean isDebounced(View v) {
		if (isStopping) {
			return false;
		}
		if (clickLocked) {
			return true;
		} else {
			clickLocked = true;
			postClickReset(v);
			return false;
		}
	}

	/**
	 * Reached only through the upload layout, which is enabled only by showUploadFailed. It
	 * resumes the same upload helper and shows progress from zero.
	 */
	private void onUploadClick() {
		if (uploadHelper != null) {
			uploadHelper.resumeUpload();
		}
		uploadFailed = false;
		isUploading = true;
		showUploadState();
		uploadProgressView.setProgress(0);
		if (uploadStateText != null) {
			uploadStateText.setText(StringUtils.getString(R.string.views_video_generating_waiting, new Object[0]));
		}
	}

	/**
	 * The return value tells the record button whether the release is accepted.
	 */
	private boolean onRecordTouchUp(boolean isEnd, boolean isActive) {
		if (isDebounced(recordButton)) {
			return false;
		}
		if (isRecording) {
			long currentDuration = getRecordDuration();
			// A release before recordTimeThresholds[0] seconds does not stop anything, yet still
			// returns true. Past that, a clip over the minimum goes to stopRecordVideo with isEnd
			// as the discard flag.
			if (currentDuration > recordTimeThresholds[0] * 1000) {
				if (currentDuration > minRecordDurationMs) {
					clearMinReached();
					LogManager.getInstance().e("LiveRecordView" + "onClickStopRecord stopRecordVideo ScreenVideoRecorder.Status.USER_CANCEL");
					stopRecordVideo(isEnd, isActive, -3);
				} else {
					LogManager.getInstance().e("LiveRecordView" + "onClickStopRecord stopRecordVideo ScreenVideoRecorder.Status.USER_STOP");
					stopRecordVideo(isEnd, isActive, -7);
					showSnapshotButton();
				}
			}
		} else {
			// When not recording, a release only reports an unsaved -7 stop, and only while
			// nothing is stopping, uploading or failed.
			if (isStopping) {
				return false;
			}
			if (isUploading) {
				return false;
			}
			if (uploadFailed) {
				return false;
			}
			showSnapshotButton();
			if (recordListener != null) {
				LogManager.getInstance().e("LiveRecordView" + "onClickStopRecord() mRecorderListener.onStopRecord(false,ScreenVideoRecorder.Status.USER_STOP)");
				recordListener.onStopped(false, -7);
			}
		}
		return true;
	}

	/**
	 * Guards run in order: debounce, stopping, uploading, failed upload. Then a cooldown since the
	 * last stop. A press while already recording is accepted without doing anything.
	 */
	private boolean onRecordTouchDown() {
		if (isDebounced(recordButton)) {
			return false;
		}
		if (isStopping) {
			return false;
		}
		if (isUploading) {
			return false;
		}
		if (uploadFailed) {
			return false;
		}
		if (!isRecording) {
			// recordStopTime starts at 0, so the first press always passes. For example, if index
			// 1 were 2, a press 1500 ms after a stop would only show the wait toast.
			if (System.currentTimeMillis() - recordStopTime > recordTimeThresholds[1] * 1000) {
				startRecord();
				EventAgentWrapper.onPlayRecordSubClick(getContext(), liveId, entrance);
				return true;
			} else {
				ToastUtils.showCustomToast(context, StringUtils.getString(R.string.please_wait, new Object[0]), false);
				return false;
			}
		}
		return true;
	}

	/**
	 * Tapping the background cancels only when the panel is idle, neither recording nor uploading.
	 */
	private void onRecordBgClick() {
		// 显示了准备上传的布局则点击按钮无效
		if (isRecording) {
			return;
		} else if (isUploading) {
			return;
		} else {
			cancelRecordVideo();
		}
	}

	public LiveRecordView setParams(View anchorView, String liveId, String pageId, String entrance, String extraInfo) {
		setLiveId(liveId);
		this.anchorView = anchorView;
		this.pageId = pageId;
		this.entrance = entrance;
		this.extraInfo = extraInfo;
		return this;
	}

	public void setLiveId(String liveId) {
		if (this.liveId == null || !this.liveId.equals(liveId)) {
			this.liveId = liveId;
		}
	}

	/**
	 * Returns the recording UI to idle. The upload flags are left untouched, so callers that need
	 * them cleared do it themselves.
	 */
	public void resetState() {
		isRecording = false;
		stopTimer();
		elapsedMs = 0;
		timerText.setText("00:00");
		recordImage.setSelected(false);

		// Keeps the finished session's start time before recordStartTime is cleared.
		lastRecordStartTime = recordStartTime;
		recordStartTime = 0;
		recordStartTime = 0;
		uploadProgressView.setProgress(0);
		if (uploadStateText != null) {
			uploadStateText.setText(StringUtils.getString(R.string.views_video_generating_waiting, new Object[0]));
		}

		// Cleared last, which ends the stopping phase, re-enables debounce and allows new presses.
		isStopping = false;
	}

	private boolean isLandscape = false;
	private View cancelButton;
	/** 记录视频录制面板的是否处于显示状态 */
	private boolean isRecordShowing = false;

	/**
	 * Opens the panel for a new session, clearing isCancelled and any leftover upload success so
	 * an old upload cannot trigger sharing.
	 */
	public void showRecordPanel(boolean isLandscape) {
		this.isLandscape = isLandscape;
		if (recordListener != null) {
			recordListener.onShowRecord();
		}
		setVisibility(View.VISIBLE);
		// 开启录制显示布局
		if (recordLayout != null) {
			recordLayout.setVisibility(View.VISIBLE);
		}
		if (restartButton != null) {
			restartButton.setVisibility(View.INVISIBLE);
		}
		if (uploadLayout != null) {
			uploadLayout.setEnabled(false);
			uploadLayout.setVisibility(View.INVISIBLE);
		}
		clearMinReached();
		isRecordShowing = true;
		isCancelled = false;
		uploadSuccess.set(false);
		timerLayout.setVisibility(View.INVISIBLE);
		showTip(StringUtils.getString(R.string.tip_howto_record, new Object[0]), 0);
		snapshotButton.setVisibility(View.VISIBLE);
	}

	public boolean isRecordShowing() {
		return isRecordShowing;
	}

	/**
	 * The upload flags are cleared before cancelRecord. A running recording is stopped as
	 * discarded, which reports onStopped(false, -3); otherwise the stop is a no-op. The view is
	 * then hidden and any upload cancelled.
	 */
	public void dismissRecord() {
		if (recordListener != null) {
			recordListener.onHideRecord();
		}
		isUploading = false;
		uploadFailed = false;
		cancelRecord();
		setVisibility(View.INVISIBLE);
		isRecordShowing = false;
		clearMinReached();
		restoreRecordButtons();
		// 停止倒计时
		resetState();
		hideTip();
		LivingLog.e(TAG, "dismiss:Cancel:mUploadVideoHelper:" + uploadHelper);
		if (uploadHelper != null) {
			uploadHelper.cancel();
		}
	}

	private boolean minReached = false;

	private void clearMinReached() {
		minReached = false;
	}

	private CustomDialogNew giveUpDialog = null;
	private CustomDialogNew uploadDialog = null;

	public void dismissDialogs() {
		if (giveUpDialog != null) {
			giveUpDialog.dismiss();
		}
		if (uploadDialog != null) {
			uploadDialog.dismiss();
		}
	}

	/**
	 * Resuming (false) immediately retries a share that finished while the activity was stopped.
	 */
	public void setActivityStop(boolean isStop) {
		activityStopped = isStop;
		if (!isStop) {
			sendPendingShare();
		}
	}

	/**
	 * Re-sends the share only if the upload already succeeded. recordBundle is the bundle built by
	 * goShareVideo.
	 */
	private void sendPendingShare() {
		if (uploadSuccess.get()) {
			Message msg = handler.obtainMessage(MSG_SHARE_VIDEO);
			msg.obj = recordBundle;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Offered when cancelling after a failed upload. Not saving deletes the recorded video and
	 * cover, whose paths goShareVideo stored in the bundle's name and tag. Saving just closes the
	 * panel and keeps the files.
	 */
	private void showSaveVideoDialog() {
		uploadDialog = new CustomDialogNew(getContext());
		uploadDialog.setContentText(StringUtils.getString(R.string.views_save_video_tip, new Object[0]));
		uploadDialog.setConfirmText(StringUtils.getString(R.string.save, new Object[0]));
		uploadDialog.setCanceledOnTouchOutside(false);
		uploadDialog.setCancelText(StringUtils.getString(R.string.do_not_save, new Object[0]));
		CustomDialogNew.DismissListener dismissLintener = new CustomDialogNew.DismissListener() {

			@Override
			public void onClickCancel() {
				isCancelled = true;
				FileUtils.deleteFile(recordBundle.getName());
				FileUtils.deleteFile(recordBundle.getTag());
				dismissRecord();
			}

			@Override
			public void onBackPressed() {
				onClickCancel();
			}

			@Override
			public void Trigger(Object obj) {
			}

			@Override
			public void onCLickOk() {
				isCancelled = true;
				dismissRecord();
			}
		};
		uploadDialog.setDismissListener(dismissLintener);
		uploadDialog.show();
	}

	/**
	 * Does nothing unless an upload is active. A failed upload gets the save dialog instead.
	 */
	private void showUploadingDialog() {
		if (!isUploading) {
			return;
		}
		if (uploadFailed) {
			showSaveVideoDialog();
			return;
		}
		uploadDialog = new CustomDialogNew(getContext());
		uploadDialog.setContentText(StringUtils.getString(R.string.views_video_generating, new Object[0]));
		uploadDialog.setConfirmText(StringUtils.getString(R.string.goon, new Object[0]));
		uploadDialog.setCanceledOnTouchOutside(false);
		uploadDialog.setCancelText(StringUtils.getString(R.string.give_up, new Object[0]));
		CustomDialogNew.DismissListener dismissLintener = new CustomDialogNew.DismissListener() {

			@Override
			public void onClickCancel() {
				// Giving up marks the session cancelled, so a success that arrives later does not
				// open the publish dialog.
				isCancelled = true;
				dismissRecord();
				LivingLog.e(TAG, "showUploadTips:onClickCancel:mUploadVideoHelper:" + uploadHelper);
				if (uploadHelper != null) {
					uploadHelper.cancel();
				}
			}

			@Override
			public void onBackPressed() {
				dismissRecord();
			}

			@Override
			public void Trigger(Object obj) {
			}

			@Override
			public void onCLickOk() {
				// Continuing either shares an upload that finished while the dialog was open, or
				// does nothing and lets onSuccess send the share once the dialog is gone.
				if (uploadSuccess.get()) {
					Message msg = handler.obtainMessage(MSG_SHARE_VIDEO);
					msg.obj = recordBundle;
					handler.sendMessage(msg);
				}
			}
		};
		uploadDialog.setDismissListener(dismissLintener);
		uploadDialog.show();
	}

	/**
	 * Offered for clips stopped with status -8. Giving up or pressing back deletes both files and
	 * dismisses. Keeping continues to sharing.
	 */
	private void showGiveUpDialog(final String videoPath, final String coverPath) {
		giveUpDialog = new CustomDialogNew(getContext());
		giveUpDialog.setContentText(StringUtils.getString(R.string.views_give_up_video_tip, new Object[0]));
		giveUpDialog.setConfirmText(StringUtils.getString(R.string.retain, new Object[0]));
		giveUpDialog.setCanceledOnTouchOutside(false);
		giveUpDialog.setCancelOnBack(true);
		giveUpDialog.setCancelText(StringUtils.getString(R.string.give_up, new Object[0]));
		CustomDialogNew.DismissListener dismissLintener = new CustomDialogNew.DismissListener() {

			@Override
			public void onClickCancel() {
				FileUtils.deleteFile(videoPath);
				FileUtils.deleteFile(coverPath);
				dismissRecord();
			}

			@Override
			public void onBackPressed() {
				onClickCancel();
				if (giveUpDialog != null) {
					giveUpDialog.dismiss();
				}
			}

			@Override
			public void Trigger(Object obj) {
			}

			@Override
			public void onCLickOk() {
				// Cleared first because goShareVideo returns early while isCancelled is set.
				isCancelled = false;
				if (uploadSuccess.get()) {

					// Built like the bundle in goShareVideo, but without the saved-copy path,
					// start offset or mode.
					BundleData data = new BundleData().setName(videoPath).setTag(coverPath)
							.setPreviewPath(UserUtils.getUserId()).setVideoPath(entrance).setThumbPath(extraInfo)
							.setAudioPath(UserUtils.getUserName())
							.setOutputPath(liveId);
					Message msg = handler.obtainMessage(MSG_SHARE_VIDEO);
					msg.obj = data;
					handler.sendMessage(msg);
				} else {
					goShareVideo(videoPath, coverPath);
				}
			}
		};
		giveUpDialog.setDismissListener(dismissLintener);
		giveUpDialog.show();
	}

	/**
	 * Puts the record controls back to their pre-recording layout and hides the upload layout.
	 */
	private void restoreRecordButtons() {
		if (recordLayout != null) {
			recordLayout.setVisibility(View.VISIBLE);
		}
		if (restartButton != null) {
			restartButton.setVisibility(View.INVISIBLE);
		}
		if (uploadLayout != null) {
			uploadLayout.setEnabled(false);
			uploadLayout.setVisibility(View.INVISIBLE);
		}
		if (snapshotButton != null) {
			snapshotButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on the main looper. Handles upload start, progress, success and failure messages, as
	 * well as timer ticks.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Sent by goShareVideo before the upload starts, so it is queued ahead of any progress
		// message.
		case MSG_UPLOAD_START:
			isUploading = true;
			uploadFailed = false;
			showUploadState();
			resetState();
			break;
		// arg1 is a percent that matches the bar's max of 100. For example, an upload progress of
		// 0.42 arrives as 42.
		case MSG_UPLOAD_PROGRESS:
			setUploadProgress(msg.arg1);
			break;
		// Clears the upload state and hides the panel in every case. The publish dialog opens only
		// for sessions that were not cancelled, and only those consume uploadSuccess.
		case MSG_SHARE_VIDEO:
			dismissDialogs();
			isUploading = false;
			uploadFailed = false;
			hideRecordView();
			if (!isCancelled) {
				uploadSuccess.set(false);
				// msg.obj must be a BundleData. All senders in this view attach one.
				BundleData data = (BundleData) msg.obj;
				if (uploadHelper != null) {
					data.setThumbnail(uploadHelper.getPublishedVideoId());
					data.setShareTitle(uploadHelper.getVideoUrl());
					data.setExtraInfo(uploadHelper.getCoverPath(true));
				}
				// The bundle keeps the video width in its height slot and the video height in its
				// bitrate slot, as UploadVideoHelper reads them.
				data.setHeight(recordWidth);
				data.setBitrate(recordHeight);
				EventAgentWrapper.onPlayRecordSuccess(context, liveId, entrance);
				// The view's context must be an Activity, because it is cast without a check.
				showPublishDialog((Activity) getContext(), data, isLandscape);
			}
			break;
		// Switches the upload layout into its retry state.
		case MSG_UPLOAD_FAILED:
			showUploadFailed();
			break;
		case MSG_TIMER_TICK:
			// A tick arriving after recording ended stops the timer through resetState.
			if (!isRecording) {
				resetState();
			} else {
				elapsedMs = getRecordDuration();
				// Reaching the maximum stops and keeps the clip with status -7. The button is
				// reset and cancel shown, since no release will come.
				if (elapsedMs >= maxRecordDurationMs) {
					LogManager.getInstance().e("LiveRecordView" + "handleMessage stopRecordVideo ScreenVideoRecorder.Status.USER_STOP");
					stopRecordVideo(false, true, -7);
					recordButton.resetState();
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					// 最小录制时长检查
					if (elapsedMs >= minRecordDurationMs && !minReached) {
						minReached = true;
					}
					// Whole seconds, zero-padded below ten. For example, 7400 ms shows 00:07 and
					// 12000 ms shows 00:12.
					long duration = (elapsedMs / 1000);
					if (duration < 10) {
						timerText.setText("00:0" + duration);
					} else {
						timerText.setText("00:" + duration);
					}
					// The ring fills in proportion to the maximum. For example, 15000 of 30000 ms
					// is 0.5.
					recordButton.setProgress((float) elapsedMs / (float) maxRecordDurationMs, true);
					// Toggled on each 500 ms tick, so the selected state alternates every half
					// second.
					recordImage.setSelected(!recordImage.isSelected());
				}
			}
			break;
		default:
			break;
		}
	}

	private boolean isSharing = false;

	/**
	 * isSharing stays true until the dialog is dismissed or prepare fails, which keeps isActive
	 * true while the panel is hidden. The lifecycle listener added here is removed on dismiss or
	 * when prepare fails.
	 */
	private void showPublishDialog(final Activity activity, final BundleData data, boolean isLandscape) {
		isSharing = true;
		HJDialogBuilder builder = HJDialogBuilder.create(activity);
		final LiveRecordPublishView view = new LiveRecordPublishView();
		// The listener is registered before prepare so the view follows the activity lifecycle,
		// and it is removed again on failure or dismiss.
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).addLifecycleListener(view);
		}
		view.setInvisibleCallback(invisibleCallBack);
		int layoutId = isLandscape ? R.layout.live_record_publish_land : R.layout.live_record_publish;
		view.initView(activity, layoutId);
		boolean bool = view.prepare(activity, data);
		LivingLog.e(TAG, "shareVideo:result:" + bool);
		// A failed prepare cleans up and shows nothing, leaving isSharing false.
		if (!bool) {
			isSharing = false;
			if (activity instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) activity).removeLifecycleListener(view);
			}
			view.destroy();
			return;
		}
		final CustomBaseDialog dialog = builder.setCancelable(true).setStyle(R.style.BottomShowDialog).setGravity(Gravity.BOTTOM).setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
				.setHeight(ViewGroup.LayoutParams.MATCH_PARENT).build();
		dialog.setContentView(view.getContentView());
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isSharing = false;
				if (activity instanceof BaseFragmentActivity) {
					((BaseFragmentActivity) activity).removeLifecycleListener(view);
				}
				view.destroy();
			}
		});
		// Back presses go to the publish view, and returning true stops the dialog from closing on
		// its own.
		dialog.setOnBackPressedListener(new CustomBaseDialog.OnBackPressedListener() {

			@Override
			public boolean onBackPressed() {
				view.handleBackPressed();
				return true;
			}
		});
		// When the publish view finishes, the dialog is dismissed, which runs the dismiss
		// listener's cleanup.
		view.setCallback(new LiveRecordPublishView.LiveRecordCallback() {

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
		// view.onShow is deferred until the dialog's window is attached.
		dialog.setAttachListener(new CustomBaseDialog.AttachListener() {
			@Override
			public void onAttachedToWindow() {
				LivingLog.e(TAG, "onAttachedToWindow");
				view.onShow();
			}

			@Override
			public void onDetachedFromWindow() {
			}
		});
		dialog.show();
	}

	/**
	 * Counts the panel as active while it is visible or while the publish dialog is open.
	 */
	public boolean isActive() {
		return getVisibility() == View.VISIBLE || isSharing;
	}

	public void onRecordFinished(String videoPath, String coverPath, int result) {
		// -8: stopped by the user while cancelling
		if (result == -8) {
			showGiveUpDialog(videoPath, coverPath);
		} else {
			goShareVideo(videoPath, coverPath);
		}
	}

	/**
	 * Saves a watermarked copy of the clip and starts the upload, unless the session was
	 * cancelled. Upload results come back through the listener below as handler messages.
	 */
	private void goShareVideo(String videoPath, String coverPath) {
		LivingLog.e(TAG, "goShareVideo:cancelRecord:" + isCancelled + ", width:" + recordWidth + ", height:" + recordHeight);
		if (isCancelled) {
			return;
		}
		String saveVideoPath = "";
		// With an empty videoPath, no copy is made and the report path stays empty.
		if (!TextUtils.isEmpty(videoPath)) {
			String name = FileUtils.getFileName(videoPath);
			// Keeps the file name in the save dir. For example, a path ending in video_42.mp4
			// becomes the save dir followed by /video_42.mp4.
			saveVideoPath = FileUtils.getVideoSaveDir() + File.separator + name;
			String watermarkPath = ShareUtil.formatIdLabel(this.pageId);
			VideoWaterMarkManager.getInstance().enqueueWatermark(watermarkPath, videoPath,
					saveVideoPath, recordWidth, recordHeight, 0, new VideoWaterMarkManager.VideoWaterMarkListener() {
						@Override
						public void onSuccess(String targetPath) {
							// The copy is scanned into the media store, and the toast is moved to
							// the UI thread because this callback's thread is not known.
							FileUtils.scanMediaFile(targetPath);
							JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
								@Override
								public void onComplete(Object obj) {
									ToastUtils.showToast(BaseApplication.getContext(), R.string.video_saved_to_local_toast);
								}
							});
						}

						@Override
						public void onProgress(int progress, int max) {
						}

						@Override
						public void onFailure(String err) {
						}
					});
		}

		// The bundle carries values under unrelated setter names: name and tag hold the video and
		// cover paths, report id holds the saved copy, preview holds the user id, video path holds
		// the entrance, thumb holds extraInfo, audio holds the user name, and output holds the
		// live id.
		recordBundle = new BundleData().setName(videoPath).setTag(coverPath).setReportId(saveVideoPath)
				.setPreviewPath(UserUtils.getUserId()).setVideoPath(entrance).setThumbPath(extraInfo)
				.setAudioPath(UserUtils.getUserName()).setOutputPath(liveId);

		recordBundle.setStartTime(recordOffsetMs);

		// Mode 1 marks a live session and 2 any other.
		recordBundle.setMode(isLive ? 1 : 2);
		// Each callback runs on a worker thread, so they only post messages to the main-thread
		// handler or set the atomic flag.
		uploadHelper = new UploadVideoHelper(new UploadVideoHelper.UploadVideoListener() {
			@WorkerThread
			@Override
			public void onSuccess() {
				LivingLog.e(TAG, "mUploadVideoHelper onUpLoadSuccess mActivityStop=" + activityStopped + "  dialogUpload.isshowing " + (uploadDialog != null && uploadDialog.isShowing()));
				LogManager.getInstance().e("mUploadVideoHelper onUpLoadSuccess");
				// Shares at once only when the activity is running and the uploading dialog is not
				// open. Otherwise the success is only recorded, and it is picked up by
				// sendPendingShare or by the dialog's continue button.
				if (!activityStopped && (uploadDialog == null || !uploadDialog.isShowing())) {
					uploadSuccess.set(true);
					Message msg = handler.obtainMessage(MSG_SHARE_VIDEO);
					msg.obj = recordBundle;
					handler.sendMessage(msg);
				} else {
					uploadSuccess.set(true);
				}
			}

			@WorkerThread
			@Override
			public void onError(String msg) {
				LivingLog.e(TAG, "mUploadVideoHelper onUploadFaild");
				handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
			}

			@WorkerThread
			@Override
			public void onMessage(String msg) {
				LivingLog.e(TAG, "mUploadVideoHelper msg");
			}

			@WorkerThread
			@Override
			public void onProgress(float progress) {
				LivingLog.e(TAG, "mUploadVideoHelper progress---" + progress);
				Message msg = handler.obtainMessage(MSG_UPLOAD_PROGRESS);
				// The 0 to 1 fraction is turned into a whole percent. Any fractional part is
				// dropped.
				msg.arg1 = (int) (progress * 100f);
				LiveRecordView.this.handler.sendMessage(msg);
			}
		});
		ArrayList<String> additionLabels = new ArrayList<String>();

		// Sent before startUpload, so the handler switches to the upload layout before any
		// progress message from this upload.
		handler.sendEmptyMessage(MSG_UPLOAD_START);

		uploadHelper.setContent("").setLabels(additionLabels).startUpload(recordBundle);
	}

	private void findTipViews() {
		if (getContext() == null) {
			return;
		}
		tipText = (TextView) findViewById(R.id.textview);
		tipContainer = findViewById(R.id.textview_container);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Each call adds one to a display count stored in preferences. The tip views are looked up
	 * again on every call.
	 */
	private void showTip(String txt, int times) {
		int showCount = PreferenceManager.getInt("live_record_video_start_show", 0);
		findTipViews();
		PreferenceManager.putInt("live_record_video_start_show", showCount + 1);
		tipText.setText(txt);
		int[] locs = new int[2];
		recordButton.getLocationOnScreen(locs);
		DisplayUtils.dip2px(15.0f);
		tipContainer.setVisibility(View.VISIBLE);
	}

	public void hideTip() {
		// The tip views are found only in showTip, so they are still null before the first tip.
		if (tipContainer == null) {
			return;
		}
		tipContainer.setVisibility(View.GONE);
	}

	public void setRecordListener(RecordViewListener listener) {
		this.recordListener = listener;
	}

	// ================ 上传管理===============

	private String buildTopic(BundleData bundleData) {
		// Starts from the default topic and, for a valid mode, appends each distinct gift name
		// wrapped in # in first-seen order. For example, Rose, Car, Rose adds #Rose##Car#.
		StringBuilder sb = new StringBuilder(StringUtils.getString(R.string.video_upload_default_topic, new Object[0]));
		// 添加礼物内容
		if (bundleData.isModeValid()) {
			ArrayList<LocalVideoInfo> videos = bundleData.getVideos();
			if (videos != null && !videos.isEmpty()) {
				// 礼物id有重复，需要排重
				Set<String> giftNames = new LinkedHashSet<String>();
				// Null entries and empty gift names are skipped.
				for (LocalVideoInfo localVideoInfo : videos) {
					if (localVideoInfo == null) {
						continue;
					}
					if (!TextUtils.isEmpty(localVideoInfo.giftName)) {
						giftNames.add("#" + localVideoInfo.giftName + "#");
					}
				}
				for (String name : giftNames) {
					sb.append(name);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The upload layout is shown disabled, so tapping it does nothing until showUploadFailed
	 * enables retry.
	 */
	private void showUploadState() {
		if (recordLayout != null) {
			recordLayout.setVisibility(View.INVISIBLE);
		}

		if (restartButton != null) {
			restartButton.setVisibility(View.INVISIBLE);
		}
		if (snapshotButton != null) {
			snapshotButton.setVisibility(View.INVISIBLE);
		}
		if (uploadLayout != null) {
			uploadLayout.setEnabled(false);
			uploadLayout.setVisibility(View.VISIBLE);
		}
		if (uploadProgressView != null) {
			uploadProgressView.setVisibility(View.VISIBLE);
		}
		timerLayout.setVisibility(View.INVISIBLE);
	}

	private void setUploadProgress(int progress) {
		if (uploadProgressView != null) {
			uploadProgressView.setProgress(progress);
		}
	}

	/**
	 * Marks the failure, enables the upload layout as a retry button, and hides the progress bar
	 * behind the failure text.
	 */
	private void showUploadFailed() {
		uploadFailed = true;
		if (uploadLayout != null) {
			uploadLayout.setEnabled(true);
			uploadLayout.setVisibility(View.VISIBLE);
		}

		if (uploadProgressView != null) {
			uploadProgressView.setVisibility(View.INVISIBLE);
			uploadProgressView.setProgress(0);
		}
		if (uploadStateText != null) {
			uploadStateText.setTextColor(whiteColor);
			uploadStateText.setText(StringUtils.getString(R.string.views_video_generate_failure,
					new Object[0]));
		}
	}

	/**
	 * Hides the panel without stopping recording, resetting state or cancelling the upload, unlike
	 * dismissRecord. It is used once the upload has succeeded.
	 */
	private void hideRecordView() {
		if (recordListener != null) {
			recordListener.onHideRecord();
		}
		setVisibility(View.INVISIBLE);
		isRecordShowing = false;
		clearMinReached();
		restoreRecordButtons();
	}

	public void setIsLive(boolean islive) {
		isLive = islive;
	}

	/**
	 * Cancels only when the panel is showing. It goes through the same path as the cancel button,
	 * including its 500 ms repeat guard.
	 */
	public void cancelIfShowing() {
		if (isRecordShowing) {
			cancelRecordVideo();
		}
	}

	/**
	 * This size is passed to the watermark job and written into the share bundle. The width and
	 * height swap slots there, as noted in handleMessage.
	 */
	public void setRecordVideoSize(int width, int height) {
		this.recordWidth = width;
		this.recordHeight = height;
	}

	/**
	 * Handed to each publish view that showPublishDialog creates.
	 */
	public void setNobleInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack invisibleCallBack) {
		this.invisibleCallBack = invisibleCallBack;
	}
}
