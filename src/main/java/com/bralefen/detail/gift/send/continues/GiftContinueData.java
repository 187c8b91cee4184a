/*
 * Holds the state of one gift combo: its display text, group key, grid position, bounds, current
 * combo number and repeat count. It also holds the view, handler, runnable and animators that
 * drive the combo. The constructor loads the scale animation through the application instance, so
 * BaseApplication must already be available. addCombo and reset move the counters and the active
 * flag, while release cancels running animators and unbinds the handler.
 */
package com.bralefen.detail.gift.send.continues;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.send.GiftSendAnimationData;

/**
 * 每个连送数据对象
 */
public class GiftContinueData {

    public int column = 1;
    public int row = 1;
    public String nameText = "";
    public String groupKey = "";
    public int comboNumber = 0;
    public int repeatCount = 1;

    public View view;
    public Handler handler;
    public Runnable runnable;
    public ObjectAnimator objectAnimator;
    public AnimatorSet animatorSet;
    public Animation inAnimation;
    public Animation outAnimation;
    public Animation scaleAnimation;

    public GiftSendAnimationData sendAnimationData;
    public Rect rect;
    public boolean active;

    public GiftContinueData(String name, int col, int row, Rect rect, int number) {
        this.comboNumber = number;
        this.nameText = name;
        this.column = col;
        this.row = row;
        this.rect = rect;
        this.active = true;

        scaleAnimation = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.gift_send_continue_scale_anim);
        scaleAnimation.setInterpolator(new LinearInterpolator());
    }

    public boolean isSetRunning() {
        return animatorSet != null && animatorSet.isRunning();
    }

    /**
     * Counts as bound only when both a handler and a view are present; release uses this to decide
     * whether to remove the pending runnable.
     */
    public boolean isHandlerBound() {
        return handler != null && view != null;
    }

    public boolean isObjectAnimatorRunning() {
        return objectAnimator != null && objectAnimator.isRunning();
    }

    public boolean isSameRect(Rect rect) {
        // Compares all four edges by value, so a different Rect object with identical coordinates
        // matches. The argument must not be null.
        return this.rect.top == rect.top && this.rect.left == rect.left && this.rect.bottom == rect.bottom && this.rect.right == rect.right;
    }

    public void reset() {
        comboNumber = 0;
        // After reset repeatCount is 0, not the initial 1, so the next addCombo brings it to 1.
        repeatCount = 0;
        active = false;
    }

    public void addCombo(int number) {
        // The number replaces the count rather than adding to it; for example, comboNumber 3
        // followed by addCombo(5) gives 5, not 8.
        this.comboNumber = number;
        this.repeatCount++;
        this.active = true;
    }

    public void release() {
        if (isSetRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
        if (isObjectAnimatorRunning()) {
            objectAnimator.cancel();
            objectAnimator = null;
        }
        // Pending posts of this entry's runnable are removed before the handler and view
        // references are cleared.
        if (isHandlerBound()) {
            handler.removeCallbacks(runnable);
            handler = null;
            view = null;
        }
    }
}
