/*
 * Label for a live TV slot that shows queue position, running or countdown time, a room id and
 * short tip bubbles. One Handler, made on the looper of the thread that builds the view, runs
 * three self-rescheduling message chains. MSG_COUNTDOWN counts down once per second and MSG_TIME
 * counts up once per second. Message 0 hides the tip 3 seconds after showTip. The counting and
 * timeUpdating flags end each chain on its next tick. onDetachedFromWindow drops all pending
 * messages and dismisses the dialog, if one is set.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.dialog.livetv.LiveTvDialog;
import com.bralefen.hjtai.LiveProomUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;

public class TvLabelView extends RelativeLayout {
	private static final int MSG_COUNTDOWN = 2;
	private static final int MSG_EXTRA = 3;
	private static final int MSG_TIME = 4;
	private TextView timeText;
	private TextView tipText;
	private TextView proomIdText;
	private SimpleDraweeView iconView;

	private long time = 0l;
	private volatile boolean counting = false;
	private volatile boolean timeUpdating = false;
	private LiveTvDialog tvDialog;
	private String proomId;
	/**
	 * When true, setTime, showProom and showTip do not make anything visible.
	 */
	private boolean recordMode;
	private final String downFocusText = StringUtils.getString(R.string.tv_string_down_focus);
	private final String downText = StringUtils.getString(R.string.tv_string_down);
	private final String upText = StringUtils.getString(R.string.tv_string_up);
	private final String showText = StringUtils.getString(R.string.tv_string_show);

	public TvLabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TvLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TvLabelView(Context context) {
		super(context);
		init(context);
	}

	public void setProomId(String proomId) {
		this.proomId = proomId;
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.live_tv_label_view, this);
		iconView = (SimpleDraweeView) findViewById(R.id.tv_icon);
		timeText = (TextView) findViewById(R.id.tv_time);
		tipText = (TextView) findViewById(R.id.tv_tip);
		proomIdText = (TextView) findViewById(R.id.tv_proom_id);
	}

	public void setIconOnClickListener(OnClickListener listener) {
		if (listener != null) {
			iconView.setOnClickListener(listener);
		}
	}

	public void showQueue(String iconUrl, String num) {
		LivingLog.e(LiveProomUtils.TAG, String.format("TvQueueView show ,queueNum:%s", num));
		iconView.setImageURI(iconUrl);
		// A count above one shows "N people ahead"; "0" or "1" shows the about-to-perform text; an
		// empty string leaves the text unchanged.
		if(!TextUtils.isEmpty(num) && !num.equals("0") && !num.equals("1")) {
			timeText.setText(String.format("前方排队%s人", num));
		} else if(num.equals("0") || num.equals("1")) {
			timeText.setText(String.format("即将登台表演"));
		}
	}

	public void showQueueIcon(int iconResId, String num) {
		LivingLog.e(LiveProomUtils.TAG, String.format("TvQueueView show ,queueNum:%s", num));
		FrescoImageLoader.getInstance().loadResource(iconView, iconResId);
		if(!TextUtils.isEmpty(num) && !num.equals("0") && !num.equals("1")) {
			timeText.setText(String.format("前方排队%s人", num));
		} else if(num.equals("0") || num.equals("1")) {
			timeText.setText(String.format("即将登台表演"));
		}
	}

	public void updateQueueNum(String num) {
		LivingLog.e(LiveProomUtils.TAG, String.format("updateQueueNum queueNum:%s", num));
		if(!TextUtils.isEmpty(num) && !num.equals("0") && !num.equals("1")) {
			timeText.setText(String.format("前方排队%s人", num));
		} else if(num.equals("0") || num.equals("1")) {
			timeText.setText(String.format("即将登台表演"));
		}
	}

	/**
	 * The first tick comes after one second and shows t. With reset, pending countdown ticks are
	 * removed first; without it, an earlier chain keeps running too.
	 */
	public synchronized void startCountdown(final long t, boolean reset) {
		counting = true;
		if (reset) {
			handler.removeMessages(MSG_COUNTDOWN);
		}
		time = t;
		Message msg = Message.obtain();
		msg.what = MSG_COUNTDOWN;
		msg.getData().putLong("time", time);
		handler.sendMessageDelayed(msg, 1000);
	}

	private TimeCallBack timeCallback;
	private long callbackTime;

	/**
	 * Same as startCountdown, but the first tick is sent at once. cb fires on the tick whose value
	 * equals callbackTime, e.g. t=30 and callbackTime=10 fires twenty seconds after the first
	 * tick.
	 */
	public synchronized void startCountdownWithCallback(final long t, boolean reset, long callbackTime, TimeCallBack cb) {
		counting = true;
		if (reset) {
			handler.removeMessages(MSG_COUNTDOWN);
		}
		timeCallback = cb;
		this.callbackTime = callbackTime;
		time = t;
		Message msg = Message.obtain();
		msg.what = MSG_COUNTDOWN;
		msg.getData().putLong("time", time);
		handler.sendMessageDelayed(msg, 0);
	}

	public synchronized void stopCountdown() {
		counting = false;
		handler.removeMessages(MSG_COUNTDOWN);
	}

	public synchronized void clearDisplay() {
		timeText.setText("");
		tipText.setText("");
		iconView.setImageURI("");
	}

	/**
	 * Like stopCountdown, but also drops the tick callback.
	 */
	public synchronized void cancelCountdown() {
		counting = false;
		handler.removeMessages(MSG_COUNTDOWN);
		timeCallback = null;
	}

	/**
	 * Shows time at once and then adds one each second until stopTimeUpdates clears the flag.
	 */
	public synchronized void startTimeUpdates(int time) {
		timeUpdating = true;
		Message msg = Message.obtain();
		msg.what = MSG_TIME;
		msg.getData().putLong("time", time);
		handler.sendMessage(msg);
	}

	public synchronized void stopTimeUpdates() {
		timeUpdating = false;
		handler.removeMessages(MSG_TIME);
	}

	public void setProomInfo(String id, String iconUrl) {
		proomIdText.setText("@" + id);
		iconView.setImageURI(iconUrl);
	}

	public void showProom(String proomId, long t, boolean hideAll) {
		this.proomId = proomId;
		setTime(t, hideAll);
		if (!recordMode && !hideAll && t > 0) {
			setVisibility(View.VISIBLE);
		}
	}

	public void setTime(long t, boolean hideAll) {
		LivingLog.d("rvd", "---proom:TvLabelView:setTime:" + t);
		String str = TimeUtils.formatDurationClock(t);
		// t is in seconds. Below 3600 the first three characters of the formatted clock are
		// dropped.
		if ((int) (t / 3600) <= 0) {
			str = str.substring(3);
		}
		timeText.setText(StringUtils.getString(R.string.tv_playing, str));
		// Time is shown only when positive and neither record mode nor hideAll is set.
		if (t > 0 && !recordMode && !hideAll) {
			if (timeText.getVisibility() != View.VISIBLE)
				timeText.setVisibility(View.VISIBLE);
			if (getVisibility() != View.VISIBLE)
				setVisibility(View.VISIBLE);
		}
	}

	public void hideAll() {
		setVisibility(View.GONE);
		tipText.setVisibility(View.GONE);
		// Removes every pending message, so countdown, time and tip-hide chains all stop.
		handler.removeCallbacksAndMessages(null);
	}

	public void showTip(int type, boolean isRank, boolean hideAll) {
		if (!recordMode && !hideAll) {
			tipText.setVisibility(View.VISIBLE);
		}
		// Replaces any earlier pending hide, so the tip stays for 3 seconds after the latest call.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 3000);
		// Type 0 shows the show text and 1 the up text. Type 2 picks the down text when isRank is
		// set, and the down-focus text otherwise. Other types keep the previous text.
		switch (type) {
		case 0:
			setTipText(showText);
			break;
		case 1:
			setTipText(upText);
			break;
		case 2:
			if (isRank) {
				setTipText(downText);
			} else {
				setTipText(downFocusText);
			}
			break;
		default:
			break;
		}
		tipText.setBackgroundResource(R.drawable.ggzb_qpd_bya);
	}

	private void setTipText(String text) {
		// Width is the measured text plus 8dp of padding on each side.
		float fromLeft = tipText.getPaint().measureText(text) + DisplayUtils.dpToPx(8) * 2;
		tipText.setWidth((int) fromLeft);
		tipText.setText(text);
	}

	private Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Shows the tick's value, fires the callback on a match, then, in finally, decides
			// what comes next. While counting and above zero it queues value-1 a second later.
			// Otherwise it clears the callback, the three texts and the flag, so a countdown from
			// 3 shows 3, 2, 1, 0 and then empties.
			case MSG_COUNTDOWN:
				long time = 0;
				try {
					time = msg.getData().getLong("time");
					setTime(time, false);
					if (timeCallback != null && callbackTime == time) {
						timeCallback.onTick(time);
					}
				} catch (Exception e) {
					LivingLog.log("TvLabelView", e.getLocalizedMessage());
				} finally {
					if (counting && time > 0) {
						Message msg1 = Message.obtain();
						msg1.what = MSG_COUNTDOWN;
						msg1.getData().putLong("time", time - 1);
						handler.sendMessageDelayed(msg1, 1000);
					} else {
						timeCallback = null;
						timeText.setText("");
						proomIdText.setText("");
						tipText.setText("");
						counting = false;
					}
				}
				break;
			case MSG_TIME:
				long timeLong = msg.getData().getLong("time");
				setTime(timeLong, false);
				// The chain continues only while timeUpdating is set; stopTimeUpdates also removes
				// the queued message.
				if (timeUpdating) {
					Message msgTime = Message.obtain();
					msgTime.what = MSG_TIME;
					msgTime.getData().putLong("time", timeLong + 1);
					handler.sendMessageDelayed(msgTime, 1000);
				}
				break;
			// The tip-hide message sent by showTip.
			case 0:
				tipText.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacksAndMessages(null);
		if (tvDialog != null) {
			tvDialog.dismiss();
			tvDialog = null;
		}
	}

	public void refreshDialog() {
		if (tvDialog != null && tvDialog.isShowing()) {
			tvDialog.refresh(proomId, false);
		}
	}

	public void setRecord(boolean recordMode) {
		this.recordMode = recordMode;
		if (recordMode) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	public boolean isCounting() {
		return counting;
	}

	public interface TimeCallBack {
		void onTick(long time);
	}

}
