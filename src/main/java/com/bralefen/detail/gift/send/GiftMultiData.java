/*
 * State for a gift sent to several targets at once: one shared view and animator, plus a
 * GiftAnimData per recipient in animDataList. Counter updates and cancellation fan out from here
 * to every child. updateLayout computes the scale range that GiftAnimation.playMultiGift animates
 * through.
 */
package com.bralefen.detail.gift.send;

import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.bralefen.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftMultiData{

    public View view;
    public View targetView;
    public GiftAnimBuildData buildData;

    public List<GiftAnimData> animDataList = new ArrayList<>();

    public GiftMuitiRunnable runnable;

    /**
     * Unlike GiftAnimData, the box is the asset's natural size. With buildData.width 240, and
     * dip2px(80) at 240 and dip2px(110) at 330, scaleX is 1 and endScaleX is 1.375.
     */
    public void updateLayout() {
        width = buildData.width;
        height = buildData.height;
        startX = startRect.left + (startRect.width() - width) / 2;
        startY = startRect.top + (startRect.height() - height) / 2;
        if (targetRect != null) {
            targetX = targetRect.left + (targetRect.width() - width) / 2;
            targetY = targetRect.top + (targetRect.height() - height) / 2;
            offsetY = -DensityUtil.dip2px(70);
        }
        scaleX = DensityUtil.dip2px(80) / (float) buildData.width;
        scaleY = DensityUtil.dip2px(80) / (float) buildData.height;
        endScaleX = DensityUtil.dip2px(110) / (float) buildData.width;
        endScaleY = DensityUtil.dip2px(110) / (float) buildData.height;
    }

    /**
     * state takes the stage and count accumulates the steps. Each child gets the same pair through
     * setCount, which also refreshes its multiplier views.
     */
    public void addCount(int addStage, int addStep) {
        state = addStage;
        count += addStep;
        for (GiftAnimData data : animDataList) {
            data.setCount(state, count);
        }
        buildData.stage = state;
        buildData.step = count;
    }

    /**
     * Decided by the first child alone; an empty list means not repeating.
     */
    public boolean isRepeating() {
        return animDataList.size() > 0 && animDataList.get(0).isComboState();
    }

    public List<GiftAnimData> getAnimDataList() {
        return animDataList;
    }

    public boolean hasTarget() {
        return targetRect != null;
    }

    public Handler handler;

    public AnimatorSet animatorSet;

    public int count;
    public int state;

    public Rect startRect;
    public Rect targetRect;

    public int startX;
    public int startY;
    public int targetX;
    public int targetY;
    public int offsetY;
    public int width;
    public int height;
    public float scaleX;//素材与view大小比例
    public float scaleY;
    public float endScaleX;
    public float endScaleY;

    public GiftAnimConfiig config = new GiftAnimConfiig();

    public void cancelAnimations() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        for (GiftAnimData data : animDataList) {
            data.cancelAnimations();
        }
        releaseAnimations();
    }

    public void releaseAnimations() {
        if (handler != null) {
            // removeCallbacksAndMessages(null) clears every pending callback and message on this
            // handler, not only runnable.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        animatorSet = null;
    }

}
