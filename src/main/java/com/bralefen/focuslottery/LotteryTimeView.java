/*
 * A countdown widget in seconds. startCountdown shows the starting value as clock text, starts the
 * icon wobble and text pulse, and schedules a TimerTask that counts down once a second on the
 * Timer's thread. Each tick posts a text update to the view's thread, plus onTick once ten or
 * fewer seconds remain. At zero the task stops the timer, and a second posted runnable clears the
 * animations and calls onFinished with the liveHost flag. The task and stopTimer lock the same
 * view instance, so a restart or reset cleanly replaces or ends a running countdown.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.utils.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 抽奖倒计时View
 */

public class LotteryTimeView extends ConstraintLayout{

    private View timeIcon;
    private TextView valueView;

    // 剩余时间 秒
    private long remainingTime;

    /**
     * The scheduled task. A running task compares itself with this field to know it is still the
     * live countdown, and the finish runnable treats null as "no newer countdown was started".
     */
    private TimerTask timerTask;
    /**
     * Created lazily in startCountdown and cancelled and nulled by stopTimer. A cancelled
     * java.util.Timer cannot schedule again, so each new countdown after a stop gets a fresh one.
     */
    private Timer timer;

    private Animation rotateAnimation;
    private Animation scaleAnimation;


    private LotteryTimeView.OnLotteryTimeListener listener;

    //是否是主播开奖
    private boolean liveHost = false;

    public LotteryTimeView(Context context) {
        super(context);
        initViews(context);
    }

    public LotteryTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LotteryTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * All three constructors call this, so the child views and both animations exist before any
     * countdown can start.
     */
    private void initViews(Context context){
        inflate(context, R.layout.lottery_time_view, this);
        timeIcon = findViewById(R.id.lottery_time_icon);
        valueView = (TextView) findViewById(R.id.lottery_time_value);
        valueView.setTypeface(GlobalFunctions.getTypeface(getContext()));

        // Both animations are built once and reused on every start. The icon swings from -14 to 14
        // degrees and back every 200 ms, and the value scales between 0.8 and 1.08 every 500 ms,
        // each around its own centre, until cleared.
        rotateAnimation = new RotateAnimation(-14f, 14f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        scaleAnimation = new ScaleAnimation(0.8f, 1.08f, 0.8f, 1.08f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
    }

    public void setLiveHost(boolean liveHost) {
        this.liveHost = liveHost;
    }

    /**
     * Duration is in seconds. Any running countdown and its animations are cancelled first, so
     * calling again restarts from the new value. Zero or a negative value skips the timer and
     * calls onFinished at once, on the caller's thread. Example: 3 shows the clock text for 3,
     * then 2, 1 and 0 at 1, 2 and 3 seconds, with onFinished after the 0 update.
     */
    public void startCountdown(long duration){

        stopTimer();
        stopAnimations();

        if(duration > 0){
            remainingTime = duration;
            if(valueView != null) {
                valueView.setText(TimeUtils.formatDurationClock(remainingTime));
            }
            if(timer == null){
                timer = new Timer();
            }
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread. Text and listener updates are posted to the
                    // view's thread.
                    // Only the current task counts down. One replaced by a later start stops here.
                    final long time;
                    // This is the same lock that the synchronized stopTimer takes, so the
                    // current-task check, the decrement and the stop cannot interleave with a
                    // restart.
                    synchronized (LotteryTimeView.this) {
                        if(timerTask != this){
                            return;
                        }
                        remainingTime --;
                        time = remainingTime;
                        // Stopping from inside the task cancels both task and timer, so no tick
                        // follows. It also nulls timerTask, which the finish runnable checks.
                        if(time <= 0){
                            stopTimer();
                        }
                    }
                    // The runnable reads remainingTime when it runs, not the captured time, and
                    // reports onTick only for values of 10 or below.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null && remainingTime <= 10){
                                listener.onTick(remainingTime);
                            }
                            if(valueView != null) {
                                valueView.setText(TimeUtils.formatDurationClock(remainingTime));
                            }
                        }
                    });

                    // The task cancelled itself above. Both runnables are posted from the same thread
                    // and run in order, so the listener gets onTick(0) before onFinished.
                    if(time <= 0){
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // A later start has replaced this countdown.
                                if(timerTask != null){
                                    return;
                                }
                                stopAnimations();
                                if(listener != null){
                                    listener.onFinished(liveHost);
                                }
                            }
                        });
                    }
                }
            };
            // The first tick comes one second after the start, then one every second.
            timer.schedule(timerTask, 1000, 1000);
            startAnimations();
        }else if(listener != null){
            listener.onFinished(liveHost);
        }
    }

    /**
     * Cancelling the Timer as well as the task ends its background thread. Both fields are
     * null-checked, so further calls do nothing.
     */
    public synchronized void stopTimer(){
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Unlike a countdown that reaches zero, this reports nothing to the listener.
     */
    public void reset(){
        stopTimer();
        stopAnimations();
    }

    private void startAnimations(){
        if(timeIcon != null){
            timeIcon.clearAnimation();
            timeIcon.startAnimation(rotateAnimation);
        }
        if(valueView != null){
            valueView.clearAnimation();
            valueView.startAnimation(scaleAnimation);
        }
    }

    private void stopAnimations(){
        if(timeIcon != null){
            timeIcon.clearAnimation();
        }
        if(valueView != null){
            valueView.clearAnimation();
        }
    }

    public void setOnLotteryTimeListener(LotteryTimeView.OnLotteryTimeListener listener){
        this.listener = listener;
    }

    /**
     * Seconds left as of the last tick. The value stays as it was after a stop or reset.
     */
    public long getRemainingTime() {
        return remainingTime;
    }

    /**
     * onTick receives the seconds left, but only once ten or fewer remain. onFinished receives the
     * flag set by setLiveHost.
     */
    public interface OnLotteryTimeListener {
        void onTick(long timeRemaining);
        void onFinished(boolean mLiveHost);
    }
}
