/*
 * Draws a bitmap inside text as a replacement span. It is square by default, sized from the
 * paint's text size, or as wide as the bitmap in drawable-wrap mode. getSize sets mWidth and
 * mHeight and widens the line's font metrics to fit the image. draw then reads mHeight, so it
 * relies on getSize having run first for the same paint. The alignment constant decides where the
 * image sits relative to the baseline, except in wrap mode, which always centres it on the text.
 */
package com.bralefen.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BetterImageSpan extends ReplacementSpan {

	private Drawable mDrawable;
	private int mAlignment;
	private boolean drawableWrap;

	public static final int ALIGN_BOTTOM = 0;
	public static final int ALIGN_BASELINE = 1;
	public static final int ALIGN_CENTER = 2;
	private static final String TAG = "BetterImageSpan";
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({ALIGN_BOTTOM, ALIGN_BASELINE, ALIGN_CENTER})
	public @interface BetterImageSpanAlignment {
	}

	private final Paint.FontMetricsInt mFontMetricsInt = new Paint.FontMetricsInt();
	private int mWidth;
	private int mHeight;

	public BetterImageSpan(final Context context, final Bitmap bitmap, @BetterImageSpanAlignment int alignment) {
		this.mAlignment = alignment;
		mDrawable = context != null ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
		final int width = mDrawable.getIntrinsicWidth();
		final int height = mDrawable.getIntrinsicHeight();
		// Negative intrinsic sizes are clamped to 0 so the bounds are never inverted.
		mDrawable.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
	}

	public BetterImageSpan(final Context context, final Bitmap bitmap, @BetterImageSpanAlignment int alignment, boolean drawableWrap) {
		this(context, bitmap, alignment);
		this.drawableWrap = drawableWrap;
	}

	public Drawable getDrawable() {
		return mDrawable;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// A text size of 14.6f gives a 14 by 14 box, whatever the bitmap's shape; with drawable
		// wrap the width is the drawable's own width instead.
		mHeight = (int) paint.getTextSize();
		mWidth = drawableWrap ? mDrawable.getBounds().width() : mHeight;

		// fm is null when only the width is requested. Otherwise the metrics only ever grow:
		// ascent and top move up to the image top, and descent and bottom move down to its bottom.
		// With ALIGN_BASELINE and mHeight 14 the offset is -14, so an ascent of -12 becomes -14.
		if (fm != null) {
			final int offsetAboveBaseline = getOffsetAboveBaseline(fm);
			final int bottom = offsetAboveBaseline + mHeight;
			if (offsetAboveBaseline < fm.ascent) fm.ascent = offsetAboveBaseline;
			if (offsetAboveBaseline < fm.top) fm.top = offsetAboveBaseline;
			if (bottom > fm.descent) fm.descent = bottom;
			if (bottom > fm.bottom) fm.bottom = bottom;
		}

		return mWidth;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		if (drawableWrap) {
			Drawable drawable = getDrawable();
			Paint.FontMetricsInt fmInt = paint.getFontMetricsInt();
			// Centres the drawable's bounds on the midpoint of ascent and descent. For example,
			// y=100, ascent -20 and descent 5 give a midpoint of 92; with a bounds bottom of 30,
			// transY is 77.
			int transY = (((y + fmInt.descent + y + fmInt.ascent) / 2) - drawable.getBounds().bottom / 2);
			canvas.save();
			canvas.translate(x, transY);
			drawable.draw(canvas);
			canvas.restore();
		} else {
			canvas.save();
			paint.getFontMetricsInt(mFontMetricsInt);
			canvas.translate(x, y + getOffsetAboveBaseline(mFontMetricsInt));
			final Drawable drawable = getDrawable();
			int d = mHeight;

			// Only the height is compared; when it differs, the bitmap is stretched to a d by d
			// square.
			if (drawable.getBounds().bottom - drawable.getBounds().top != d) {
				drawable.setBounds(0, 0, d, d);
			}
			drawable.draw(canvas);
			canvas.restore();
		}
	}

	private int getOffsetAboveBaseline(Paint.FontMetricsInt fm) {
		switch (mAlignment) {
			case ALIGN_BOTTOM:
				// Puts the image bottom on the font descent.
				return fm.descent - mHeight;
			case ALIGN_CENTER:
				final int textHeight = fm.descent - fm.ascent;
				// Example: ascent -20, descent 5 and mHeight 14 give textHeight 25, difference 5
				// and an offset of -15.
				int difference = (textHeight - mHeight) / 2;
				return fm.ascent + difference;
			case ALIGN_BASELINE:
			default:
				// Puts the image bottom on the baseline; unknown values fall back to this.
				return -mHeight;
		}
	}

	@SuppressLint("WrongConstant")
	@BetterImageSpanAlignment
	public static final int normalizeAlignment(@BetterImageSpanAlignment int alignment) {
		// Maps any value other than bottom or center to ALIGN_BASELINE.
		switch (alignment) {
			case ALIGN_BOTTOM:
				return ALIGN_BOTTOM;
			case ALIGN_CENTER:
				return ALIGN_CENTER;
			case ALIGN_BASELINE:
			default:
				return ALIGN_BASELINE;
		}
	}
}
