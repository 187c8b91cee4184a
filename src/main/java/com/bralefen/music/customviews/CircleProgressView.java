/*
 * Draws a round progress control: a background image scaled to the view's width, a grey full ring,
 * and a pink arc whose length is progress divided by maxProgress. The arc starts at 12 o'clock and
 * runs clockwise. Callers set both values together, through setProgress on the UI thread or
 * setProgressNotInUiThread from other threads, and each call schedules a redraw. onDraw recomputes
 * all geometry from the current size, and the two hint strings are only stored and returned.
 */
package com.bralefen.music.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.R;

public class CircleProgressView extends View {


    private static final String LOG_TAG = "CircleProgressBar";

    private final Context context;

	private final int strokeWidth = 8;

	/**
	 * 圆环与外围的距离
	 */
	private final int padding = 2;

	// 圆弧 位置及大小
	private final RectF arcRect;
	
	/**
	 * 圆弧画笔
	 */
	private final Paint paint;

	private long maxProgress = 100;

	private long progress = 0;
	
	private String mTxtHint1;
	
	private String mTxtHint2;
    

    /**
     * 背景图标
     */
    private Bitmap backgroundBitmap;
    
    /**
     * 图标大小的矩阵
     */
    private Matrix matrix;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		arcRect = new RectF();
		paint = new Paint();
		backgroundBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.music_temp_stop_bingbing);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int realWidth = this.getWidth();
        int realHeight = this.getHeight();
        // The ring is fitted into a square of the smaller side, so in a 200x150 view it spans
        // 150x150 from the top-left corner.
        if(realWidth != realHeight){
        	realHeight = Math.min(realWidth, realHeight);
        	realWidth = Math.min(realWidth, realHeight);
        }
		//画默认按钮
		paint.setAntiAlias(true);
		matrix = new Matrix();
		// The scale makes the bitmap's width match the view's width, and the same factor is used
		// vertically to keep its aspect ratio.
		float scale = (float) getWidth() / (float) backgroundBitmap
				.getWidth();
		matrix.postScale(scale, scale);
		canvas.drawBitmap(backgroundBitmap, matrix, null);
		
		
		paint.setColor(Color.parseColor("#cccccc"));
		
		
		// 绘制进度条背景圆圈
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		// The rect is inset by half the 8-pixel stroke so the stroke's outer edge stays inside the
		// square: a 200x200 view gives the rect (4,4,196,196).
		arcRect.left = strokeWidth / 2;
		arcRect.top = strokeWidth / 2;
		arcRect.right = realWidth - strokeWidth / 2;
		arcRect.bottom = realHeight - strokeWidth / 2;
		canvas.drawArc(arcRect, -90, 360, false, paint);

		// 绘制进度
		paint.setColor(this.getResources().getColor(R.color.text_pink_bingbing));
		// The sweep is the float ratio times 360, so progress 30 of 120 gives 90 degrees. With a
		// zero maxProgress the float division gives NaN or infinity rather than an angle.
		canvas.drawArc(arcRect, -90, ((float) progress / (float) maxProgress)
				* 360, false, paint);
	}

	public long getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(long maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(long progress,long maxProgress) {
		this.progress = progress;
		this.maxProgress = maxProgress;
		invalidate();
	}
	
	/**
	 * postInvalidate schedules the redraw on the UI thread, so this may be called from a worker
	 * thread, while setProgress uses invalidate and needs the UI thread.
	 */
	public void setProgressNotInUiThread(long progress,long maxProgress){
        this.progress = progress;
        this.maxProgress = maxProgress;
        this.postInvalidate();
	}

	public String getHint1() {
		return mTxtHint1;
	}

	public void setmTxtHint1(String mTxtHint1) {
		this.mTxtHint1 = mTxtHint1;
	}

	public String getHint2() {
		return mTxtHint2;
	}

	public void setmTxtHint2(String mTxtHint2) {
		this.mTxtHint2 = mTxtHint2;
	}



}
