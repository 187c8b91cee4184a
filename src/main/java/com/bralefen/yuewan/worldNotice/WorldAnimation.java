/*
 * Produces horizontal offsets for a notice that slides in from the right edge, overshoots, settles
 * at 0, waits and then slides out to the left. doAnim runs an entry and an exit ValueAnimator
 * together in one AnimatorSet, holding the exit back with a start delay. Every value and stage
 * change goes through the single UpdateViewCallBack. The set's start, end and cancel events keep
 * isInAnimation current. init must run before doAnim, because both animators read screenWidth.
 */
package com.bralefen.yuewan.worldNotice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

public class WorldAnimation {
    /**
     * A full run reports onAnimationStart, then entry values through onViewLocation,
     * onEnterAnimationEnd, onExitAnimationStart, exit values and finally onAnimationEnd. A cancel
     * reports onAnimationCancel, and the set then also reports its end.
     */
    interface UpdateViewCallBack {
        void onViewLocation(float location);
        void onAnimationEnd();
        void onAnimationCancel();
        void onAnimationStart();
        void onEnterAnimationEnd();
        void onExitAnimationStart();
    }

    private int screenWidth;
    private static final int TEXT_SCROLL_DELAY = 3000;
    private static final int ENTER_DURATION = 350;
    private static final int EXIT_DURATION = 300;
    /**
     * Milliseconds from the start of the set to the start of the exit; doAnim replaces this
     * default with the entry time plus the notice's own delay.
     */
    private int exitStartDelay = ENTER_DURATION + TEXT_SCROLL_DELAY;
    private AnimatorSet animatoSet;
    private UpdateViewCallBack callBack;
    private boolean isInAnimation;
    private long startAnimationTime;

    public void init() {
        screenWidth = DisplayUtils.getScreenWidth();
    }

    public boolean isInAnimation() {
        return isInAnimation;
    }

    /**
     * Cancels only while a run is in progress. Cancelling the set reports onAnimationCancel and
     * then onAnimationEnd, and both clear isInAnimation.
     */
    public void clearAnimation() {
        if (isInAnimation && animatoSet != null) {
            animatoSet.cancel();
            animatoSet = null;
        }
    }
    public void doAnim(WorldNoticeBean worldNoticeBean) {
        // Must be set before buildExitAnimator reads it. With a delayDuration of 3000, the exit
        // starts at 350 + 3000 = 3350 ms and the run ends at 3650 ms.
        exitStartDelay = ENTER_DURATION + worldNoticeBean.delayDuration;
        Animator enterAnimator = buildEnterAnimator();
        Animator exitAnimator = buildExitAnimator();
        animatoSet = new AnimatorSet();
        animatoSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isInAnimation = true;
                startAnimationTime = System.currentTimeMillis();
                if (callBack != null) {
                    callBack.onAnimationStart();
                }
                LivingLog.e(WorldNoticeManager.TAG, "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isInAnimation = false;
                if (callBack != null) {
                    callBack.onAnimationEnd();
                }
                LivingLog.e(WorldNoticeManager.TAG, "onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isInAnimation = false;
                if (callBack != null) {
                    callBack.onAnimationCancel();
                }
                LivingLog.e(WorldNoticeManager.TAG, "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isInAnimation = true;
            }
        });
        // Because both animators are played together, the exit's start delay counts from the start
        // of the set, not from the end of the entry.
        animatoSet.playTogether(enterAnimator, exitAnimator);
        animatoSet.start();
    }

    /**
     * Becomes true once a run has lasted more than one second, well past the 350 ms entry.
     */
    public boolean isInLastAnimation() {
        if(isInAnimation && animatoSet != null) {
            long currentTime = System.currentTimeMillis();
            return currentTime - startAnimationTime > 1000;
        }
        return false;
    }

    private Animator buildEnterAnimator() {
        int halfOffset = DensityUtil.dpToPx(30f);
        // Keyframes in pixels: from the screen width to 30dp left of 0, back to half that on the
        // right, then 0. halfOffset / 2 is integer division, so with halfOffset at 90 the path is
        // screenWidth, -90, 45, 0.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(screenWidth, -halfOffset, halfOffset / 2, 0f);
        valueAnimator.setDuration(ENTER_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                if (callBack != null) {
                    callBack.onViewLocation(x);
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callBack != null) {
                    callBack.onEnterAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return valueAnimator;
    }

    private Animator buildExitAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, -screenWidth);
        valueAnimator.setStartDelay(exitStartDelay);
        valueAnimator.setDuration(EXIT_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                if (callBack != null) {
                    callBack.onViewLocation(x);
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callBack != null) {
                    callBack.onExitAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return valueAnimator;
    }

    void setCallBack(UpdateViewCallBack callBack) {
        this.callBack = callBack;
    }
}
