package com.prinono.zego.widgets;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Moves a view with the finger, inside a drag area that starts at the top left corner. Touches
 * that don't move past the touch slop are left to the view, so clicks still work. When the drag
 * ends, the view can snap to the nearer side edge.
 */
public class MyDragListener2 implements View.OnTouchListener {

    public interface OnDragTouchCallback {
        void onDragStart();

        void onDragEnd();
    }

    private final View target;
    private OnDragTouchCallback callback;
    private int areaWidth;
    private int areaHeight;
    private boolean edgeAttach = true;
    private boolean dragHorizontal = true;
    private boolean dragVertical = true;
    private boolean touchEnabled = true;
    private boolean dragging;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;

    public MyDragListener2(View target) {
        this.target = target;
    }

    public void setOnDragTouchCallback(OnDragTouchCallback callback) {
        this.callback = callback;
    }

    /**
     * The size of the area the view stays in; 0 leaves that direction unbounded.
     */
    public void setDragArea(int width, int height) {
        areaWidth = width;
        areaHeight = height;
    }

    public void setEdgeAttach(boolean edgeAttach) {
        this.edgeAttach = edgeAttach;
    }

    public void setDragHorizontal(boolean dragHorizontal) {
        this.dragHorizontal = dragHorizontal;
    }

    public void setDragVertical(boolean dragVertical) {
        this.dragVertical = dragVertical;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        if (!touchEnabled) {
            cancelDrag();
        }
    }

    /**
     * Forgets a drag in progress; the next move past the slop starts a new one from where the
     * finger went down. onDragStart may call it: the drag is marked after that call.
     */
    public void resetDrag() {
        dragging = false;
    }

    /**
     * Ends a drag in progress where the view is; the callback hears that it ended.
     */
    public void cancelDrag() {
        if (dragging) {
            dragging = false;
            if (callback != null) {
                callback.onDragEnd();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = target.getX();
                downY = target.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = dragHorizontal ? event.getRawX() - downRawX : 0;
                float dy = dragVertical ? event.getRawY() - downRawY : 0;
                if (!dragging) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
                        return false;
                    }
                    if (callback != null) {
                        callback.onDragStart();
                    }
                    dragging = true;
                }
                if (dragHorizontal) {
                    target.setX(clamp(downX + dx, areaWidth - target.getWidth()));
                }
                if (dragVertical) {
                    target.setY(clamp(downY + dy, areaHeight - target.getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (edgeAttach && areaWidth > 0) {
                    boolean left = target.getX() + target.getWidth() / 2f < areaWidth / 2f;
                    target.setX(left ? 0 : areaWidth - target.getWidth());
                }
                if (callback != null) {
                    callback.onDragEnd();
                }
                return true;
        }
        return dragging;
    }

    private static float clamp(float value, int max) {
        if (value < 0) {
            return 0;
        }
        return max > 0 && value > max ? max : value;
    }
}
