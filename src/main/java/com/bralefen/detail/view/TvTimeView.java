/*
 * Displays a per-second countdown in a centered vertical panel with a time label and a tip label.
 * startCountDown posts an immediate tick to a main-looper Handler. Each tick shows its value
 * through setTime, which hides the whole view once the value reaches zero, and queues the next
 * tick one second later until the value would go negative. clearCountDown removes queued ticks,
 * and setTipState switches the tip among three preset strings.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.hjtai.LiveProomUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

public class TvTimeView extends LinearLayout {
    private TextView timeView;
    private TextView tipView;

    /**
     * All ticks share this one message code, so clearCountDown can drop every queued tick with a
     * single removeMessages call.
     */
    private static final int MSG_UPDATE_TIME = 0;

    // Shows the current value, then re-posts itself one second later with the value decreased by one
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    if (msg.getData() != null) {
                        long time = msg.getData().getLong("time");
                        String tip = msg.getData().getString("tip");
                        setTime(time);
                        tipView.setText(tip);
                        LivingLog.e(LiveProomUtils.TAG, String.format("TvTimeView time:%d ............", time));
                        // The value is decremented after it is displayed. Starting from 3, the
                        // ticks show 3, 2, 1 and 0, and the tick that shows 0 schedules nothing
                        // more because the next value would be -1.
                        time--;
                        if (time >= 0) {
                            sendTick(time, tip);
                            // The listener fires while the value 0 is being queued, in the same
                            // tick that shows 1. That is about one second before the view shows 0
                            // and hides itself.
                            if (time == 0 && finishedListener != null) {
                                finishedListener.onFinished();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by startCountDown and kept after clearCountDown; it is only notified from the tick
     * handler.
     */
    private CountDownFinishedListener finishedListener;

    private final String downText = StringUtils.getString(R.string.tv_time_string_down);
    private final String upText = StringUtils.getString(R.string.tv_time_string_up);
    private final String showText = StringUtils.getString(R.string.tv_string_show);

    public TvTimeView(Context context) {
        super(context);
        initView(context);
    }

    public TvTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TvTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.live_tv_time_view, this);
        timeView = (TextView) findViewById(R.id.tv_time);
        tipView = (TextView) findViewById(R.id.tv_time_tip);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Public, so callers can also show a fixed value. Zero or a negative value hides the whole
     * panel instead of leaving the number visible.
     */
    public void setTime(long time) {
        timeView.setText(String.valueOf(time));
        if (time > 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            LivingLog.e(LiveProomUtils.TAG, String.format("TvTimeView setTime setVisibility(View.GONE) time:%d", time));
        }
        tipView.setBackgroundColor(Color.TRANSPARENT);
        setBackgroundResource(R.color.alpha30_black);
    }

    /**
     * Bundles the next value with the unchanged tip, so each tick re-applies the same tip text.
     */
    private void sendTick(long time, String tip) {
        Message message = Message.obtain();
        message.what = MSG_UPDATE_TIME;
        Bundle bundle = message.getData();
        bundle.putLong("time", time);
        bundle.putString("tip", tip);
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * The first tick is posted without delay, so the starting value appears on a later main-loop
     * pass. Calling this again while a countdown runs starts a second chain of ticks unless
     * clearCountDown is called first.
     */
    public void startCountDown(long time, String tip, CountDownFinishedListener listener) {
        Message message = Message.obtain();
        message.what = MSG_UPDATE_TIME;
        Bundle bundle = message.getData();
        bundle.putLong("time", time);
        bundle.putString("tip", tip);
        handler.sendMessage(message);
        finishedListener = listener;
    }

    /**
     * Stops further ticks but leaves the current text, visibility and listener as they are.
     */
    public void clearCountDown() {
        LivingLog.e(LiveProomUtils.TAG, String.format("clearCountDown"));
        handler.removeMessages(MSG_UPDATE_TIME);
    }

    /**
     * 0, 1 and 2 select the show, up and down strings; any other value leaves the tip unchanged.
     */
    public void setTipState(int state) {
        switch (state) {
            case 0:
                tipView.setText(showText);
                break;
            case 1:
                tipView.setText(upText);
                break;
            case 2:
                tipView.setText(downText);
                tipView.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                break;
        }
    }

    public interface CountDownFinishedListener {
        void onFinished();
    }
}
