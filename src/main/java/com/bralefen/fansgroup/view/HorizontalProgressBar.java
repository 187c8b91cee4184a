/*
 * Extends the platform ProgressBar so that long max and progress values are mapped onto a 0–100
 * scale. draw paints a centred "progress/max" label over the bar. Each setter stores the label and
 * the showText flag, then invalidates so draw picks them up.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 自定义水平进度条
 */
public class HorizontalProgressBar extends ProgressBar {
    private String text;
    private Paint paint;
    private boolean showText;

    public HorizontalProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public HorizontalProgressBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HorizontalProgressBar(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The size 27 is in raw pixels and is not scaled for screen density.
        paint.setTextSize(27);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Example: max 3 and progress 1 give 33.33%, rounded up to 34, with the label "1/3". Progress
     * 15 against max 10 is clamped to "10/10" and 100. For max 0 with progress 0 the division
     * yields NaN, which casts to 0.
     */
    public void setMaxAndProgress(long max, long progress, boolean showText) {
        if (progress > max) {
            progress = max;
        }
        this.showText = showText;
        int maxValue;
        int progressValue;
        // Long.MAX_VALUE stands for "no limit": the bar is shown full and the label ends in "max".
        if (max == Long.MAX_VALUE) {
            text = progress + "/max";
            maxValue = 100;
            progressValue = 100;
        } else {
            text = progress + "/" + max;
            float percent = progress * 1.0f / max * 100.0f;
            progressValue = (int) Math.ceil(percent);
            maxValue = 100;
            if (progressValue > 100) {
                progressValue = 100;
            }
        }

        this.setMax(maxValue);
        this.setProgress(progressValue);
        this.invalidate();
    }

    /**
     * Gives the same result as passing Long.MAX_VALUE as max: a full bar labelled "progress/max".
     */
    public void setUnlimitedProgress(long progress, boolean showText) {
        this.showText = showText;
        this.text = progress + "/max";
        this.setMax(100);
        this.setProgress(100);
        this.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if(showText && !TextUtils.isEmpty(text)) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            // Puts the baseline so the text's full height (bottom minus top) is centred
            // vertically. With height 40, top -25 and bottom 7: 20 - 7 + 16 = 29. getHeight() / 2
            // uses integer division.
            int textY = (int) (getHeight() / 2 - fontMetrics.bottom + fontHeight / 2);
            canvas.drawText(text, 0, text.length(), getWidth() / 2 - bounds.width() / 2, textY, paint);
        }
    }

}
