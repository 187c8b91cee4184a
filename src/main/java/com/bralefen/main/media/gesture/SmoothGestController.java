package com.bralefen.main.media.gesture;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Drag-to-close for a shown image: a vertical drag moves the view and fades the background; let
 * go past a quarter of the view's height it ends (STATE_END), else the view springs back.
 */
public class SmoothGestController {

    public enum Status {
        STATE_DRAGGING, STATE_RESTORED, STATE_END
    }

    public interface onTransformListener {
        void onTransform(Status status);
    }

    private final View view;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    private OnAlphaChangeListener alphaChangeListener;
    private onTransformListener transformListener;

    public SmoothGestController(View view) {
        this.view = view;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public void setOnAlphaChangeListener(OnAlphaChangeListener alphaChangeListener) {
        this.alphaChangeListener = alphaChangeListener;
    }

    public void setOnTransformListener(onTransformListener transformListener) {
        this.transformListener = transformListener;
    }

    /**
     * Returns true while the event belongs to a drag, so the view does not take it as a tap.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(event.getRawX() - downX)) {
                    dragging = true;
                    notifyTransform(Status.STATE_DRAGGING);
                }
                if (dragging) {
                    view.setTranslationY(dy);
                    notifyAlpha(1f - Math.min(1f, Math.abs(dy) / Math.max(1, view.getHeight())));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(view.getTranslationY()) > view.getHeight() / 4f) {
                    notifyTransform(Status.STATE_END);
                } else {
                    view.animate().translationY(0).start();
                    notifyAlpha(1f);
                    notifyTransform(Status.STATE_RESTORED);
                }
                return true;
            default:
                return dragging;
        }
    }

    private void notifyAlpha(float alpha) {
        if (alphaChangeListener != null) {
            alphaChangeListener.onAlphaChange(alpha);
        }
    }

    private void notifyTransform(Status status) {
        if (transformListener != null) {
            transformListener.onTransform(status);
        }
    }
}
