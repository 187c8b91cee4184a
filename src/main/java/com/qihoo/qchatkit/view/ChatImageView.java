/*
 * Once setData has been called, draws a bitmap clipped to a rounded rectangle; otherwise it draws
 * as a plain ImageView. setData stores the bitmap, transform matrix and size, and turns draw_self
 * on. Setting a background drawable or an image resource turns it off again, so the latest of
 * these calls decides how onDraw paints.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChatImageView
	extends ImageView
{
	
	RectF rectF;
	float roundPx;
	Paint mPaint;
	Rect rect_bmp;
	
	Bitmap mBitmap;
	boolean draw_self = false;
	Rect rect;
	Matrix MatrixScal;
	PaintFlagsDrawFilter DrawFilter_normal;
	
	public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	public ChatImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public ChatImageView(Context context)
	{
		super(context);
	}
	
	/**
	 * bmIn must be non-null because its size is read. The SRC_IN mode on mPaint is what makes the
	 * bitmap appear only where the mask was drawn.
	 */
	public void setData(Bitmap bmIn,Matrix MatrixScal,int width,int height,int roundPx)
	{
		mBitmap = bmIn;
		this.roundPx = roundPx;
		this.MatrixScal = MatrixScal;
		mPaint = new Paint();
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setColor(0xFF00FF00);
		mPaint.setStrokeWidth(0.0f);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		rect = new Rect(0, 0, width, height);
		rectF = new RectF(rect);
		rect_bmp = new Rect(0, 0, bmIn.getWidth(), bmIn.getHeight());
		DrawFilter_normal = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		
		// This must come before draw_self = true: the overridden setBackgroundDrawable clears
		// draw_self, so swapping the order would leave custom drawing off.
		setBackgroundDrawable(null);
		
		draw_self = true;
	}
	

	@Override
	protected void onDraw(Canvas canvas)
	{
		onDraw___(canvas);
	}
	
	protected void onDraw___(Canvas canvas)
	{
		if(draw_self)
		{
			try 
			{
		        // The offscreen layer bounded by rectF keeps the mask and the bitmap compositing
		        // apart from what is already on the canvas.
		        canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG);
		        Xfermode mode = mPaint.getXfermode();
		        // The xfermode is cleared so the rounded rectangle, with corner radius 5, is
		        // painted normally as the mask; SRC_IN is then restored for the bitmap.
		        mPaint.setXfermode(null);
		        canvas.drawRoundRect(rectF, 5, 5, mPaint);
		        mPaint.setXfermode(mode);
		        canvas.save();
				// The bitmap is drawn at the origin under MatrixScal with antialias and
				// bitmap-filter flags, and SRC_IN keeps only its pixels inside the mask.
				canvas.concat(MatrixScal);
				canvas.setDrawFilter(DrawFilter_normal);
				canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		        // The two restores match the save and saveLayer above; the second one composites
		        // the layer onto the view.
		        canvas.restore();
		        canvas.restore();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			super.onDraw(canvas);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background)
	{
		draw_self = false;
		super.setBackgroundDrawable(background);
	}
	@Override
	public void setImageResource(int resId)
	{
		draw_self = false;
		super.setImageResource(resId);
	}
}
