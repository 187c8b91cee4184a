/*
 * Draws progress as a line running clockwise around the view's border, starting from one of four
 * corners, over a full background border. A pre-draw listener, added on attach and removed on
 * detach, caches the measured size and each side's share of the perimeter before every frame.
 * onDraw then picks a drawFrom method by startPoint. That method draws each side already passed in
 * full and the current side in part. progress is a fraction of the perimeter: one width and one
 * height share add up to 0.5, so 1 completes the loop.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 沿矩形边框绘制的进度条
 */
public class RectProgressView extends View {

    /**
     * Passed to both paints unchanged; Paint measures stroke width in pixels.
     */
    private int strokeWidth;
    private int drawColor;
    private int backgroundColor;

    private int viewWidth;
    private int viewHeight;

    private StartPoint startPoint;

    private Paint progressPaint;
    private Paint backgroundPaint;

    //四个边长占周长的百分比
    private float widthPerPercent;
    /**
     * Example for a 300×100 view: the perimeter is 800, the width share is 0.375 and the height
     * share is 0.125. Two of each add up to 1.
     */
    private float heightPerPercent;

    private float progress;

    /**
     * Kept in a field so that the same instance can be removed in onDetachedFromWindow.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public final static int DEFAULT_STROKE_WIDTH = 50;
    public final static int DEFAULT_DRAW_COLOR = Color.BLACK;
    /**
     * Colour 0 is fully transparent, so the background border stays invisible until
     * setBackgroundColor is called.
     */
    public final static int DEFAULT_BACKGROUND_COLOR = 0;
    public final static StartPoint DEFAULT_START_POINT = StartPoint.POINT_TOP_LEFT;

