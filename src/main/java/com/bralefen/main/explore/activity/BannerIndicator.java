/*
 * Draws a row of page markers for the banner, one per item, and highlights the marker at position;
 * it draws nothing for fewer than two items. The two-argument constructor reads sizes and colors
 * from XML attributes, with constant defaults. setStyle chooses right-edge placement and
 * pill-shaped bars instead of centered circles. setPosition and setStyle redraw at once, while
 * setCount and the other setters only store their value, which shows on the next draw.
 */
package com.bralefen.main.explore.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.baseui.R;
import com.bralefen.utils.DisplayUtils;

public class BannerIndicator extends View {
    private Paint paint;
    private int radius;// 指示点半径
    private int gap;// 指示点之间的间距
    private int count;
    private int position;

    private int color;// 非高亮默认颜色
    private int highlightColor;// 高亮颜色
    private Paint highlightPaint;// 背景画笔
    private int highlightBgColor;// 背景颜色
    private int highlightRadius;// 背景圆角半径

    private int highlightPaddingX;// 背景水平内边距
    private int highlightPaddingY;// 背景垂直内边距
    private double highlightScale;// 高亮变大的放大比例
    /**
     * When true, a rounded background is drawn behind all markers; the paint, rectangle and
     * padding for it are set up only in that case.
     */
    private boolean hasBackground = false;
    private RectF highlightRect;

    /**
     * Cached vertical center; it is computed on the first draw with a non-zero height and is not
     * updated after later size changes.
     */
    private int centerY;

    private static final int DEFAULT_COLOR = 0x66ffffff;// #66ffffff
    private static final int DEFAULT_HIGHLIGHT_COLOR = Color.WHITE;// #ffffff
    private static final int DEFAULT_GAP = 14;
    private static final int DEFAULT_RADIUS = 10;
    private static final float DEFAULT_HIGHLIGHT_SCALE = 1.3f;
    private static final int DEFAULT_SELECTED_BACKGROUND = 0x80000000;
    //是否靠右对齐
    private boolean alignEnd;
    //是否为短矩形样式
    private boolean pillShape;

    /**
     * This constructor reads no attributes, so radius, gap and count stay zero until changed;
     * radius, color and count have setters.
     */
    public BannerIndicator(Context context) {
        super(context);
        paint = new Paint();
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute falls back to its constant default, and radius, gap and padding are read
        // as pixel sizes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
        color = ta.getColor(R.styleable.BannerIndicator_color, DEFAULT_COLOR);
        highlightColor = ta.getColor(R.styleable.BannerIndicator_highlightColor, DEFAULT_HIGHLIGHT_COLOR);
        radius = ta.getDimensionPixelSize(R.styleable.BannerIndicator_radius, DEFAULT_RADIUS);
        gap = ta.getDimensionPixelSize(R.styleable.BannerIndicator_gap, DEFAULT_GAP);
        highlightScale = ta.getFloat(R.styleable.BannerIndicator_highlightScale, DEFAULT_HIGHLIGHT_SCALE);
        count = ta.getInt(R.styleable.BannerIndicator_count, 0);
        position = ta.getInt(R.styleable.BannerIndicator_position, 0);
        hasBackground = ta.getBoolean(R.styleable.BannerIndicator_hasBackground, false);
        if (hasBackground) {
            highlightPaddingX = ta.getDimensionPixelSize(R.styleable.BannerIndicator_backgroundPaddingX, 0);
            highlightPaddingY = ta.getDimensionPixelSize(R.styleable.BannerIndicator_backgroundPaddingY, 0);
            highlightBgColor = ta.getColor(R.styleable.BannerIndicator_backgroundColor, DEFAULT_SELECTED_BACKGROUND);
        }
        // Recycled only after every attribute has been read.
        ta.recycle();
        paint = new Paint();
        if (hasBackground) {
            highlightPaint = new Paint();
            highlightPaint.setColor(highlightBgColor);
            highlightPaint.setAntiAlias(true);
            highlightRect = new RectF();
            // Example: radius 10 and vertical padding 4 give a corner radius of 14 and a
            // background 28 pixels tall, so its ends are half circles.
            highlightRadius = radius + highlightPaddingY;// 使背景呈类圆形状
        }
    }

