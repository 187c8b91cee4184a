/*
 * Draws a percentage ring as an optional full background circle plus an arc that starts at the top
 * and sweeps clockwise in proportion to progress. Paints and the arc bounds are built once in the
 * constructors from a fixed dimension resource, not from the view's measured size. The setters
 * change colours or progress, and setProgress requests a redraw.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.utils.DensityUtil;
import com.bralefen.R;

public class CircleProgressView extends View {

    private Paint progressPaint;
    private RectF arcRect;
    private float strokeWidth;
    /**
     * -1 means no progress set yet; any negative value draws an empty arc.
     */
    private int progress = -1;
    /**
     * In Android's angle convention 0 is three o'clock and angles grow clockwise, so 270 is the
     * top of the circle.
     */
    private static final float START_ANGLE = 270;
    private float sweepAngle;
    private Paint bgPaint;

    public CircleProgressView(Context context) {
        super(context);
        initPaints(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        strokeWidth = DensityUtil.dip2px(context, 1.4f);
        progressPaint.setStrokeWidth(strokeWidth);
        // The stroke is centred on the arc path, so insetting by one and a half stroke widths
        // keeps all of it inside the square; with 1.4dp at density 2 the stroke is 2.8px and the
        // inset 4.2px.
        float offset = strokeWidth * 3 / 2;
        int size = getResources().getDimensionPixelSize(R.dimen.school_star_inner_circle_width_height);
        arcRect = new RectF(offset, offset, size - offset, size - offset);
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
    }

    public void setBgCircleColor(int color) {
        // The background paint is created on first use, so no background circle is drawn until
        // this is called; it reuses the progress stroke width.
        if (bgPaint == null) {
            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setStyle(Paint.Style.STROKE);
            bgPaint.setStrokeWidth(strokeWidth);
        }
        bgPaint.setColor(color);
    }

    public void setDefaultColor() {
        setColor(getResources().getColor(R.color.school_star_color));
    }

    public void setProgress(int progress) {
        // An unchanged value skips the redraw.
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: progress 25 gives 25 / 100 * 360 = 90 degrees, a quarter ring from the top to
        // three o'clock.
        sweepAngle = Math.max(progress, 0) / 100f * 360;
        if (bgPaint != null) {
            canvas.drawArc(arcRect, START_ANGLE, 360, false, bgPaint);
        }
        canvas.drawArc(arcRect, START_ANGLE, sweepAngle, false, progressPaint);
    }


}
