/*
 * Shows a three-second start countdown over the live screen and tells the host activity when
 * counting starts and when it ends. onResume decides whether to count or to fire the end callback
 * at once. prepareCountdown builds the timer task through startTimer, then starts it either
 * directly or after a 500 ms delay, depending on stored share preferences. A java.util.Timer ticks
 * once a second, and each tick is posted to the handler, which swaps the digit image. On the last
 * tick it plays a scale-and-fade animation whose end cancels the timer, notifies the activity and
 * calls the end callback. The countStarted, canStart and disabled flags decide what a later resume
 * does.
 */
package com.bralefen.live;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.live.hard.HardLiveActivity;
import com.bralefen.manager.PreferenceManager;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownFragNew extends Fragment {

    private View rootView;
    private TextView descView;
    private ImageView bgView;//只切换背景图就行了
    private String[] descArray = null;
    private String currentDesc;
    private boolean hasResumed;//标识出现在前台
    private boolean countStarted;//计时是否开始
    /**
     * When true, onResume skips counting and fires the end callback.
     */
    private boolean disabled;
    private boolean canStart = true;//可用状态
    /**
     * Set by prepareCountdown; true means the countdown starts without the 500 ms delay.
     */
    private boolean skipDelay;
    private Context appContext;
    private OnCountdownEndCallback endCallback;

    public static final String KEY_SHARE_STATUS = "share_status";
    public static final String KEY_PREPARE_DEFAULT_SHARE = "prepare_default_share";
    public static final String VALUE_EMPTY_SHARE = "empty";

    public void setEndCallback(OnCountdownEndCallback callback) {
        this.endCallback = callback;
    }

    Timer timer;
    TimerTask timerTask;
    /**
     * Seconds left. startTimer resets it to 3, and each timer tick lowers it by one on the
     * handler's thread.
     */
    int count = 3;
    /**
     * Bound to the looper of the thread that creates the fragment. Ticks, delayed image swaps and
     * delayRunnable all run through it.
     */
    Handler handler = new Handler();

    /**
     * Delayed start posted by prepareCountdown. It does what beginCountdown does except removing
     * itself; beginCountdown and cancelCountdown remove it if it is still pending.
     */
    private Runnable delayRunnable = new Runnable() {

        @Override
        public void run() {
            countStarted = true;
            notifyCountdownStart();
            try {
                // The first tick comes 1000 ms after scheduling, then one every 1000 ms.
                // Timer.schedule throws IllegalStateException if the task or timer was already
                // scheduled or cancelled, and that is caught here.
                timer.schedule(timerTask, 1000, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Creates the timer if needed and builds a new timer task. While a task already exists it does
     * nothing more, so repeated prepareCountdown calls keep the first task.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask != null) {
            return;
        }
        // A previous run left count below 3 and the image enlarged and faded by fillAfter, so both
        // are reset before reuse.
        if (count != 3) {
            count = 3;
            bgView.clearAnimation();
            bgView.setImageResource(R.drawable.live_countdown_3);
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so each tick is posted to the handler before
                // it touches any view.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        count--;

                        // Trace from count 3: the first tick gives 2 and shows image 2 after 500
                        // ms. The second gives 1 and shows image 1 after 1000 ms. The third gives
                        // 0 and plays the end animation.
                        if (count == 2 && bgView != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bgView.setImageResource(R.drawable.live_countdown_2);
                                }
                            }, 500);
                        } else if (count == 1 && bgView != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bgView.setImageResource(R.drawable.live_countdown_1);
                                }
                            }, 1000);
                        } else {
                            playScaleFadeAnimation(bgView, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    descView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Timer and task are cleared before notifying. countStarted
                                    // stays true, so a later onResume goes straight to the end
                                    // callback.
                                    if (timerTask != null) {
                                        timerTask.cancel();
                                        timerTask = null;
                                    }
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }

                                    notifyLiveStarted();

                                    if (endCallback != null) {
                                        endCallback.onCountdownEnd();
                                    }

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    }
                });
            }
        };
    }

    /**
     * Called at countdown end. LiveActivity gets pauseLiveFragment and HardLiveActivity gets
     * suspendPreview; any other host, or no host, gets nothing.
     */
    private void notifyLiveStarted() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof LiveActivity) {
            ((LiveActivity) getActivity()).pauseLiveFragment();
        } else if (getActivity() instanceof HardLiveActivity) {
            ((HardLiveActivity) getActivity()).suspendPreview();
        }
    }

    /**
     * Called when counting begins. LiveActivity gets resumeLiveFragment and HardLiveActivity gets
     * resumePreview.
     */
    private void notifyCountdownStart() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof LiveActivity) {
            ((LiveActivity) getActivity()).resumeLiveFragment();
        } else if (getActivity() instanceof HardLiveActivity) {
            ((HardLiveActivity) getActivity()).resumePreview();
        }
    }

    /**
     * False makes the next onResume skip counting and call the end callback instead.
     */
    public void setCanStart(boolean canStart) {
        this.canStart = canStart;
    }


    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.living_frag_countdown_new, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        descView = (TextView) view.findViewById(R.id.num_desc);
        bgView = (ImageView) view.findViewById(R.id.num_bg);
        // Picks a random line from the string array. nextInt(length) gives an index from 0 to
        // length - 1.
        descArray = getResources().getStringArray(R.array.live_desc_array);
        if (descArray != null) {
            currentDesc = descArray[new Random().nextInt(descArray.length)];
        }
        descView.setText(currentDesc);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stops the timer and any pending delayed start, so no tick touches the views after they are
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        cancelCountdown();
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CountdownFragNew", "getActivity()=" + getActivity());
        appContext = getActivity().getApplicationContext();
        // A countdown still running is left alone; its end animation calls the end callback.
        // If the countdown already ended, is blocked, or is disabled, resuming goes straight to
        // the end callback instead of counting again.
        if (countStarted && timerTask != null) {
            Log.d("CountdownFragNew", "countdown still running");
        } else if (countStarted || !canStart || disabled) {
            if (endCallback != null) {
                endCallback.onCountdownEnd();
            }
        } else {
            prepareCountdown(false);
            // Set only after the first prepareCountdown, so that first call still sees false and
            // may use the 500 ms delay.
            if (!hasResumed) {
                hasResumed = true;
            }
        }

    }

    /**
     * hideDesc hides the description at once rather than at the start of the end animation.
     * onViewCreated must have run first, since this method and startTimer use the views.
     */
    public void prepareCountdown(boolean hideDesc) {
        startTimer();
        if (hideDesc) {
            descView.setVisibility(View.GONE);
        }
        // -1 is the fallback passed in for when no share status is stored.
        int shareStatus = PreferenceManager.getInt(KEY_SHARE_STATUS, -1);
        String defaultShare = PreferenceManager.getString(KEY_PREPARE_DEFAULT_SHARE);
        // An empty default share, the stored value VALUE_EMPTY_SHARE, or share status 1 each skip
        // the delay. Any other default share keeps the delay for now.
        if (!TextUtils.isEmpty(defaultShare)) {
            if (defaultShare.equals(VALUE_EMPTY_SHARE)) {
                skipDelay = true;
            } else if (shareStatus == 1) {
                skipDelay = true;
            } else {
                skipDelay = false;
            }
        } else {
            skipDelay = true;
        }

        // Even without skipDelay, the delay is skipped after a first resume, for a "weibo" default
        // share, or for any stored status other than -1. For example, another non-empty default
        // share with status -1 on the first resume waits 500 ms.
        if (skipDelay) {
            beginCountdown();
        } else {
            if (hasResumed) {
                beginCountdown();
            } else {
                if ("weibo".equals(defaultShare)) {
                    beginCountdown();
                } else if (shareStatus != -1) {
                    beginCountdown();
                } else {
                    Log.d("CountdownFragNew", "ClickDelay 500");
                    handler.postDelayed(delayRunnable, 500);
                }
            }
        }
    }

    /**
     * Starts counting now. Removing delayRunnable first stops a pending delayed start from
     * scheduling the same task a second time.
     */
    private void beginCountdown() {
        countStarted = true;
        handler.removeCallbacks(delayRunnable);
        notifyCountdownStart();
        try {
            timer.schedule(timerTask, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clears the timer and task so the next startTimer builds new ones, since a cancelled Timer
     * cannot take new tasks. countStarted is left unchanged.
     */
    public void cancelCountdown() {
        handler.removeCallbacks(delayRunnable);
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Scales the view from 1x to 2x around its center on an accelerating curve while fading alpha
     * from 1 to 0. Both run over the 600 ms set on the AnimationSet. fillAfter keeps the view
     * enlarged and transparent afterwards.
     */
    private void playScaleFadeAnimation(View target, Animation.AnimationListener listener) {

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setFillAfter(true);

        AnimationSet tipSet = new AnimationSet(false);
        tipSet.addAnimation(scaleAnimation);
        tipSet.setFillAfter(true);
        tipSet.setDuration(600);
        tipSet.addAnimation(alphaAnimation);
        tipSet.setAnimationListener(listener);
        target.startAnimation(tipSet);
    }

    /**
     * Called when the countdown finishes, or when onResume skips counting.
     */
    public interface OnCountdownEndCallback {
        void onCountdownEnd();
    }
}
