/*
 * Draws a ring that fills clockwise from the top as progress climbs toward maxProgress, with a
 * label below showing the delegate's prefix and the percentage. The ring is layered: a grey full
 * disc, a pink progress wedge, then a white inner disc covering all but a strokeWidth band. When
 * the delegate reports stopped, an error drawable and the delegate's display text replace them.
 * Progress only rises until resetProgress, and the view measures square.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.R;
import com.bralefen.dialog.CompleteMessage;
import com.bralefen.dynamicloader.DynamicLoadListener;

/**
 * 圆环形进度条
 *
 */
public class CircleProgressIndicator extends View {

	private final CircleAttribute attribute = new CircleAttribute();
	private final Drawable errorDrawable = getResources().getDrawable(R.drawable.icon_download_error_large);

	private int progress = 0;
	private int displayOffset = 0;
	private int maxProgress = 100;

	class CircleAttribute {
		// 背景轨道相关
		final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve.
		 */
		int startAngle = -90;
		// 内圆相关
		final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int progressColor = Color.parseColor("#FF5182");
		int trackColor = Color.parseColor("#CCCCCC");
		int centerColor = Color.WHITE;
		int strokeWidth = 10;
		RectF outerRect = new RectF();
		RectF innerRect = new RectF();
		int ringAlpha = 88;
		final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 文字
		final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		int labelColor = Color.parseColor("#898989");
		float labelSize = 40f;

		CircleAttribute() {
			centerPaint.setStyle(Paint.Style.FILL);
			centerPaint.setColor(centerColor);
			progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			progressPaint.setStrokeWidth(strokeWidth);
			progressPaint.setColor(progressColor);
			trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			trackPaint.setStrokeWidth(strokeWidth);
			trackPaint.setColor(trackColor);
			labelPaint.setColor(labelColor);
			labelPaint.setTextSize(labelSize);
			labelPaint.setTextAlign(Paint.Align.CENTER);
		}

		/**
		 * The view measures square, so vw and vh match: at 400x400 the inner rect spans 150 to 250
		 * and the outer rect 140 to 260.
		 */
		void updateBounds(int vw, int vh) {
			innerRect.set(vw / 4 + 50f, vw / 4 + 50f, vh / 4 * 3 - 50f, vh / 4 * 3 - 50f);
			outerRect.set(innerRect.left - strokeWidth, innerRect.top - strokeWidth,
					innerRect.right + strokeWidth, innerRect.bottom + strokeWidth);
		}
	}

	private String downloadingPrefix = " ";
	/**
	 * The default delegate reads downloadingPrefix on each call.
	 */
	private DownloadIndicator.StateDelegate stateDelegate = new DownloadIndicator.StateDelegate() {
		@Override
		public String getInitText() {
			return downloadingPrefix;
		}
	};

	public void setDownloadingPrefix(String prefix) {
		downloadingPrefix = prefix;
	}

	public void setStateDelegate(DownloadIndicator.StateDelegate delegate) {
		if (delegate == null) {
			return;
		}
		stateDelegate = stateDelegate.copy(delegate);
	}

	public CircleProgressIndicator(Context context) {
		this(context, null);
	}

	public CircleProgressIndicator(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// textPaint is declared further down, but field initializers run before this body, so it
		// already exists; it is used only for measuring.
		textPaint.setTextSize(attribute.labelPaint.getTextSize());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		attribute.updateBounds(w, h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The side is the larger of min(width, height) and the network-error text width, so a
		// 300x500 spec with 320-pixel text measures 320x320, wider than offered.
		float minLength = textPaint.measureText(CompleteMessage.describe(DynamicLoadListener.CompleteType.NETWORK_ERROR));
		int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = Math.min(View.MeasureSpec.getSize(heightMeasureSpec), measureWidth);
		int length = (int) Math.max(measureHeight, minLength);
		setMeasuredDimension(length, length);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float angle = (float) progress * 360 / maxProgress;

		final String progressText = String.valueOf(progress + "%");
		attribute.labelPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);

		RectF outerRect = attribute.outerRect;
		RectF innerRect = attribute.innerRect;

		// The white inner disc drawn last hides the middle of track and wedge, leaving the ring.
		if (false == stateDelegate.isStopped()) {

			// 画灰色的底
			canvas.drawArc(outerRect, 0f, 360f, true, attribute.trackPaint);

			// 画红色的进度环
			if (getProgress() > 0) {
				canvas.drawArc(outerRect, attribute.startAngle, angle, true, attribute.progressPaint);
			}

			// 画白色的内圆
			canvas.drawArc(innerRect, 0f, 360f, true, attribute.centerPaint);
		} else {
			errorDrawable.setBounds((int) outerRect.left, (int) outerRect.top, (int) outerRect.right, (int) outerRect.bottom);
			errorDrawable.draw(canvas);
		}
		drawCenterLabel(canvas);
	}

	private final Rect textBounds = new Rect();
	final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	private void drawCenterLabel(Canvas canvas) {
		final float xCenter = attribute.outerRect.centerX();
		// Uses labelSize, which setIndicatorTextSize does not change: 260 + 2 * 40 = 340 at
		// 400x400.
		final float yBottom = attribute.outerRect.bottom + attribute.labelSize * 2f;

		final String text = stateDelegate.isStopped() ? stateDelegate.getDisplayText() : stateDelegate.getInitText() +  progress + "%";

		canvas.drawText(text, xCenter, yBottom, attribute.labelPaint);
	}

	/**
	 * Puts the delegate in its stopped state, so onDraw shows the error drawable with this text;
	 * invalidate requires the UI thread.
	 */
	public void setLoadingText(String text) {
		stateDelegate.setStopped(true);
		stateDelegate.setText(text);
		invalidate();
	}

	/**
	 * Negatives are ignored, values above maxProgress clamp, and progress never falls: 50 then 30
	 * stays 50; postInvalidate allows other threads.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			return;
		}
		if (progress > maxProgress) {
			progress = maxProgress;
		}
		this.progress = Math.max(progress, this.progress);
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setIndicatorTextColor(@ColorInt int color) {
		attribute.labelPaint.setColor(color);
	}

	/**
	 * requestLayout re-runs onMeasure, whose minimum side depends on text width.
	 */
	public void setIndicatorTextSize(float size) {
		attribute.labelPaint.setTextSize(size);
		textPaint.setTextSize(size);
		requestLayout();
	}

	/**
	 * Neither redraws nor clears the stopped state.
	 */
	public void resetProgress() {
		displayOffset = 0;
		progress = 0;
	}
}
