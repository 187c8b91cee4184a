/*
 * Paints a single full-width rectangle whose top edge is set by progress relative to max, with
 * direction and style choosing how that edge moves. Size is read lazily: the first onDraw creates
 * the paint and reads the view size. After that, each layout change only sets a flag so that the
 * next onDraw reads the size again. The setters return this for chaining. Only setProgress
 * requests a redraw, so the other setters take effect on the next draw.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VerticalProgressView extends View implements View.OnLayoutChangeListener{
    public static final int DEFAULT_MAX = 100;

    public enum Direction{
        BOTTOM,
        TOP
    }

    public enum ProgressStyle{
        INCREASE,
        DECREASE
    }

    private int color = Color.GRAY;
    private int progress = 0;
    private int max = DEFAULT_MAX;

    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int barTop = 0;
    private Direction direction = Direction.BOTTOM;
    private ProgressStyle style = ProgressStyle.INCREASE;
    private boolean sizeInitialized = false;
    private boolean layoutChanged = false;

    public VerticalProgressView(Context context) {
        this(context,null);
    }

    public VerticalProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VerticalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnLayoutChangeListener(this);
    }

    /**
     * Runs on the first draw rather than in the constructor, so the size comes from a view that
     * has already been laid out.
     */
    private void initialize(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        viewWidth = getWidth();
        viewHeight = getHeight();
        sizeInitialized = true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        layoutChanged = true;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!sizeInitialized){
            initialize();
        }
        if(layoutChanged) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            layoutChanged = false;
        }

        // With height 200, progress 30 and max 100 this gives 60. Progress is not clamped, so 150
        // gives 300. A max of 0 makes the double division infinite, and the cast turns that into
        // Integer.MAX_VALUE for positive progress.
        int barHeight =  (int)(viewHeight * progress / (max * 1.0));
        // The rectangle always runs from barTop down to the bottom edge. With a barHeight of 60
        // and a height of 200, BOTTOM with INCREASE gives barTop 140, a 60 px bar at the bottom,
        // and BOTTOM with DECREASE gives barTop 60, a 140 px bar. The TOP pairs give the same
        // results with the two styles swapped.
        if(direction == Direction.BOTTOM){
            if(style == ProgressStyle.INCREASE){
                barTop = viewHeight - barHeight;
            }
            if(style == ProgressStyle.DECREASE){
                barTop = barHeight;
            }
        }
        if(direction == Direction.TOP){
            if(style == ProgressStyle.INCREASE){
                barTop = barHeight;
            }
            if(style == ProgressStyle.DECREASE){
                barTop = viewHeight - barHeight;
            }
        }

        paint.setColor(color);
        canvas.drawRect(0,barTop,viewWidth,viewHeight,paint);
    }

    public int getProgress() {
        return progress;
    }

    public VerticalProgressView setProgress(int progress) {
        this.progress = progress;
        // Uses postInvalidate, so this can be called off the UI thread.
        postInvalidate();
        return this;
    }

    public VerticalProgressView setDirectionAndStyle(Direction direction,ProgressStyle style){
        this.direction = direction;
        this.style = style;
        return this;
    }

    public VerticalProgressView setDirection(Direction direction) {
        this.direction = direction;
        return this;
    }

    public int getMax() {
        return max;
    }

    public VerticalProgressView setMax(int max) {
        this.max = max;
        return this;
    }

    public int getColor() {
        return color;
    }

    public VerticalProgressView setColor(int color) {
        this.color = color;
        return this;
    }
}
