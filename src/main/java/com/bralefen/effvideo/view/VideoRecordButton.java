/*
 * Drives a circular record button that starts and stops recording by tap or by press-and-hold,
 * asking an OnEventListener whether each start or stop may happen. A tap toggles the recording
 * flag and plays grow or shrink animations on the large and small circles. A long press starts
 * recording and turns on touch tracking: a release or a lost gesture ends the recording, and a
 * release above the top edge ends it as a cancel. Clicks are blocked while the large-circle
 * animations run and restored when they end. The listener must be set first, because the paths
 * that consult it have no null check.
 */
package com.bralefen.effvideo.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.localvideosdk.R;
import com.bralefen.utils.LivingLog;

public class VideoRecordButton extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private static final String TAG = "VideoRecordButton";
    // 大圆背景
    private View largeBackground;
    // 小圆背景
    private View smallBackground;
    // 录制横向进度圆环
    private CircleProgress progressView;
    private OnEventListener listener;
    /**
     * True from an accepted start until the button is reset; onClick and onLongClick branch on it.
     */
    private boolean recording = false;
    /**
     * Set by setRecordEnabled and by setScaleX. While false, a tap only reports
     * onRecordChanged(false) and a long press is ignored.
     */
    private boolean enabled = false;
    private AnimatorSet largeGrowAnim;
    private AnimatorSet largeShrinkAnim;
    private AnimatorSet smallShrinkAnim;
    private AnimatorSet smallGrowAnim;
    /**
     * Set only after a long press has started recording. onTouch ignores events until then, and
     * release, gesture cancel and resetState clear it.
     */
    private boolean longPressed = false;
    /**
     * Milliseconds after a long-press start before the cancel tip is shown; 5000 by default.
     */
    private int minRecordTime = 5 * 1000;
    /**
     * Posted when a long press starts and removed on release, gesture cancel or resetState, so the
     * tip appears only if the finger is still down after minRecordTime.
     */
    private Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            listener.showTip(R.string.tip_cancel_record);
        }
    };
    /**
     * Last result of isInCancelArea during a long press, so the large circle's colour changes only
     * when that result flips.
     */
    private boolean inCancelArea = false;

    public VideoRecordButton(Context context) {
        super(context);
        initView(context);
    }

    public VideoRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoRecordButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.local_video_record_button, this);
        largeBackground = findViewById(R.id.record_button_large_bk);
        smallBackground = findViewById(R.id.record_button_small_bk);
        progressView = (CircleProgress) findViewById(R.id.record_progress);
        progressView.setProgressArcStyle(Paint.Style.STROKE);
        // 构建开始录制动画
        ObjectAnimator large_scale_x = ObjectAnimator.ofFloat(largeBackground, "scaleX", 1.0f, 1.7f);
        ObjectAnimator large_scale_y = ObjectAnimator.ofFloat(largeBackground, "scaleY", 1.0f, 1.7f);
        largeGrowAnim = new AnimatorSet();
        largeGrowAnim.play(large_scale_x).with(large_scale_y);
        largeGrowAnim.setDuration(200);
        largeGrowAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // 构建结束录制动画
        ObjectAnimator large_scale_x_1 = ObjectAnimator.ofFloat(largeBackground, "scaleX", 1.7f, 1.0f);
        ObjectAnimator large_scale_y_1 = ObjectAnimator.ofFloat(largeBackground, "scaleY", 1.7f, 1.0f);
        largeShrinkAnim = new AnimatorSet();
        largeShrinkAnim.play(large_scale_x_1).with(large_scale_y_1);
        largeShrinkAnim.setDuration(200);
        largeShrinkAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // 构建开始录制动画
        ObjectAnimator small_scale_x = ObjectAnimator.ofFloat(smallBackground, "scaleX", 1.0f, 0.8f);
        ObjectAnimator small_scale_y = ObjectAnimator.ofFloat(smallBackground, "scaleY", 1.0f, 0.8f);
        smallShrinkAnim = new AnimatorSet();
        smallShrinkAnim.play(small_scale_x).with(small_scale_y);
        smallShrinkAnim.setDuration(200);

        // 构建结束录制动画
        ObjectAnimator small_scale_x_1 = ObjectAnimator.ofFloat(smallBackground, "scaleX", 0.8f, 1.0f);
        ObjectAnimator small_scale_y_1 = ObjectAnimator.ofFloat(smallBackground, "scaleY", 0.8f, 1.0f);
        smallGrowAnim = new AnimatorSet();
        smallGrowAnim.play(small_scale_x_1).with(small_scale_y_1);
        smallGrowAnim.setDuration(200);

        setOnClickListener(this);
        setOnLongClickListener(this);
        setOnTouchListener(this);
    }

    /**
     * Only forwards the default-item event, so setOnEventListener must have been called.
     */
    public void setDefaultItem() {
        listener.onRecordChanged(true);
    }

    public void setMinRecordTime(int minRecordTime) {
        this.minRecordTime = minRecordTime;
    }

    /**
     * A stop is requested with cancel false and click true, and a start with both false; if the
     * listener refuses, nothing changes. Once accepted, the flag flips, clicks stay blocked until
     * the large-circle animation ends, and the progress ring goes back to zero.
     */
    @Override
    public void onClick(View view) {
        if (!enabled) {
            listener.onRecordChanged(false);
            return;
        }
        if (recording) {
            if (!listener.canStopRecord(false, true))
                return;
        } else {
            if (!listener.canStartRecord(false, false))
                return;
        }
        recording = !recording;
        setClickable(false);
        progressView.setProgress(0f);
        if (recording) {
            largeGrowAnim.start();
            smallShrinkAnim.start();
        } else {
            largeShrinkAnim.start();
            smallGrowAnim.start();
        }
    }

    public void finishRecord(boolean cancel) {
        handleRecordEnd(cancel, false);
    }

    /**
     * The colour is set before the veto check, so the large circle turns NORMAL_COLOR even when
     * the listener refuses the stop and the button is not reset.
     */
    public void handleRecordEnd(boolean cancel, boolean longPress) {

        // cancel is true when a gesture is lost or released above the top edge, and longPress is
        // true for a normal release; finishRecord always passes longPress false.
        boolean resetButton = listener.canStopRecord(cancel, longPress);
        GradientDrawable bk = (GradientDrawable) largeBackground.getBackground();
        bk.setColor(NORMAL_COLOR);
        if (!resetButton)
            return;
        resetState();
    }

    /**
     * Returns the button to idle without asking the listener. It drops the pending tip, clears
     * every gesture flag and blocks clicks until largeShrinkAnim ends about 200 ms later.
     */
    public void resetState() {
        removeCallbacks(cancelRunnable);
        recording = false;
        setClickable(false);
        longPressed = false;
        inCancelArea = false;
        largeShrinkAnim.start();
        smallGrowAnim.start();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public void setRecordEnabled(boolean bEnable) {
        enabled = bEnable;
        updateBackground();
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        LivingLog.e(TAG, "setScaleX " + this + " = " + scaleX);

        // Any scale above 1.0 enables recording and anything else disables it. The circle
        // animations target child views, so they do not pass through here.
        setRecordEnabled(scaleX > 1.0);
    }

    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    ValueAnimator progressAnimator;

    /**
     * With anim, the ring moves from its current value to progress over 200 ms; without it, the
     * ring jumps there at once. Each animated call starts a new animator and stores it in
     * progressAnimator.
     */
    public void setProgress(float progress, boolean anim) {
        if (anim) {
            progressAnimator = ValueAnimator.ofFloat(progressView.getProgress(), progress);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressView.setProgress((Float) animation.getAnimatedValue());
                }
            });
            progressAnimator.setDuration(200);
            progressAnimator.start();
        } else {
            progressView.setProgress(progress);
        }
    }

    /**
     * With canStart, the listener is first told of a cancelled stop and its answer is ignored. The
     * ring then runs back to zero, and a cancelled start is reported when the run ends. Without
     * canStart, only the ring animation runs. Clicks stay blocked until the animator ends or is
     * cancelled.
     */
    public void cancelRecord(final boolean canStart) {
        setClickable(false);
        if (canStart) {
            listener.canStopRecord(true, false);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(progressView.getProgress(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressView.setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setClickable(true);
                if (canStart) {
                    listener.canStartRecord(true, false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Unlike the end path, this reports canStartRecord whether or not canStart was
                // set.
                setClickable(true);
                listener.canStartRecord(true, false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 按钮背景改变
     */
    private void updateBackground() {
        if (enabled)
            smallBackground.setBackgroundResource(ENABLED_BG_RES);
        else
            smallBackground.setBackgroundResource(DISABLED_BG_RES);
    }

    @Override
    public boolean onLongClick(View view) {
        LivingLog.e(TAG, "onLongClick");
        if (!enabled) {
            return false;
        }
        if (recording) {
            return false;
        }
        // startRecording returns true when the listener refuses the start.
        if (startRecording(true)) {
            return false;
        }
        longPressed = true;
        // Schedules the cancel tip; release or gesture cancel removes it before it fires.
        postDelayed(cancelRunnable, minRecordTime);
        return true;
    }

    /**
     * Same start sequence as onClick, but clicks are not blocked here. Returns true on refusal and
     * false once recording has started.
     */
    private boolean startRecording(boolean longPress) {
        // 如果正在录制或者正在停止录制, 点击无效
        if (!listener.canStartRecord(false, longPress)) {
            return true;
        }
        recording = true;
        progressView.setProgress(0f);
        largeGrowAnim.start();
        smallShrinkAnim.start();
        return false;
    }

    /**
     * Y threshold in pixels, measured from the view's top edge; a touch at y = -10 is more than 3
     * px above the edge.
     */
    private static final int CANCEL_OFFSET = -3;
    private static final int PRESSED_COLOR = 0x33000000;
    private static final int NORMAL_COLOR = 0x12FF0000;
    private static final int ANIM_DURATION = 200;

    /**
     * True when the touch lies below the threshold line: y = 40 gives true and y = -10 gives
     * false.
     */
    private boolean isInCancelArea(MotionEvent event) {
        return event.getY() > CANCEL_OFFSET;
    }

    private static final int ENABLED_BG_RES = R.drawable.record_btn_image_white;
    private static final int DISABLED_BG_RES = R.drawable.record_btn_image_white;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only a long-press recording is tracked here. The method always returns false, so the
        // click and long-click detectors still receive every event.
        if (!longPressed) {
            return false;
        }
        LivingLog.e(TAG, "onTouch  " + motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // The colour is set only when the area result changes, not on every move event.
                boolean cancel = isInCancelArea(motionEvent);
                if (inCancelArea == cancel)
                    break;
                inCancelArea = cancel;
                GradientDrawable bk = (GradientDrawable) largeBackground.getBackground();
                if (cancel) {
                    bk.setColor(PRESSED_COLOR);
                } else {
                    bk.setColor(NORMAL_COLOR);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(cancelRunnable);
                if (!longPressed)
                    break;
                longPressed = false;
                // A release more than 3 px above the top edge, such as y = -10, ends as a cancel;
                // any other release, such as y = 20, ends as a long-press stop.
                if (motionEvent.getY() < CANCEL_OFFSET) {
                    handleRecordEnd(true, false);
                } else {
                    handleRecordEnd(false, true);
                }
                break;
            // The gesture was taken away, so the recording ends as cancelled.
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(cancelRunnable);
                longPressed = false;
                handleRecordEnd(true, false);
                break;
        }
        return false;
    }

    /**
     * The two can* methods decide whether the button may start or stop and must return true for
     * the state to change. showTip receives a string resource id.
     */
    public interface OnEventListener {
        void onRecordChanged(boolean defaultItem);

        boolean canStartRecord(boolean cancel, boolean longPress);

        boolean canStopRecord(boolean cancel, boolean click);

        void showTip(int resId);
    }
}
