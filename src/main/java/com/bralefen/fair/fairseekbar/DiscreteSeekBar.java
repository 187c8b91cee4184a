package com.bralefen.fair.fairseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar over whole values from 0 to max (100 unless set). While it is dragged, the value
 * shows in a bubble above the thumb (PopupIndicator). setProgress tells the listener too, with
 * fromUser false.
 */
public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private static final int DEFAULT_TRACK_COLOR = 0xFFB0B0B0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect thumbBounds = new Rect();
    private final int trackHeight;
    private final int thumbRadius;
    private final int pressedThumbRadius;
    private final PopupIndicator indicator;
    private int max = 100;
    private int value;
    private int scrubberColor = Color.DKGRAY;
    private int thumbColor = Color.DKGRAY;
    private int indicatorColor = Color.DKGRAY;
    private boolean dragging;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        trackHeight = Math.max(1, (int) (2 * density));
        thumbRadius = (int) (6 * density);
        pressedThumbRadius = (int) (8 * density);
        indicator = new PopupIndicator(context, attrs, defStyleAttr, String.valueOf(max),
                pressedThumbRadius * 2, (int) (4 * density));
        setup();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setScrubberColor(int color) {
        scrubberColor = color;
        invalidate();
    }

    public void setThumbColor(int thumbColor, int indicatorColor) {
        this.thumbColor = thumbColor;
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /** Hands the colours and the widest value (max) to the indicator; call after changing them. */
    public void setup() {
        indicator.setColors(thumbColor, indicatorColor);
        indicator.setTextAndDismiss(String.valueOf(max));
    }

    public void setMax(int max) {
        this.max = Math.max(0, max);
        indicator.setTextAndDismiss(String.valueOf(this.max));
        if (value > this.max) {
            setProgress(this.max);
        }
        invalidate();
    }

    public int getProgress() {
        return value;
    }

    public void setProgress(int progress) {
        setValue(progress, false);
    }

    private void setValue(int progress, boolean fromUser) {
        int newValue = Math.max(0, Math.min(max, progress));
        if (newValue == value) {
            return;
        }
        value = newValue;
        if (listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
        indicator.setText(String.valueOf(value));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = pressedThumbRadius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private int trackLeft() {
        return getPaddingLeft() + pressedThumbRadius;
    }

    private int trackWidth() {
        return Math.max(0, getWidth() - getPaddingRight() - pressedThumbRadius - trackLeft());
    }

    private int thumbCenterX() {
        return max == 0 ? trackLeft() : trackLeft() + trackWidth() * value / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = trackHeight / 2f;
        int thumbX = thumbCenterX();
        paint.setColor(DEFAULT_TRACK_COLOR);
        canvas.drawRect(thumbX, centerY - half, trackLeft() + trackWidth(), centerY + half, paint);
        paint.setColor(scrubberColor);
        canvas.drawRect(trackLeft(), centerY - half, thumbX, centerY + half, paint);
        paint.setColor(thumbColor);
        canvas.drawCircle(thumbX, centerY, dragging ? pressedThumbRadius : thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(event.getX());
                updateThumbBounds();
                indicator.setText(String.valueOf(value));
                indicator.showAt(this, thumbBounds);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(event.getX());
                    indicator.setCenterX(thumbCenterX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    indicator.hideMarker();
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        int width = trackWidth();
        if (width <= 0) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        setValue(Math.round(fraction * max), true);
        invalidate();
    }

    private void updateThumbBounds() {
        int centerX = thumbCenterX();
        int centerY = getHeight() / 2;
        thumbBounds.set(centerX - pressedThumbRadius, centerY - pressedThumbRadius,
                centerX + pressedThumbRadius, centerY + pressedThumbRadius);
    }

    @Override
    protected void onDetachedFromWindow() {
        indicator.dismiss();
        super.onDetachedFromWindow();
    }
}
