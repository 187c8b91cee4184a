/*
 * Draws expanding rings behind a centred bitmap and redraws itself about every 16 ms while
 * running. Styled attributes supply the colour, the bitmap, the ring count, the spacing and
 * whether it starts running. Each ring is one stroke width in mStrokeWidthArr. The widths start
 * staggered below zero, grow by 4 each frame and wrap back to 0 past half the view width. Leaving
 * the window stops the animation, and attaching again resumes it if it had been running.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bralefen.R;

public class WaterRippleView extends View {

    /**
     * 扩散图片
     */
    private Bitmap mBitmap;
    /**
     * 扩散波纹的个数
     */
    private int mRippleCount;
    /**
     * 两个波纹的扩散间隔  单位为px
     */
    private int mRippleSpacing;
    /**
     * view显示的屏幕宽度 单位为px
     */
    private int mWidth;
    /**
     * view显示的屏幕高度 单位为px
     */
    private int mHeight;
    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * 控制波纹的画笔宽度的数组
     */
    private int[] mStrokeWidthArr;
    /**
     * 控制波纹的画笔宽度的最大值
     */
    private int mMaxStrokeWidth;
    /**
     * 波纹效果是否在运行
     */
    private boolean mRunning=false;
    /**
     * 波纹是否因离开窗口而停止，重新进入窗口时恢复
     */
    private boolean mStoppedByDetach=false;

    public WaterRippleView(Context context) {
        this(context,null);
    }

    public WaterRippleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WaterRippleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Attributes are read by index: 0 running, 1 drawable, 2 colour, 3 count (default 2), 4
        // spacing (default 16 px).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Sg);
        int mColor = typedArray.getColor(2, ContextCompat.getColor(context, R.color.bp));
        Drawable mDrawable = typedArray.getDrawable(1);
        mRippleCount = typedArray.getInt(3, 2);
        mRippleSpacing = typedArray.getDimensionPixelSize(4, 16);
        mRunning = typedArray.getBoolean(0, false);
        typedArray.recycle();

        // The drawable attribute must be a BitmapDrawable for this cast.
        mBitmap = ((BitmapDrawable) mDrawable).getBitmap();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // STROKE draws each ring as an outline whose thickness is the stroke width.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The preferred size is count × spacing × 2, for example 2 × 16 × 2 = 64 px. resolveSize
        // uses an exact spec as given and shrinks the size to fit an AT_MOST limit.
        int imageViewWidth = mRippleCount * mRippleSpacing * 2;
        mWidth = resolveSize(imageViewWidth, widthMeasureSpec);
        mHeight = resolveSize(imageViewWidth, heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
        mMaxStrokeWidth =mWidth/2;
        // Every measure pass rebuilds the widths, which restarts the animation.
        initArray();
    }

    /**
     * 初始化画笔宽数组
     */
    private void initArray() {
        mStrokeWidthArr = new int[mRippleCount];
        for (int i = 0; i < mStrokeWidthArr.length; i++) {
            // Example: max 32 and count 2 give {0, -16}. The second ring appears after 4 frames of
            // +4.
            mStrokeWidthArr[i] = -mMaxStrokeWidth / mRippleCount * i;
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // When not running nothing is drawn and no next frame is scheduled.
        if(mRunning){
            drawRipple(canvas);
            // The next frame is queued first. The bitmap is drawn after the rings, so it sits on
            // top.
            postInvalidateDelayed(16);
            drawBitmap(canvas);
        }
    }

    /**
     * 绘制中心的图片
     * @param canvas
     */
    private void drawBitmap(Canvas canvas) {
        int centerX = mWidth / 2;
        int centerY = mHeight / 2;
        canvas.drawBitmap(mBitmap, centerX - mBitmap.getWidth() / 2, centerY - mBitmap.getHeight() / 2, null);
    }

    /**
     * 绘制扩散波纹
     * @param canvas
     */
    private void drawRipple(Canvas canvas) {
        for (int width : mStrokeWidthArr) {
            // Negative widths are rings that have not started yet.
            if (width>=0){
                mPaint.setStrokeWidth(width);
                // Alpha falls linearly from 50 to 0 as the width grows. For example, width 16 with
                // max 32 gives 25.
                mPaint.setAlpha(50-(50* width)/this.mMaxStrokeWidth);
                // A stroke of width w on a circle of radius w/2 covers from the centre out to
                // radius w, so each ring shows as a solid disc.
                canvas.drawCircle( mWidth/2, mHeight/2, (width/2), mPaint);
            }
        }
        for (int i=0;i<mStrokeWidthArr.length;i++){
            //4为扩散移动的速度 调整参数
            mStrokeWidthArr[i]+=4;
            // Example: with max 32, a width of 32 is still drawn, at alpha 0. The next frame's 36
            // wraps to 0. Wrapping to 0 rather than a negative value keeps the rings' spacing.
            if (mStrokeWidthArr[i]>mMaxStrokeWidth){
                mStrokeWidthArr[i]=0;
            }
        }
    }
    public  void stop(){
        // Does not invalidate. The frame already scheduled draws nothing, and the loop ends there.
        mRunning = false;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only what the last detach stopped; an explicit stop() before it stays stopped.
        if (mStoppedByDetach) {
            mStoppedByDetach = false;
            mRunning = true;
            invalidate();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Records whether the animation was running, so that onAttachedToWindow restores only that
        // state.
        mStoppedByDetach = mRunning;
        stop();
    }
}
