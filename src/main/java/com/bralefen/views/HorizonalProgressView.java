/*
 * Draws a horizontal bar whose filled width is progress divided by max times the view's width,
 * optionally over a full-width background and with rounded ends. Colour setters only record the
 * new colour and raise a flag; onDraw copies it into the paints on the next frame. Progress is
 * clamped into 0..max, and this view's invalidate does nothing while it is not VISIBLE. Separate
 * helpers set alpha at once or animate it, and the show and fade-in variants act only when max is
 * at least 60000.
 */
package com.bralefen.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.baseui.R;

public class HorizonalProgressView extends View {
    public static final String TAG = "HorizonalProgressView";

    /**
     * Threshold on max at or above which showIfLongMax and fadeInIfLongMax act.
     */
    public static final int MAX_ANIMATED_PROGRESS = 60000;

    public static final int ANIMATION_DURATION = 300;

    private int progress;

    private static final int INITIAL_PROGRESS = 0;

    /**
     * Set at the end of init; the setters request a redraw only once it is true.
     */
    private boolean initialized;

    private Paint progressPaint;

    private int progressColor;

    private int backColor;

    private Paint backPaint;

    /**
     * Denominator of the fill fraction; being a float keeps the division in onDraw from being
     * integer division.
     */
    private float max = 100;

    /**
     * Raised by the colour setters and cleared in onDraw once the paints hold the new colours.
     */
    boolean colorChanged = false;

    private boolean hasBackColor = false;

    private boolean roundRect = false;

    public HorizonalProgressView(Context context) {
        super(context);
        init(context);
    }

    public HorizonalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizonalProgressView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Default fill colour; the background is not drawn until setBackColor sets both its colour
        // and hasBackColor.
        progressColor = getResources().getColor(R.color.text_pink_bingbing);
        progressPaint.setColor(progressColor);
        initialized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colorChanged) {
            progressPaint.setColor(progressColor);
            backPaint.setColor(backColor);
            colorChanged = false;
        }
        // Example: progress 30, max 200 and a 400px width give 30 / 200 * 400 = 60px filled.
        int progWidth = (int) (progress / max * getWidth());
        if (hasBackColor) {
            if (roundRect) {
                // A corner radius of half the height makes the ends semicircular.
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                        getHeight() / 2, getHeight() / 2, backPaint);
            } else {
                canvas.drawRect(0, 0, getWidth(), getHeight(), backPaint);
            }
        }
        if (roundRect) {
            canvas.drawRoundRect(new RectF(0, 0, progWidth, getHeight()),
                    getHeight() / 2, getHeight() / 2, progressPaint);
        } else {
            canvas.drawRect(0, 0, progWidth, getHeight(), progressPaint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Clamping example with max 100: 150 becomes 100 and -5 becomes 0; a fractional max such
        // as 99.5 caps at 99 because of the int cast.
        if (progress > max) {
            this.progress = (int) max;
        } else if (progress < 0) {
            this.progress = 0;
        }
        if (initialized) {
            invalidate();
        }
    }

    /**
     * Neither re-clamps the current progress nor redraws; the new max applies from the next
     * setProgress or draw.
     */
    public void setMAX(float max) {
        this.max = max;
    }

    public boolean incrementProgress() {
        // Returns false without change once max is reached, so a caller can keep stepping until it
        // gets false.
        if (progress >= (int) max) {
            return false;
        }
        setProgress(progress + 1);
        return true;
    }

    public void setColor(int color) {
        progressColor = color;
        colorChanged = true;
        if (initialized)
            invalidate();
    }

    public void setBackColor(int color) {
        backColor = color;
        hasBackColor = true;
        colorChanged = true;
        if (initialized)
            invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void invalidate() {
        // Redraw requests made through this method while the view is hidden or gone are dropped.
        if (getVisibility() != VISIBLE) {
            return;
        }
        super.invalidate();
    }

    public void setRoundRect(boolean roundRect) {
        // Takes effect on the next draw; no redraw is requested here.
        this.roundRect = roundRect;
    }

    public void showImmediately() {
        resetAlpha();
    }

    private void resetAlpha() {
        // A zero-length animation from 1 to 1, used to set alpha to fully opaque.
        ObjectAnimator auroraShow = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 1f);
        auroraShow.setDuration(0);
        auroraShow.start();
    }

    public void hideImmediately() {
        ObjectAnimator auroraShow = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 0f);
        auroraShow.setDuration(0);
        auroraShow.start();
    }

    public void showIfLongMax() {
        // Below the threshold the call does nothing, so alpha stays as it was.
        if (max < MAX_ANIMATED_PROGRESS) {
            return;
        }

        resetAlpha();
    }

    public void fadeInIfLongMax() {
        if (max < MAX_ANIMATED_PROGRESS) {
            return;
        }

        ObjectAnimator auroraShow = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f);
        auroraShow.setDuration(ANIMATION_DURATION);
        auroraShow.start();
    }

    public void fadeOut() {
        // Always starts from fully opaque, whatever the current alpha, and lasts 300 ms.
        ObjectAnimator auroraShow = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
        auroraShow.setDuration(ANIMATION_DURATION);
        auroraShow.start();
    }
}
