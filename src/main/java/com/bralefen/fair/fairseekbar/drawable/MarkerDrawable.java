package com.bralefen.fair.fairseekbar.drawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

/**
 * The bubble behind the seek bar's value: a circle that grows from nothing to its bounds while
 * opening, shifting from the normal colour to the pressed one, and shrinks back while closing.
 */
public class MarkerDrawable extends Drawable {
    private static final long ANIMATION_DURATION = 250;

    public interface MarkerAnimationListener {
        void onClosingComplete();

        void onOpeningComplete();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor;
    private int pressedColor;
    private float openFraction;
    private ValueAnimator animator;
    private MarkerAnimationListener markerListener;

    public MarkerDrawable(int normalColor, int pressedColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    public void setMarkerListener(MarkerAnimationListener listener) {
        markerListener = listener;
    }

    public void setColors(int normal, int pressed) {
        normalColor = normal;
        pressedColor = pressed;
        invalidateSelf();
    }

    public void animateToPressed() {
        animateTo(1f);
    }

    public void animateToNormal() {
        animateTo(0f);
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                openFraction = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                openFraction = target;
                invalidateSelf();
                if (markerListener == null) {
                    return;
                }
                if (target > 0f) {
                    markerListener.onOpeningComplete();
                } else {
                    markerListener.onClosingComplete();
                }
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * openFraction;
        if (radius <= 0f) {
            return;
        }
        paint.setColor(ColorUtils.blendARGB(normalColor, pressedColor, openFraction));
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