    /**
     * This is the only constructor, so the view always needs an AttributeSet argument. Colours and
     * width start from the defaults declared above.
     */
    public RectProgressView(Context context, AttributeSet attrs) {
        super(context,attrs);
        strokeWidth = DEFAULT_STROKE_WIDTH;
        drawColor = DEFAULT_DRAW_COLOR;
        startPoint = DEFAULT_START_POINT;
        backgroundColor = DEFAULT_BACKGROUND_COLOR;

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(drawColor);
        progressPaint.setStrokeWidth(strokeWidth);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(strokeWidth);

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Re-read before every frame, so a resize takes effect before it is drawn.
                // Returning true lets the draw go ahead.
                viewWidth = getMeasuredWidth();
                viewHeight = getMeasuredHeight();
                widthPerPercent = viewWidth * 1.0f / getPerimeter();
                heightPerPercent = viewHeight * 1.0f / getPerimeter();
                return true;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    public void setStartPoint(StartPoint startPoint) {
        this.startPoint = startPoint;
    }

    /**
     * Does not invalidate; the new width shows on the next redraw.
     */
    public void setStrokeWidth(int strokeWidthDp) {
        strokeWidth = strokeWidthDp;
        progressPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeWidth(strokeWidth);
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
        progressPaint.setColor(this.drawColor);
        // postInvalidate can be called from any thread, so progress and colours may be set off the
        // UI thread.
        postInvalidate();
    }

    @Override
    public void setBackgroundColor(int color){
        backgroundColor = color;
        backgroundPaint.setColor(backgroundColor);
        postInvalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    private int getPerimeter() {
        return (viewHeight + viewWidth) * 2;
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // A zero width or height means the pre-draw listener has not run yet, so nothing is drawn.
        if (canvas == null || progress > 100 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if(progress > 0) {
            // The background border is drawn first so that the progress line paints over it.
            drawBorder(canvas);
            switch (startPoint) {
                case POINT_TOP_LEFT:
                    drawFromTopLeft(canvas);
                    break;
                case POINT_TOP_RIGHT:
                    drawFromTopRight(canvas);
                    break;
                case POINT_BOTTOM_LEFT:
                    drawFromBottomLeft(canvas);
                    break;
                case PONIT_BOTTOM_RIGHT:
                    drawFromBottomRight(canvas);
                    break;
                default:
                    drawBorder(canvas);
                    break;
            }
        }
        else {
            drawBorder(canvas);
        }
    }

    /**
     * Runs left side up, top rightward, right side down, then bottom leftward. Example at 300×100
     * with progress 0.0625: the height share is 0.125, so the line goes from y 100 up to y 50.
     */
    private void drawFromBottomLeft(Canvas canvas) {
        if(progress <= heightPerPercent) {  //竖线：0 ~ heightPerPercent
            canvas.drawLine(0, viewHeight, 0, viewHeight * (1 - progress / heightPerPercent), progressPaint);
        }else if(progress <= widthPerPercent + heightPerPercent){ //竖线+上面横线 heightPerPercent ~ widthPerPercent + heightPerPercent
            // Full sides stop strokeWidth/2 short of the next corner, where the next side's stroke
            // already starts. This keeps corners from being painted twice.
            canvas.drawLine(0, viewHeight, 0, strokeWidth/2, progressPaint);
            canvas.drawLine(0, 0, viewWidth * ((progress - heightPerPercent) / widthPerPercent), 0, progressPaint);
        }else if(progress <= widthPerPercent + heightPerPercent * 2){  //左竖线+上横线+右竖线 widthPerPercent + heightPerPercent ~ widthPerPercent + heightPerPercent * 2
            canvas.drawLine(0, viewHeight, 0, strokeWidth/2, progressPaint);
            canvas.drawLine(0, 0, viewWidth - strokeWidth/2, 0, progressPaint);
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight * ((progress - heightPerPercent - widthPerPercent) / heightPerPercent), progressPaint);
        }else{  //左竖线+上横线+右竖线+下横线  widthPerPercent + heightPerPercent * 2 ~ 1
            canvas.drawLine(0, viewHeight, 0, strokeWidth/2, progressPaint);
            canvas.drawLine(0, 0, viewWidth - strokeWidth/2, 0, progressPaint);
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight - strokeWidth/2, progressPaint);
            canvas.drawLine(viewWidth, viewHeight, viewWidth * (1 - (progress - heightPerPercent * 2 - widthPerPercent) / widthPerPercent), viewHeight, progressPaint);
        }
    }
    /**
     * Runs bottom leftward, left side up, top rightward, then right side down. Each threshold adds
     * the share of the side just finished.
     */
    private void drawFromBottomRight(Canvas canvas) {
        if(progress <= widthPerPercent) {  //横线：0 ~ widthPerPercent
            canvas.drawLine(viewWidth, viewHeight, viewWidth * (1 - progress / widthPerPercent), viewHeight, progressPaint);
        }else if(progress <= widthPerPercent + heightPerPercent){ //横线+左竖线 widthPerPercent ~ widthPerPercent + heightPerPercent
            canvas.drawLine(viewWidth, viewHeight, strokeWidth/2, viewHeight, progressPaint);
            canvas.drawLine(0, viewHeight, 0, viewHeight * (1 - (progress - widthPerPercent) / heightPerPercent), progressPaint);
        }else if(progress <= widthPerPercent * 2 + heightPerPercent){  //横线+左竖线+上横线 widthPerPercent + heightPerPercent ~ widthPerPercent * 2 + heightPerPercent
            canvas.drawLine(viewWidth, viewHeight, strokeWidth/2, viewHeight, progressPaint);
            canvas.drawLine(0, viewHeight, 0, strokeWidth/2, progressPaint);
            canvas.drawLine(0, 0, ((progress - heightPerPercent - widthPerPercent))/ widthPerPercent * viewWidth, 0, progressPaint);
        }else{  //横线+左竖线+上横线+右竖线  widthPerPercent * 2 + heightPerPercent ~ 1
            canvas.drawLine(viewWidth, viewHeight, strokeWidth/2, viewHeight, progressPaint);
            canvas.drawLine(0, viewHeight, 0, strokeWidth/2, progressPaint);
            canvas.drawLine(0, 0, viewWidth - strokeWidth/2, 0, progressPaint);
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight * ((progress - heightPerPercent - widthPerPercent * 2) / heightPerPercent), progressPaint);
        }
    }
    /**
     * Runs top rightward, right side down, bottom leftward, then left side up. Example at 300×100
     * with progress 0.5: 0.375 < 0.5 ≤ 0.5, so the top is full and the right side reaches 100 ×
     * (0.125 / 0.125) = 100.
     */
    private void drawFromTopLeft(Canvas canvas) {
        if(progress <= widthPerPercent) {  //横线：0 ~ widthPerPercent
            canvas.drawLine(0, 0, viewWidth * (progress/widthPerPercent), 0, progressPaint);
        }else if(progress <= widthPerPercent + heightPerPercent){ //横线+右竖线 widthPerPercent ~ widthPerPercent + heightPerPercent
            canvas.drawLine(0, 0, viewWidth - strokeWidth / 2, 0, progressPaint);
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight * ((progress - widthPerPercent) / heightPerPercent), progressPaint);
        }else if(progress <= widthPerPercent * 2 + heightPerPercent){  //横线+右竖线+下横线 widthPerPercent + heightPerPercent ~ widthPerPercent * 2 + heightPerPercent
            canvas.drawLine(0, 0, viewWidth - strokeWidth / 2, 0, progressPaint);
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight - strokeWidth/2, progressPaint);
            canvas.drawLine(viewWidth, viewHeight, viewWidth * (1 - (progress - widthPerPercent - heightPerPercent) / widthPerPercent), viewHeight, progressPaint);
        }else{  //横线+右竖线+下横线+左竖线  widthPerPercent * 2 + heightPerPercent ~ 1
            canvas.drawLine(0, 0, viewWidth - strokeWidth / 2, 0, progressPaint);
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight - strokeWidth/2, progressPaint);
            canvas.drawLine(viewWidth, viewHeight, strokeWidth/2, viewHeight, progressPaint);
            canvas.drawLine(0, viewHeight, 0, viewHeight * (1 - (progress - widthPerPercent * 2 - heightPerPercent) / heightPerPercent), progressPaint);
        }
    }

    /**
     * Runs right side down, bottom leftward, left side up, then top rightward.
     */
    private void drawFromTopRight(Canvas canvas) {
        if(progress <= heightPerPercent) {  //竖线：0 ~ heightPerPercent
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight * (progress / heightPerPercent), progressPaint);
        }else if(progress <= widthPerPercent + heightPerPercent){ //竖线+下横线 heightPerPercent ~ widthPerPercent + heightPerPercent
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight - strokeWidth/2, progressPaint);
            canvas.drawLine(viewWidth, viewHeight, viewWidth * (1 - (progress - heightPerPercent) / widthPerPercent), viewHeight, progressPaint);
        }else if(progress <= widthPerPercent + heightPerPercent * 2){  //竖线+下横线+左竖线 widthPerPercent + heightPerPercent ~ widthPerPercent + heightPerPercent * 2
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight - strokeWidth/2, progressPaint);
            canvas.drawLine(viewWidth, viewHeight, strokeWidth/2, viewHeight, progressPaint);
            canvas.drawLine(0, viewHeight, 0, viewHeight * (1 - (progress - widthPerPercent - heightPerPercent) / heightPerPercent), progressPaint);
        }else{  //竖线+下横线+左竖线+上横线  widthPerPercent + heightPerPercent * 2 ~ 1
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight - strokeWidth/2, progressPaint);
            canvas.drawLine(viewWidth, viewHeight, strokeWidth/2, viewHeight, progressPaint);
            canvas.drawLine(0, viewHeight, 0, strokeWidth/2, progressPaint);
            canvas.drawLine(0, 0, viewWidth * ((progress - heightPerPercent * 2 - widthPerPercent) / widthPerPercent), 0, progressPaint);
        }
    }

    /**
     * Draws all four sides in the background paint, with the same corner trimming as the progress
     * line.
     */
    private void drawBorder(Canvas canvas) {
        canvas.drawLine(0, 0, viewWidth - strokeWidth/2, 0, backgroundPaint);
        canvas.drawLine(viewWidth, 0, viewWidth, viewHeight - strokeWidth/2, backgroundPaint);
        canvas.drawLine(viewWidth, viewHeight, strokeWidth/2, viewHeight, backgroundPaint);
        canvas.drawLine(0, viewHeight, 0, strokeWidth/2, backgroundPaint);
    }

    public enum StartPoint {
        POINT_TOP_LEFT, POINT_TOP_RIGHT, POINT_BOTTOM_LEFT, PONIT_BOTTOM_RIGHT
    }

}
