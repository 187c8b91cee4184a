package com.bralefen.fair.fairseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.bralefen.fair.fairseekbar.drawable.MarkerDrawable;

/**
 * The value bubble that PopupIndicator shows above the thumb: a square sized for the widest value
 * text, with the separation below it as bottom padding. The text shows once the bubble has opened;
 * the end of each animation is passed on to the parent when it listens.
 */
public class Marker extends ViewGroup implements MarkerDrawable.MarkerAnimationListener {
    private final TextView number;
    private final MarkerDrawable markerDrawable;
    private final int thumbSize;
    private int size;

    public Marker(Context context, AttributeSet attrs, int defStyleAttr, String maxValue, int thumbSize, int separation) {
        super(context, attrs, defStyleAttr);
        this.thumbSize = thumbSize;
        number = new TextView(context);
        number.setTextColor(Color.WHITE);
        number.setGravity(Gravity.CENTER);
        number.setSingleLine(true);
        number.setVisibility(View.INVISIBLE);
        addView(number, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        markerDrawable = new MarkerDrawable(Color.GRAY, Color.GRAY);
        markerDrawable.setCallback(this);
        markerDrawable.setMarkerListener(this);
        setPadding(0, 0, 0, separation);
        setWillNotDraw(false);
        resetSizes(maxValue);
    }

    /** Sizes the bubble so that the given text, the widest value, fits inside its circle. */
    public void resetSizes(String maxValue) {
        number.setText(maxValue);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        number.measure(unspecified, unspecified);
        int text = Math.max(number.getMeasuredWidth(), number.getMeasuredHeight());
        size = Math.max(thumbSize, (int) Math.ceil(text * Math.sqrt(2)));
        requestLayout();
    }

    public void setValue(CharSequence value) {
        number.setText(value);
    }

    public void setColors(int normal, int pressed) {
        markerDrawable.setColors(normal, pressed);
    }

    public void animateOpen() {
        markerDrawable.animateToPressed();
    }

    public void animateClose() {
        number.setVisibility(View.INVISIBLE);
        markerDrawable.animateToNormal();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));
        setMeasuredDimension(size, size + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = (size - number.getMeasuredWidth()) / 2;
        int top = (size - number.getMeasuredHeight()) / 2;
        number.layout(left, top, left + number.getMeasuredWidth(), top + number.getMeasuredHeight());
        markerDrawable.setBounds(0, 0, size, size);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        markerDrawable.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == markerDrawable || super.verifyDrawable(who);
    }

    @Override
    public void onOpeningComplete() {
        number.setVisibility(View.VISIBLE);
        ViewParent parent = getParent();
        if (parent instanceof MarkerDrawable.MarkerAnimationListener) {
            ((MarkerDrawable.MarkerAnimationListener) parent).onOpeningComplete();
        }
    }

    @Override
    public void onClosingComplete() {
        ViewParent parent = getParent();
        if (parent instanceof MarkerDrawable.MarkerAnimationListener) {
            ((MarkerDrawable.MarkerAnimationListener) parent).onClosingComplete();
        }
    }
}
