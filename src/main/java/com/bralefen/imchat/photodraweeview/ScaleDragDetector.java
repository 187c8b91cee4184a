/*
 * Turns a raw touch stream into scale, drag and fling callbacks on an OnScaleDragGestureListener.
 * Each event given to onTouchEvent goes first to a platform ScaleGestureDetector, which calls back
 * onScale and onScaleEnd here. Then updateActivePointer chooses which finger to follow, and
 * processTouchAction measures that finger's movement. The active pointer, last touch position,
 * drag flag and velocity tracker persist across calls. Events are therefore expected in gesture
 * order, starting with ACTION_DOWN.
 */
package com.bralefen.imchat.photodraweeview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detector delegate class to notify its listener of scaling and drag events
 */
public class ScaleDragDetector implements
        ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Marks that no finger is followed, set after UP or CANCEL; updateActivePointer then looks up
     * pointer id 0 instead.
     */
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Minimum speed in pixels per second from ViewConfiguration; ACTION_UP compares the tracked
     * velocity against it.
     */
    private final float minFlingVelocity;
    /**
     * Distance in pixels the pointer must travel from the last touch position before dragging
     * starts.
     */
    private final float touchSlop;
    private final OnScaleDragGestureListener listener;
    private final ScaleGestureDetector scaleDetector;

    /**
     * Obtained on each ACTION_DOWN and recycled and nulled on UP or CANCEL, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;

    private boolean isDragging;

    /**
     * Position of the followed pointer at the last reported drag step; drag deltas are measured
     * from here.
     */
    float lastTouchX;
    float lastTouchY;

    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Index of activePointerId within the current event, recomputed on every event because indices
     * shift as fingers go down and up.
     */
    private int activePointerIndex = 0;

    public ScaleDragDetector(Context context, OnScaleDragGestureListener listener) {
        this.scaleDetector = new ScaleGestureDetector(context, this);
        this.listener = listener;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float scaleFactor = detector.getScaleFactor();

        // A NaN or infinite factor is dropped rather than passed on; returning false tells
        // ScaleGestureDetector the event was not handled.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
            return false;

        listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true is what lets the detector go on to report onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd();
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return isDragging;
    }

    private float getActiveX(MotionEvent ev) {
        try {
            // If activePointerIndex is -1 or out of range the call throws, and the event's first
            // pointer is used instead.
            return MotionEventCompat.getX(ev, activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return MotionEventCompat.getY(ev, activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event before drag handling, so a pinch and a drag can both
        // be reported from the same stream; returning true keeps the gesture's later events
        // coming.
        scaleDetector.onTouchEvent(ev);

        final int action = MotionEventCompat.getActionMasked(ev);
        updateActivePointer(action, ev);
        processTouchAction(action,ev);
        return true;
    }

    private void updateActivePointer(final int action, MotionEvent ev) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                break;

            // When the followed finger lifts, tracking switches to another finger: index 1 if the
            // lifting one was 0, otherwise 0. lastTouch is reset to that finger so the next move
            // does not jump by the gap between fingers.
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

                if (pointerId == activePointerId) {
                    final int newPointerIndex =
                            pointerIndex == 0
                                    ? 1
                                    : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                    lastTouchX = MotionEventCompat.getX(ev, newPointerIndex);
                    lastTouchY = MotionEventCompat.getY(ev, newPointerIndex);
                }
                break;
        }

        // Recomputed after every action; with no active pointer, id 0 is looked up, and an absent
        // id gives -1, which getActiveX and getActiveY recover from.
        activePointerIndex = MotionEventCompat.findPointerIndex(ev,
                activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
    }

    private void processTouchAction(final int action, MotionEvent ev) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }
                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                // Each new gesture starts undecided until movement passes touchSlop.
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;

                if (!isDragging) {
                    // Once crossed, the slop test is not repeated. Example: touchSlop 8, dx 6, dy
                    // 6 gives sqrt(72) ≈ 8.49 ≥ 8, so dragging starts and onDrag(6, 6) fires in
                    // the same event.
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (isDragging) {
                    listener.onDrag(dx, dy);

                    // lastTouch only advances while dragging, so before the slop is crossed the
                    // distance keeps building from the DOWN position.
                    lastTouchX = x;
                    lastTouchY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    if (null != velocityTracker) {
                        lastTouchX = getActiveX(ev);
                        lastTouchY = getActiveY(ev);

                        velocityTracker.addMovement(ev);
                        // 1000 makes the velocity pixels per second, the same unit as
                        // minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity();
                        final float vY = velocityTracker.getYVelocity();

                        // A fling needs only one fast axis, and the velocities are passed negated.
                        // Example: minimum 50, vX -30, vY 120: max(30, 120) = 120 ≥ 50, so
                        // onFling(x, y, 30, -120) fires.
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                        }
                    }
                }

                // The tracker is released whether or not a fling was reported.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
    }
}
