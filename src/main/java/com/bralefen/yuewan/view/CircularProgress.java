/*
 * Draws a circular progress indicator: a white disc, an inset coloured disc, and a filled wedge
 * that sweeps clockwise from 12 o'clock by the angle given to setAngle. Every shape is sized from
 * the view's width, so the view is expected to be square.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralefen.R;

public class CircularProgress extends View {
    private Paint paint;
    private float mAngle;

    private Context mContext;

    public CircularProgress(Context context) {
        super(context);
        initView(context);
    }

    public CircularProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CircularProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        paint = new Paint();
        mContext = context;
    }

    /**
     * Angle in degrees; for example 90 fills the quarter from 12 to 3 o'clock, and each call
     * triggers a redraw.
     */
    public void setAngle(float angle) {
        this.mAngle = angle;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setAntiAlias(true);
        // Height is taken from the width here too, so a taller view leaves the area below the
        // circle undrawn.
        RectF whiteDiscOval = new RectF(0, 0, getWidth(), getWidth());

        paint.setColor(Color.WHITE);//设置圆弧的颜色
        paint.setStrokeWidth(3);//画线的宽度

        canvas.drawArc(whiteDiscOval, -90, 360, true, paint);//画圆弧，第一个参数是RectF对象，第二个是起始角度，第三个是跨的角度，第四个为true时包含圆心
        // Insetting by 3 px leaves a 3 px white ring around the coloured disc.
        RectF colorDiscOval = new RectF(3, 3, getWidth() - 3, getWidth() - 3);
        paint.setColor(getContext().getResources().getColor(R.color.aE));//设置圆弧的颜色
        canvas.drawArc(colorDiscOval, -90, 360, true, paint);
        // The progress wedge is inset by only 2 px, so it covers 1 px of the white ring's inner
        // edge.
        RectF oval = new RectF(2, 2, getWidth() - 2, getWidth() - 2);
        paint.setColor(getContext().getResources().getColor(R.color.gw));//设置圆弧的颜色
        canvas.drawArc(oval, -90, mAngle, true, paint);//画进度圆弧，跨的角度为mAngle

    }
}
