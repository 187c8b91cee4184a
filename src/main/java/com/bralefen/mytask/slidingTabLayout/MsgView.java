/*
 * A TextView whose background is a rounded, stroked shape set from XML attributes or setters. Each
 * setter stores its value and calls updateBackground, which refreshes the one shared
 * GradientDrawable and installs it in a new StateListDrawable. When isCircle is set, onLayout
 * makes the corner radius half the height, so the shape follows the laid-out size. When isSquare
 * is set and the view already has a size, onMeasure makes it square at its larger side.
 */
package com.bralefen.mytask.slidingTabLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralefen.R;

public class MsgView extends TextView {

    private Context context;

    private int backgroundColor;
    private int cornerRadius;
    private int strokeColor;
    private int strokeWidth;
    private boolean isCircle;
    private boolean isSquare;
    /**
     * One drawable reused by every updateBackground call; its colour, radius and stroke are
     * overwritten each time.
     */
    private GradientDrawable bgDrawable = new GradientDrawable();

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs);
    }

    /**
     * Reads attributes by position. Colours default to transparent and sizes to 0, and dimensions
     * come back already in px.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MsgView);
        backgroundColor = ta.getColor(0, Color.TRANSPARENT);
        cornerRadius = ta.getDimensionPixelSize(1, 0);
        strokeWidth = ta.getDimensionPixelSize(5, 0);
        strokeColor = ta.getColor(4, Color.TRANSPARENT);
        isCircle = ta.getBoolean(2, false);
        isSquare = ta.getBoolean(3, false);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Needs a size from an earlier layout, so the first measure pass is never squared.
        // Example: 40 by 18 px becomes an exact 40 by 40 spec on both axes.
        if (isSquare() && getWidth() > 0 && getHeight() > 0) {
            int maxSize = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isCircle()) {
            // The half height is already in px, so it is stored directly as the radius.
            cornerRadius = getHeight() / 2;
        }
        updateBackground();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        updateBackground();
    }

    /**
     * Takes dp and stores px, while the XML path stores px directly. A later layout overwrites
     * this radius when isCircle is set.
     */
    public void setCornerRadius(int radius) {
        this.cornerRadius = dpToPx(radius);
        updateBackground();
    }

    /**
     * Takes dp and stores px: at density 2, 1 dp becomes 2 px.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = dpToPx(strokeWidth);
        updateBackground();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateBackground();
    }

    public void setCircle(boolean circle) {
        isCircle = circle;
        updateBackground();
    }

    public void setSquare(boolean square) {
        isSquare = square;
        updateBackground();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public boolean isCircle() {
        return isCircle;
    }

    public boolean isSquare() {
        return isSquare;
    }

    /**
     * Adds 0.5 before the cast to round to the nearest px: 3 dp at density 1.5 is 4.5 + 0.5 = 5
     * px.
     */
    protected int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    protected int spToPx(float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Radius and stroke width come from the fields; the colours come from the arguments.
     */
    private void updateDrawable(GradientDrawable bgDrawable, int backgroundColor, int strokeColor) {
        bgDrawable.setColor(backgroundColor);
        bgDrawable.setCornerRadius(cornerRadius);
        bgDrawable.setStroke(strokeWidth, strokeColor);
    }

    public void updateBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        updateDrawable(bgDrawable, backgroundColor, strokeColor);
        // The minus sign registers the drawable for the not-pressed state.
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, bgDrawable);
        // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stateListDrawable);
        } else {
            setBackgroundDrawable(stateListDrawable);
        }
    }

}
