/*
 * Draws a ring-shaped progress indicator with two arcs. The progress arc sweeps clockwise from the
 * top. A fixed second arc shows the recommended time's share of the maximum from
 * RecordScreenConfig, and it appears once progress is above zero. setProgress stores the angle
 * that onDraw reads, and onSizeChanged fits the arc rectangle to the view.
 */
package com.bralefen.effvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.cloudcontrol.config.RecordScreenConfig;
import com.bralefen.localvideosdk.R;
import com.bralefen.utils.LivingLog;

public class CircleProgress extends View {

    private static final String TAG = "CircleProgress";
    /**
     * Current sweep in degrees, 360 times the fraction given to setProgress; getProgress divides
     * it back.
     */
    private float progressAngle;
    private int secondSweepAngle;//推荐时长在最大时长中所占的圆弧角度
    private RectF arcBounds;
    private int strokeWidth = 10;
    private Paint arcPaint;
    private Paint secondArcPaint;

    public CircleProgress(Context context) {
        super(context);
        arcBounds = new RectF();
        init(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcBounds = new RectF();
        init(context);
    }

    private void init(Context context) {
        int recommendSecond = RecordScreenConfig.getRecommendSecond();
        int maxSecond = RecordScreenConfig.getMaxSecond();
        // The factor 1000 cancels and the float division gives the share: recommend 15 and max 60
        // give 0.25 times 360, so 90 degrees, truncated to int.
        secondSweepAngle = (int) ((float) (recommendSecond * 1000) / (maxSecond * 1000) * 360);
        // Replaces the default of 10 before the paints use it, so both arcs and the inset in
        // onSizeChanged use the resource width.
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.play_record_cirle_stroke_width);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(context.getResources().getColor(R.color.play_record_progress));

        secondArcPaint = new Paint();
        secondArcPaint.setAntiAlias(true);
        secondArcPaint.setStrokeWidth(strokeWidth);
        secondArcPaint.setColor(context.getResources().getColor(R.color.play_record_second_progress));

    }

    /**
     * Paint.Style.FILL_AND_STROKE / Paint.Style.FILL / Paint.Style.STROKE;
     */
    public void setProgressArcStyle(Paint.Style style) {
        arcPaint.setStyle(style);
        secondArcPaint.setStyle(style);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LivingLog.e(TAG, "onMeasure, widthMeasureSpec:" + widthMeasureSpec + ", heightMeasureSpec:" + heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LivingLog.e(TAG, "onLayout, changed:" + changed + ", left:" + left + ", right:" + right + ", top:" + top + ", bottom:" + bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LivingLog.e(TAG, "onSizeChanged, w:" + w + ", h:" + h + ", oldw:" + oldw + ", oldh:" + oldh);

        // Insets by half the stroke so the stroke, centred on the arc path, stays inside the view;
        // a stroke of 10 in a 100 by 100 view gives bounds 5,5 to 95,95.
        if (w > 0) {
            int c = strokeWidth / 2;
            arcBounds.set(c, c, w - c, h - c);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Start angle -90 is the top of the oval. The second arc is drawn after the progress arc,
        // so it covers the progress arc where they overlap.
        canvas.drawArc(arcBounds, -90, progressAngle, false, arcPaint);
        if (progressAngle > 0) {
            canvas.drawArc(arcBounds, -90, secondSweepAngle, false, secondArcPaint);
        }
    }

    /**
     * @param progress 0-1.0f
     */
    public void setProgress(float progress) {
        if (progress == 1) {
            progressAngle = 360;
        } else {
            // No clamping is done: 0.25 gives 90 degrees, and values outside 0 to 1 are kept as
            // given.
            progressAngle = 360 * progress;
        }
        invalidate();
    }

    /**
     * @return 0-1.0f
     */
    public float getProgress() {
        return progressAngle / 360;
    }
}
