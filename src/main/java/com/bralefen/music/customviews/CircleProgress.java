/*
 * Draws a circular progress indicator: a thin white outline ring plus a semi-transparent filled
 * wedge that grows clockwise from the top. onSizeChanged computes the centre, ring radius and
 * wedge bounds from the view size. setProgress turns a 0–1 fraction into a sweep angle, and onDraw
 * paints both shapes from those cached values. Until the first size change the centre and radius
 * stay at zero.
 */
package com.bralefen.music.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.utils.LivingLog;

public class CircleProgress extends View {

	private static final String LOG_TAG = "wzt-circle";
	
	/**
	 * Ring stroke width in pixels. Half of it is taken off the radius so the stroke stays inside
	 * the view, and it also adds to the wedge's inset.
	 */
	private int strokeWidth = 2;
	private float centerX;
	private float centerY;
	private int radius;
	/**
	 * Extra gap between the ring and the wedge, added to strokeWidth to form the wedge inset.
	 */
	private int padding = 2;
	private RectF arcBounds = new RectF();
	private Paint ringPaint;
	private Paint arcPaint;
	private float sweepAngle;
	
	private void initPaints(Context context) {
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(Color.WHITE);
		
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setColor(0x99ffffff);
		
	}
	
	public CircleProgress(Context context) {
		super(context);
		initPaints(context);
	}
	
	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		LivingLog.e(LOG_TAG, "onMeasure, widthMeasureSpec:" + widthMeasureSpec + ", heightMeasureSpec:" + heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		LivingLog.e(LOG_TAG, "onLayout, changed:" + changed + ", left:" + left +", right:"+right+", top:"+top+", bottom:"+bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LivingLog.e(LOG_TAG, "onSizeChanged, w:" + w + ", h:"+h+", oldw:"+oldw+", oldh:"+oldh);
		if (w > 0) {
			centerX = w/2;
			centerY = h/2;
			// Integer halving: for w=h=100 the centre is (50,50), the radius is 50-1=49, the
			// margin is 2+2=4 and the wedge bounds become (4,4,96,96). The radius follows the
			// width only, so a non-square view gets a ring sized by its width.
			radius = (int) (centerX - strokeWidth/2);
			int margin = strokeWidth + padding;
			arcBounds.set(margin, margin, w-margin, h-margin);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawCircle(centerX, centerY, radius, ringPaint);
		
		// useCenter is true and arcPaint keeps Paint's default fill style, so the arc is a filled
		// pie slice; -90 starts it at 12 o'clock.
		canvas.drawArc(arcBounds, -90, sweepAngle, true, arcPaint);
	}

	public void setProgress(float progress) {
		// progress is a fraction, not a percentage: 0.25 gives 90 degrees and 1 gives a full
		// 360-degree disc.
		if (progress == 1) {
			sweepAngle = 360;
		} else {
			sweepAngle = 360 * progress;
		}
		invalidate();
	}

	
}
