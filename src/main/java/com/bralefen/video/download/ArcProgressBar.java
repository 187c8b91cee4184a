/*
 * Draws a circular progress ring with a percentage label centred inside it. A faint full-circle
 * track is drawn first, then a progress arc whose sweep is progress/100 of 360 degrees, both
 * starting at arcStartAngle, then the text. Colours, stroke width, start and sweep angles and text
 * size can come from XML attributes. setProgress clamps to 0–100 and never lets progress go down.
 * setStartProgress sets any value directly, and DownloadVideoDialog uses it to reset the ring to 0
 * when a download starts.
 */
package com.bralefen.video.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.bralefen.R;

public class ArcProgressBar extends View {
    public static final String TAG = "ArcProgressBar";

    private static final float FULL_CIRCLE_DEGREES = 360.0f;
    /**
     * Android measures arc angles clockwise from 3 o'clock, so 270 degrees is 12 o'clock and
     * progress grows from the top.
     */
    private final float startAngle = 270f;

    private final int defaultStrokeWidth = dpToPx(8);
    /**
     * White at alpha 0x19, about 10% opacity, used for the background track.
     */
    private final int defaultArcColor = Color.argb(0x19, 255, 255, 255);
    private final float defaultStartProgress = 0.0f;
    /**
     * -1 as an ARGB int is opaque white; the text colour below uses the same default.
     */
    private final int defaultProgressColor = -1;
    private final int defaultTextColor = -1;
    private final int defaultTextSize = dpToPx(20);

    private int strokeWidth = defaultStrokeWidth;
    private float arcStartAngle = startAngle;
    private int arcColor = defaultArcColor;
    private int progressColor = defaultProgressColor;
    /**
     * Degrees of the progress arc, recomputed from progress by the two setters or read directly
     * from XML.
     */
    private float sweepAngle = 0.0f;
    private String progressText = "0%";
    private int textSize = defaultTextSize;
    private int textColor = defaultTextColor;
    private float progress = 0.0f;

    public ArcProgressBar(Context context) {
        super(context, null);
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This constructor reads XML attributes; the two-argument constructor delegates to it. The
     * one-argument constructor keeps the field defaults.
     */
    public ArcProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);
        // Indices into R.styleable.ArcProgressBar
        strokeWidth = a.getDimensionPixelSize(7, defaultStrokeWidth);
        arcColor = a.getColor(0, defaultArcColor);
        arcStartAngle = a.getFloat(6, startAngle);
        // The sweep read from XML is drawn as given, while progress and the label stay at 0 and
        // "0%" until a setter recomputes the sweep from progress.
        sweepAngle = a.getFloat(4, 0.0f);
        progressColor = a.getColor(5, -1);
        textSize = a.getDimensionPixelSize(3, defaultTextSize);
        textColor = a.getColor(2, defaultTextColor);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // radius is half the width, and both the circle's bounding box and the text's x come from
        // it; the text's y comes from the height.
        float radius = getWidth() / 2;
        RectF cycleRect = new RectF();
        // Insetting by strokeWidth on every side keeps the stroke, which is centred on the box
        // edge, inside the view; for example, width 100 and stroke 8 give a box from 8 to 92.
        cycleRect.left = strokeWidth;
        cycleRect.top = strokeWidth;
        cycleRect.right = 2 * radius - strokeWidth;
        cycleRect.bottom = 2 * radius - strokeWidth;

        drawBackgroundArc(canvas, cycleRect);
        drawProgressArc(canvas, cycleRect);
        drawText(canvas, radius);
    }

    private void drawBackgroundArc(Canvas canvas, RectF cycleRect) {
        Paint arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(arcColor);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(cycleRect, arcStartAngle, FULL_CIRCLE_DEGREES, false, arcPaint);
    }

    private void drawProgressArc(Canvas canvas, RectF cycleRect) {
        Paint progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(cycleRect, arcStartAngle, sweepAngle, false, progressPaint);
    }

    private void drawText(Canvas canvas, float radius) {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        Rect textRect = new Rect();
        textPaint.getTextBounds(progressText, 0, progressText.length(), textRect);
        // drawText's y is the text baseline, so adding half the text bounds' height to the
        // vertical centre centres the glyphs vertically; with CENTER alignment, x=radius centres
        // them horizontally.
        canvas.drawText(progressText, radius, getHeight() / 2 + textRect.height() / 2, textPaint);
    }

    /**
     * Clamps the value to 0–100, then ignores anything below the current progress so that late
     * reports cannot move the ring back; for example, 25 gives "25%" and a 90° sweep, and a 20
     * that follows is dropped.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        if (this.progress > progress) {
            return;
        }
        this.progress = progress;
        progressText = progress + "%";
        sweepAngle = this.progress / 100.0f * FULL_CIRCLE_DEGREES;
        invalidate();
    }

    /**
     * Sets progress with no clamping and no never-decrease check, so this is the way to move the
     * ring backwards, for example to 0 when a download starts.
     */
    public void setStartProgress(int progress) {
        this.progress = progress;
        progressText = progress + "%";
        sweepAngle = this.progress / 100.0f * FULL_CIRCLE_DEGREES;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Rounds half away from zero: at density 2.625, 20 dp is 52.5 and becomes 53. It is called
     * from field initialisers, which run after super() has given the view its resources.
     */
    private int dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (metrics.density * dp + (dp >= 0 ? 1 : -1) * 0.5f);
    }
}
