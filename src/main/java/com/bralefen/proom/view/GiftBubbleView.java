package com.bralefen.proom.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * The bubble over the gift tab that tells of free gifts; it bobs up and down while shown.
 */
public class GiftBubbleView extends TextView {
    private ObjectAnimator animator;

    public GiftBubbleView(Context context) {
        this(context, null);
    }

    public GiftBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#FFFF5A5F"));
        int padding = DisplayUtils.dpToPx(6f);
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    public void playAnimation() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "translationY", 0f, -DisplayUtils.dpToPx(4f), 0f);
            animator.setDuration(1200);
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        setTranslationY(0f);
    }

    public void release() {
        stopAnimation();
        animator = null;
    }
}
