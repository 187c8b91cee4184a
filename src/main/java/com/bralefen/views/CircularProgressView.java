package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.utils.DisplayUtils;

/**
 * Loading ring: a turning arc while loading, a full ring once setFullProgress(true).
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean fullProgress = true;
    private float startAngle;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dp2px(2));
        paint.setColor(Color.GRAY);
    }

    public void setFullProgress(boolean full) {
        fullProgress = full;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DisplayUtils.dp2px(24);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        if (fullProgress) {
            canvas.drawArc(oval, 0, 360, false, paint);
            return;
        }
        canvas.drawArc(oval, startAngle, 270, false, paint);
        startAngle = (startAngle + 10) % 360;
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(16);
        }
    }
}
