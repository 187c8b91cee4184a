/*
 * Runs the floating label animations for experience and level gains. Each run builds an
 * AnimatorSet that plays an enter ValueAnimator and an exit ValueAnimator together, with the exit
 * delayed until the enter ends and a hold time passes. Both report a pixel distance and an alpha
 * to an UpdateViewCallBack, and the set's start, end and cancel are passed on to that callback.
 * init must run before doExpAnim or doLevelAnim, because the distances stay 0 until then.
 */
package com.bralefen.yuewan.gift.level;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;

public class LevelAnimation {
    /**
     * Pixel distances, filled by init from dp values.
     */
    int expEnterDistance;
    int expExitDistance;
    int levelEnterDistance;
    int levelExitDistance;
    /**
     * The latest set started for each kind; the isIn methods check these.
     */
    AnimatorSet expAnimationSet;
    AnimatorSet levelAnimationSet;

    /**
     * Timeline in ms: exp enters over 0-300, holds, and exits over 800-1100; level enters over
     * 0-600 and exits over 1600-2200.
     */
    static final int EXP_ENTER_DURATION = 300;
    static final int EXP_DELAY_DURATION = 500;
    static final int EXP_EXIT_DURATION = 300;

    static final int LEVEL_ENTER_DURATION = 600;
    static final int LEVEL_DELAY_DURATION = 1000;
    static final int LEVEL_EXIT_DURATION = 600;

    public void init() {
        expEnterDistance = DensityUtil.dip2px(30);
        expExitDistance = DensityUtil.dip2px(35);
        levelEnterDistance = DensityUtil.dip2px(30);
        levelExitDistance = DensityUtil.dip2px(35);
    }

    public boolean isInExpAnimation() {
        return expAnimationSet != null && expAnimationSet.isRunning();
    }

    public boolean isInLevelAnimation() {
        return levelAnimationSet != null && levelAnimationSet.isRunning();
    }

    public void clearAnimation() {
        // Only running sets are cancelled; a set that has already finished keeps its reference.
        if (expAnimationSet != null && expAnimationSet.isRunning()) {
            expAnimationSet.cancel();
            expAnimationSet = null;
        }

        if (levelAnimationSet != null && levelAnimationSet.isRunning()) {
            AnimatorSet runningSet = levelAnimationSet;
            // The field is nulled before cancel, so isInLevelAnimation is already false while the
            // cancel callbacks run, and a queued level animation in LevelUpgradeView can start
            // from them.
            levelAnimationSet = null;
            runningSet.cancel();
        }
    }

    public void doExpAnim(UpdateViewCallBack callBack) {
        Animator enterAnim = buildEnterAnimator(expEnterDistance, EXP_ENTER_DURATION, callBack);
        Animator exitAnim = buildExitAnimator(expExitDistance, EXP_ENTER_DURATION + EXP_DELAY_DURATION, EXP_EXIT_DURATION, callBack);
        // A new set replaces the field without cancelling an earlier one, so exp animations can
        // overlap, each with its own callback and view.
        expAnimationSet = new AnimatorSet();
        excuteAnimationSet(expAnimationSet, enterAnim, exitAnim, callBack);
    }

    public void doLevelAnim(UpdateViewCallBack callBack) {
        Animator enterAnim = buildEnterAnimator(levelEnterDistance, LEVEL_ENTER_DURATION, callBack);
        Animator exitAnim = buildExitAnimator(levelExitDistance, LEVEL_ENTER_DURATION + LEVEL_DELAY_DURATION, LEVEL_EXIT_DURATION, callBack);
        // Callers check isInLevelAnimation before calling this; LevelUpgradeView queues requests
        // while a level set runs.
        levelAnimationSet = new AnimatorSet();
        excuteAnimationSet(levelAnimationSet, enterAnim, exitAnim, callBack);
    }

    void excuteAnimationSet(AnimatorSet set, Animator enterAnim, Animator exitAnim, UpdateViewCallBack callBack) {
        set.addListener(new LevelAnimationListener(callBack) {
            @Override
            public void onAnimationStart(Animator animation) {
                if (getCallBack() != null) {
                    getCallBack().onAnimationStart();
                }
                LivingLog.e(LevelUpgradeView.TAG, "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getCallBack() != null) {
                    getCallBack().onAnimationEnd();
                }
                LivingLog.e(LevelUpgradeView.TAG, "onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (getCallBack() != null) {
                    // AnimatorSet.cancel also fires onAnimationEnd, so the callback's
                    // onAnimationEnd may run twice after a cancel.
                    getCallBack().onAnimationEnd();
                }
                LivingLog.e(LevelUpgradeView.TAG, "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Played together, but the exit's start delay makes the two run one after the other; the
        // set ends when the exit ends.
        set.playTogether(enterAnim, exitAnim);
        set.start();
    }

    Animator buildEnterAnimator(int distance, int duration, UpdateViewCallBack callBack) {
        // Runs from 0 to distance pixels over the given duration.
        ValueAnimator animator = ValueAnimator.ofFloat(0, distance);
        animator.setDuration(duration);
        animator.addUpdateListener(new LevelAnimationUpdateListener(callBack, distance) {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float alpha = 1F;
                // An offset of 0, as before init, leaves alpha at 1 and avoids dividing by zero.
                if (getOffset() > 0) {
                    // Fade in: with distance 90 and value 45, alpha is 0.5.
                    alpha = value / getOffset();
                }
                if (getCallBack() != null) {
                    getCallBack().onViewLocationOnEnter(value, alpha);
                }
            }
        });
        return animator;
    }

    Animator buildExitAnimator(int distance, int startDelay, int duration, UpdateViewCallBack callBack) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, distance);
        // The delay equals the enter duration plus the hold, for example 300 + 500 = 800 ms for
        // exp.
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        animator.addUpdateListener(new LevelAnimationUpdateListener(callBack, distance) {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float alpha = 1F;
                if (getOffset() > 0) {
                    // Fade out: value 45 of 90 gives 0.5, and the full distance gives 0.
                    alpha = 1F - value / getOffset();
                }
                if (getCallBack() != null) {
                    getCallBack().onViewLocationOnExit(value, alpha);
                }
            }
        });
        return animator;
    }

    /**
     * Abstract base so each anonymous listener carries the callback for its run.
     */
    public abstract class LevelAnimationListener implements Animator.AnimatorListener {
        UpdateViewCallBack callBack;

        public LevelAnimationListener(UpdateViewCallBack callBack) {
            this.callBack = callBack;
        }

        public UpdateViewCallBack getCallBack() {
            return callBack;
        }
    }

    /**
     * Also carries the animated distance as offset, which the update code uses to turn a value
     * into an alpha.
     */
    public abstract class LevelAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        UpdateViewCallBack callBack;
        private int offset;

        public LevelAnimationUpdateListener(UpdateViewCallBack callBack, int offset) {
            this.callBack = callBack;
            this.offset = offset;
        }

        public UpdateViewCallBack getCallBack() {
            return callBack;
        }

        public int getOffset() {
            return offset;
        }
    }

}
