/*
 * Adds press feedback and click handling to the rotating image view: a touch down grows the view
 * to 1.2 times its size through scaleX and scaleY animators, and an up or cancel shrinks it back,
 * each over 200 ms. On up, the click fires only if the finger's raw screen position still lies in
 * the rectangle taken from the screen origin captured at touch down and the size recorded in
 * onSizeChanged. onTouchEvent consumes every event, so the view receives the whole gesture.
 */
package com.bralefen.views.touchscaleimge;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

public class TouchScaleImageView extends CustomRotateView {

    // The ratio when scale image.
    private static final float PRESSED_SCALE = 1.2f;
    private static final int ANIMATION_DURATION = 200;

    // The all animators.
    private Animator scaleUpAnimator;
    private Animator scaleDownAnimator;

    // Current view size.
    private int viewWidth;
    private int viewHeight;

    // The current view locaiton origin on screen.
    private float originX;
    private float originY;

    /**
     * Built on the constructing thread, so posted animator starts run on that thread's looper
     * after the current touch callback returns.
     */
    private Handler handler = new Handler();
    /**
     * Reused buffer for getLocationOnScreen, filled with x then y.
     */
    private int[] location = new int[2];

    public TouchScaleImageView(Context context) {
        this(context, null);
    }

    public TouchScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchScaleImageView(Context context, AttributeSet attrs, int style) {
        super(context, attrs);
        initAnimators();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Read by isTouchInside; both stay 0 until the first size change.
        viewHeight = getHeight();
        viewWidth = getWidth();
    }

    private void initAnimators() {
        // In the layout preview the animators are not created.
        if (isInEditMode()) return;

        scaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
            PropertyValuesHolder.ofFloat("scaleX", 1.0f, PRESSED_SCALE),
            PropertyValuesHolder.ofFloat("scaleY", 1.0f, PRESSED_SCALE));
        scaleUpAnimator.setDuration(ANIMATION_DURATION);
        scaleUpAnimator.setInterpolator(new LinearInterpolator());

        scaleDownAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
            PropertyValuesHolder.ofFloat("scaleX", PRESSED_SCALE, 1.0f),
            PropertyValuesHolder.ofFloat("scaleY", PRESSED_SCALE, 1.0f));
        scaleDownAnimator.setDuration(ANIMATION_DURATION);
        scaleDownAnimator.setInterpolator(new LinearInterpolator());
    }

    @Override public boolean callOnClick() {
        // Stops a disabled or non-clickable view from running its click listener when onTouchEvent
        // calls this.
        if (!isEnabled() || !isClickable()) {
            return false;
        }

        return super.callOnClick();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The origin is taken in screen coordinates so it matches getRawX and getRawY on
                // release.
                getLocationOnScreen(location);
                originX = location[0];
                originY = location[1];
                handler.post(new Runnable() {
                    @Override public void run() {
                        scaleUpAnimator.start();
                    }
                });
                // Returning true on down claims the gesture, so the later UP and CANCEL reach this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
                handler.post(new Runnable() {
                    @Override public void run() {
                        scaleDownAnimator.start();
                    }
                });
                // A finger that slid off before lifting still shrinks the view back but produces
                // no click.
                if (isTouchInside(event.getRawX(), event.getRawY())) {
                    callOnClick();
                } else {
                    Log.i("xwc", "not in imageView");
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.post(new Runnable() {
                    @Override public void run() {
                        scaleDownAnimator.start();
                    }
                });
                break;
        }

        // Moves and any other actions are consumed too.
        return true;
    }

    protected boolean isTouchInside(float touchX, float touchY) {
        // All four edges are inclusive, e.g. origin (100, 200) with an 80x80 size accepts raw
        // points from (100, 200) through (180, 280).
        return touchX >= originX
                && touchX <= originX + viewWidth
                && touchY >= originY
                && touchY <= originY + viewHeight;
    }
}
