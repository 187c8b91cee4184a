/*
 * Holds the state of one on-screen gift animation: the build input, the views, the animators, the
 * pending runnable, and the pixel geometry that GiftAnimation reads. updateLayout turns startRect,
 * endRect and targetRect into centred positions and asset scale factors, so it must run after
 * those rectangles and buildData are set and before an animation plays. addCount and setCount keep
 * buildData's counters in step with the local ones and refresh the multiplier views, whose
 * visibility depends on state. cancelAnimations stops the running animators and drops the handler
 * callback.
 */
package com.bralefen.detail.gift.send;

import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.bralefen.R;
import com.bralefen.gift.view.GiftMultiplyView;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.ViewUtils;

import java.util.List;

public class GiftAnimData {

    public static final int STATE_IDLE = 0;
    public static final int STATE_SHOWING = 1;
    public static final int STATE_COMBO = 2;
    public static final int STATE_FINISHED = 3;

    public GiftAnimBuildData buildData;
    public int state;

    public View giftView;
    public View comboView;

    /**
     * The box is endRect widened by 60dp and at least 60dp tall, centred on each rectangle. If
     * dip2px(60) is 180, an endRect of 100x100 gives a 280x180 box, and a startRect with left 0
     * and width 200 gives startX = (200 - 280) / 2 = -40.
     */
    public void updateLayout() {
        width = endRect.width() + DensityUtil.dip2px(60);
        height = Math.max(endRect.height(), DensityUtil.dip2px(60));
        startX = startRect.left + (startRect.width() - width) / 2;
        startY = startRect.top + (startRect.height() - height) / 2;
        endX = endRect.left + (endRect.width() - width) / 2;
        endY = endRect.top + (endRect.height() - height) / 2;
        if (targetRect != null) {
            targetX = targetRect.left + (targetRect.width() - width) / 2;
            targetY = targetRect.top + (targetRect.height() - height) / 2;
            offsetY = -DensityUtil.dip2px(70);
        }
        // Scale that shrinks the asset's natural size to 48dp; a zero buildData width or height
        // divides as float and yields infinity.
        scaleX = DensityUtil.dip2px(48) / (float) buildData.width;
        scaleY = DensityUtil.dip2px(48) / (float) buildData.height;
    }

    /**
     * The stage is replaced while the step total accumulates: with totalCount 3, addCount(2, 5)
     * leaves count 2 and totalCount 8.
     */
    public void addCount(int addStage, int addStep) {
        count = addStage;
        totalCount += addStep;
        buildData.stage = count;
        buildData.step = totalCount;
        updateMultiplyViews();
    }

    public void setCount(int stage, int step) {
        count = stage;
        totalCount = step;
        buildData.stage = count;
        buildData.step = totalCount;
        updateMultiplyViews();
    }

    /**
     * The numbers are written before the visibility checks, so they are current whenever the views
     * are shown later.
     */
    public void updateMultiplyViews() {
        if (giftView != null) {
            GiftMultiplyView tvSmall = (GiftMultiplyView) giftView.findViewById(R.id.jx);
            GiftMultiplyView tvNumber = (GiftMultiplyView) giftView.findViewById(R.id.jw);
            tvSmall.showNumber(count);
            if (totalCount > 1) {
                tvNumber.showMultiplier(totalCount);
            } else if (count > 1) {
                tvNumber.showMultiplier(count);
            }
            
            if (state == STATE_IDLE || state == STATE_SHOWING) {
                ViewUtils.hideView(tvNumber);
                ViewUtils.hideView(tvSmall);
                return;
            }

            // Outside the idle and showing states, the multiplier shows once either counter
            // exceeds 1, and the small number only when both do. Count 2 with totalCount 1 shows
            // just the multiplier.
            if (totalCount > 1) {
                ViewUtils.showView(tvNumber);
            } else if (count > 1) {
                ViewUtils.showView(tvNumber);
            } else {
                ViewUtils.hideView(tvNumber);
            }

            if (count > 1 && totalCount > 1) {
                ViewUtils.showView(tvSmall);
            } else {
                ViewUtils.hideView(tvSmall);
            }
        }
    }

    public boolean isTargetCircle() {
        return targetCircle;
    }

    public boolean isComboState() {
        return state == STATE_COMBO;
    }

    public boolean hasTarget() {
        return buildData.multi && targetRect != null;
    }

    public Handler handler;

    public GiftAnimRunnable runnable;

    public AnimatorSet inAnimator;
    public AnimatorSet outAnimator;

    public int count;
    public int totalCount;

    public Rect startRect;
    public Rect endRect;
    public Rect targetRect;
    /**
     * The pointer GiftPointerView draws: from originRect to targetRect, with highlightRects
     * outlined as circles or rectangles by circleFlags.
     */
    public Rect originRect;
    public List<Rect> highlightRects;
    public List<Boolean> circleFlags;
    public boolean targetCircle = true;

    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int targetX;
    public int targetY;
    public int offsetY;
    public int width;
    public int height;
    public float scaleX;//素材与view大小比例
    public float scaleY;

    public GiftAnimConfiig config = new GiftAnimConfiig();

    public void cancelAnimations() {
        if (inAnimator != null && inAnimator.isRunning()) {
            inAnimator.cancel();
        }
        if (outAnimator != null && outAnimator.isRunning()) {
            outAnimator.cancel();
        }
        releaseAnimations();
    }

    /**
     * Removing the runnable and dropping the handler keeps a posted step from running after
     * release.
     */
    public void releaseAnimations() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
        inAnimator = null;
        outAnimator = null;
    }

}
