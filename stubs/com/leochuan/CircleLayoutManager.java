// Stand-in for the leochuan ViewPagerLayoutManager library (not served by any registry here): lays items on a circle arc.
package com.leochuan;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import android.support.v7.widget.RecyclerView;

public class CircleLayoutManager extends RecyclerView.LayoutManager {
    private static final float ANGLE_INTERVAL = 30f;

    private final boolean rotateItem;
    private int radius;
    private int gravity = Gravity.LEFT;
    private int distanceToBottom;
    private boolean enableBringCenterToFront;
    private int currentPosition;

    public CircleLayoutManager(Context context) {
        this(context, true);
    }

    public CircleLayoutManager(Context context, boolean rotateItem) {
        this.rotateItem = rotateItem;
    }

    public CircleLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this(context, true);
    }

    /** Sets the circle radius in pixels. */
    public void a(int radius) {
        this.radius = radius;
        requestLayout();
    }

    /** Sets the gravity of the circle centre. */
    public void n(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    /** Sets the distance from the circle centre to the bottom edge. */
    public void u(int distanceToBottom) {
        this.distanceToBottom = distanceToBottom;
        requestLayout();
    }

    public void j(boolean enableBringCenterToFront) {
        this.enableBringCenterToFront = enableBringCenterToFront;
    }

    /** The position that sits at the centre of the arc. */
    public int aq() {
        return currentPosition;
    }

    public View c(int position) {
        return findViewByPosition(position);
    }

    /** Turns an item by the angle it has on the circle. */
    protected void a(View child, float angle) {
        if (rotateItem) {
            child.setRotation(angle);
        }
    }

    /** Turns the arc so that position sits at its centre (no animation here). */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        currentPosition = position;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (count == 0) {
            return;
        }
        currentPosition = Math.min(currentPosition, count - 1);
        int centerX = gravity == Gravity.CENTER ? getWidth() / 2 : 0;
        int centerY = getHeight() - distanceToBottom + radius;
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            // The wheel is round: the items past the middle of the list come round on the left of the centre.
            int offset = i - currentPosition;
            if (offset > count / 2) {
                offset -= count;
            } else if (offset < -(count - 1) / 2) {
                offset += count;
            }
            float angle = offset * ANGLE_INTERVAL;
            double rad = Math.toRadians(angle);
            int x = centerX + (int) (radius * Math.sin(rad)) - w / 2;
            int y = centerY - (int) (radius * Math.cos(rad)) - h / 2;
            layoutDecorated(child, x, y, x + w, y + h);
            a(child, angle);
            if (enableBringCenterToFront && i == currentPosition) {
                child.bringToFront();
            }
        }
    }
}