    public void setStyle(boolean alignEnd,boolean pillShape){
        this.alignEnd=alignEnd;
        this.pillShape = pillShape;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One item or none needs no indicator.
        if (count < 2) {
            return;
        }
        if (centerY == 0) {
            centerY = getHeight() / 2;
        }

        int w = getWidth();
        // Width of the circle row; for example, count 3, radius 10 and gap 14 give 60 + 28 = 88
        // pixels, and in a 300-pixel view startX = 106 centers it.
        int pointWidth = radius * 2 * count + gap * (count - 1);
        int startX = (w - pointWidth) / 2;

        // The background is placed from the centered startX, before the end alignment below moves
        // the markers.
        if (hasBackground) {
            highlightRect.set(startX - highlightPaddingX, centerY - highlightRadius,
                    startX + pointWidth + highlightPaddingX, centerY + highlightRadius);
            canvas.drawRoundRect(highlightRect, highlightRadius, highlightRadius, highlightPaint);
        }
        // Walks leftward from the right edge, reserving 20 dp plus gap for the selected marker and
        // 8 dp plus gap for each other one, then 15 dp more; the markers are laid out from that
        // point.
        if (alignEnd){
            int endStartX = getWidth();
            for (int i = 0; i < count; i++) {
                if (position==i){
                    endStartX = endStartX-DisplayUtils.dip2px(20)-gap;
                }else{
                    endStartX = endStartX-DisplayUtils.dip2px(8)-gap;
                }
            }
            startX = endStartX-DisplayUtils.dip2px(15);
        }
        // x is the first marker's center for circles and its left edge for pills.
        int x = startX + radius;
        if (pillShape){
            for (int i = 0; i < count; i++) {
                int color = Color.parseColor("#80ffffff");
                if (position ==i){
                    color = Color.parseColor("#FFFFFF");
                }
                paint.setColor(color);
                if (position == i) {
                    // The selected pill is 20 dp wide and the others 8 dp, all 4 dp tall with
                    // their top at centerY; x advances by each pill's own width plus gap.
                    RectF rectF = new RectF(x,centerY,x+DisplayUtils.dip2px(20),centerY+DisplayUtils.dip2px(4));
                    canvas.drawRoundRect(rectF,10,10,paint);
                    x += gap + DisplayUtils.dip2px(20);

                }else{
                    RectF rectF = new RectF(x,centerY,x+DisplayUtils.dip2px(8),centerY+DisplayUtils.dip2px(4));
                    canvas.drawRoundRect(rectF,10,10,paint);
                    x += gap + DisplayUtils.dip2px(8);
                }
            }
        }else{
            for (int i = 0; i < count; i++) {
                int drawRadius = radius;
                int drawColor = color;
                if (position == i) {
                    // The selected dot grows by highlightScale, but x still advances by the base
                    // diameter, so a larger dot does not shift its neighbours.
                    drawRadius = (int) (radius * highlightScale);
                    drawColor = highlightColor;
                }
                paint.setColor(drawColor);
                canvas.drawCircle(x, centerY, drawRadius, paint);
                x += gap + radius * 2;
            }
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Stores the count without redrawing; the next invalidate, such as from setPosition, shows
        // it.
        this.count = count;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // position is a data index from 0 to count - 1; any other value leaves no marker
        // highlighted.
        this.position = position;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public double getHighlightScale() {
        return highlightScale;
    }

    public void setHighlightScale(double highlightScale) {
        this.highlightScale = highlightScale;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    @Override
    public String toString() {
        return "BannerIndicator{" + "color=" + color + ", highlightColor=" + highlightColor + ", radius="
                + radius + ", highlightScale=" + highlightScale + ", count=" + count + ", position=" + position
                + "}";
    }
}
