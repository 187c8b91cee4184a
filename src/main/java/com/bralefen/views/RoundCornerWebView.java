/*
 * Extends CommonWebView so that, after normal drawing, it clears the pixels outside a rounded
 * rectangle and the visible content gets rounded corners. Each corner's radius is read from
 * RoundCornerWebView attributes, defaulting to 0, and kept in cornerRadii, which the setters
 * update. disableClipping stops the clearing step.
 */
package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.bralefen.R;

/**
 * 圆角webView的实现，绘制后清除四个圆角以外的区域
 */
public class RoundCornerWebView extends CommonWebView {

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    /**
     * Configured in the constructor with PorterDuff CLEAR, which makes covered pixels transparent
     * whatever the paint colour is.
     */
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds x/y pairs in the order Path.addRoundRect expects: top-left, top-right, bottom-right,
     * bottom-left. Each corner gets equal x and y, so the arcs are circular.
     */
    private final float[] cornerRadii;

    private float leftTopRadius;
    private float rightTopRadius;
    private float leftBottomRadius;
    private float rightBottomRadius;

    private boolean clippingDisabled;

    public RoundCornerWebView(Context context) {
        this(context, null);
    }

    public RoundCornerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clearPaint.setColor(0);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clippingDisabled = false;
        cornerRadii = new float[8];  //四个角的x、y半径

        // When attrs is null, as with the one-argument constructor, no attribute values are
        // supplied and every radius falls back to the default 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerWebView);
        leftTopRadius = ta.getDimension(R.styleable.RoundCornerWebView_leftTopRadius, 0);
        rightTopRadius = ta.getDimension(R.styleable.RoundCornerWebView_rightTopRadius, 0);
        leftBottomRadius = ta.getDimension(R.styleable.RoundCornerWebView_leftBottomRadius, 0);
        rightBottomRadius = ta.getDimension(R.styleable.RoundCornerWebView_rightBottomRadius, 0);
        cornerRadii[0] = leftTopRadius;
        cornerRadii[1] = leftTopRadius;
        cornerRadii[2] = rightTopRadius;
        cornerRadii[3] = rightTopRadius;
        cornerRadii[4] = rightBottomRadius;
        cornerRadii[5] = rightBottomRadius;
        cornerRadii[6] = leftBottomRadius;
        cornerRadii[7] = leftBottomRadius;
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (clippingDisabled) {
            return;
        }
        clipPath.reset();
        // Inverse winding fills everything outside the rounded rectangle, so only the corner areas
        // are cleared.
        clipPath.setFillType(Path.FillType.INVERSE_WINDING);   //反向填充，只作用于圆角矩形之外的区域
        clipRect.setEmpty();
        // Offsetting by getScrollY keeps the rectangle over the visible part of the scrolled
        // content, so the corners stay at the view's edges.
        clipRect.set(0, getScrollY(), getMeasuredWidth(), getMeasuredHeight() + getScrollY());
        clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);   //添加四个圆角
        canvas.drawPath(clipPath, clearPaint);   //清空四个圆角.

    }

    /**
     * 提供给外部修改圆角弧度的方法
     *
     * @param radius
     */
    public void setLeftTopRadius(float radius) {
        // Does not invalidate; the new radius applies on the next draw. The other radius setters
        // behave the same way.
        leftTopRadius = radius;
        cornerRadii[0] = leftTopRadius;
        cornerRadii[1] = leftTopRadius;
    }

    public void setRightTopRadius(float radius) {
        rightTopRadius = radius;
        cornerRadii[2] = rightTopRadius;
        cornerRadii[3] = rightTopRadius;
    }

    public void setLeftBottomRadius(float radius) {
        leftBottomRadius = radius;
        cornerRadii[6] = leftBottomRadius;
        cornerRadii[7] = leftBottomRadius;
    }

    public void setRightBottomRadius(float radius) {
        rightBottomRadius = radius;
        cornerRadii[4] = rightBottomRadius;
        cornerRadii[5] = rightBottomRadius;
    }

    public void disableClipping() {
        // No method in this class sets the flag back to false.
        this.clippingDisabled = true;
        invalidate();
    }


}
