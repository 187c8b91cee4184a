// Stand-in for the reginald CustomSwipeRefreshLayout library (not served by any registry here): pull-to-refresh
// container. Pulling down while the content is at its top moves the custom head view (and, in pull mode, the content)
// down; letting go past the head's height starts a refresh, told to the OnRefreshListener; b() ends it. The head view
// is told each state change, and the OnTargetOffsetTopChangeListener each offset.
package com.reginald.swiperefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class CustomSwipeRefreshLayout extends FrameLayout {
    private static final int REFRESH_MODE_SWIPE = 1;
    private static final int REFRESH_MODE_PULL = 2;
    private static final float DRAG_RATE = 0.5f;
    private static final int RETURN_DURATION_MS = 300;

    private final int touchSlop;
    private final int minTriggerDistance;
    private final int progressBarHeight;
    private final Paint progressBarPaint = new Paint();
    private View headView;
    private OnRefreshListener refreshListener;
    private OnTargetOffsetTopChangeListener offsetListener;
    private int refreshMode = REFRESH_MODE_SWIPE;
    private boolean showTopProgressBar = true;
    private boolean refreshingReturnsToHeaderTop;
    private State state = new State(State.STATE_NORMAL);
    private int offset;
    private float downY;
    private boolean dragging;
    private ValueAnimator offsetAnimator;

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        minTriggerDistance = (int) (64 * density);
        progressBarHeight = (int) (3 * density);
        progressBarPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        setWillNotDraw(false);
    }

    /** Puts the head view above the content; a CustomSwipeRefreshHeadLayout is told each state change. */
    public void setCustomHeadview(View headView) {
        if (this.headView != null) {
            removeView(this.headView);
        }
        this.headView = headView;
        addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyOffset();
    }

    /** Whether a bar shows along the top edge while refreshing. */
    public void b(boolean showTopProgressBar) {
        this.showTopProgressBar = showTopProgressBar;
        invalidate();
    }

    /** 1: the head moves down over the content (swipe); 2: the head and the content move down together (pull). */
    public void setRefreshMode(int refreshMode) {
        this.refreshMode = refreshMode;
        applyOffset();
    }

    /** true: while refreshing the head stays fully shown; false: it goes back up and only the top bar shows. */
    public void setEnableRefreshingReturnToHeaderTop(boolean enabled) {
        refreshingReturnsToHeaderTop = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnTargetOffsetTopChangeListener(OnTargetOffsetTopChangeListener listener) {
        offsetListener = listener;
    }

    /** Whether a refresh is running. */
    public boolean c() {
        return state.a() == State.STATE_REFRESHING;
    }

    /** Ends the running refresh: the head goes back up. */
    public void b() {
        if (!c()) {
            return;
        }
        setState(State.STATE_COMPLETE);
        animateOffsetTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || c() || canContentScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || c()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && !canContentScrollUp()) {
                    dragging = true;
                }
                if (dragging) {
                    cancelAnimation();
                    setOffset((int) Math.max(0, (ev.getY() - downY - touchSlop) * DRAG_RATE));
                    setState(offset >= triggerDistance() ? State.STATE_READY : State.STATE_NORMAL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state.a() == State.STATE_READY) {
                        startRefresh();
                    } else {
                        animateOffsetTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showTopProgressBar && c()) {
            canvas.drawRect(0, 0, getWidth(), progressBarHeight, progressBarPaint);
        }
    }

    private void startRefresh() {
        setState(State.STATE_REFRESHING);
        animateOffsetTo(refreshingReturnsToHeaderTop ? triggerDistance() : 0);
        if (refreshListener != null) {
            refreshListener.a();
        }
    }

    private int triggerDistance() {
        return headView == null ? minTriggerDistance : Math.max(minTriggerDistance, headView.getHeight());
    }

    private boolean canContentScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private void setState(int stateType) {
        if (state.a() == stateType) {
            return;
        }
        State lastState = state;
        state = new State(stateType);
        if (headView instanceof CustomSwipeRefreshHeadLayout) {
            ((CustomSwipeRefreshHeadLayout) headView).a(state, lastState);
        }
        invalidate();
    }

    private void animateOffsetTo(int target) {
        cancelAnimation();
        offsetAnimator = ValueAnimator.ofInt(offset, target);
        offsetAnimator.setDuration(RETURN_DURATION_MS);
        offsetAnimator.addUpdateListener(animation -> {
            setOffset((Integer) animation.getAnimatedValue());
            if (offset == 0 && state.a() == State.STATE_COMPLETE) {
                setState(State.STATE_NORMAL);
            }
        });
        offsetAnimator.start();
    }

    private void cancelAnimation() {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
            offsetAnimator = null;
        }
    }

    private void setOffset(int newOffset) {
        if (newOffset == offset) {
            return;
        }
        offset = newOffset;
        applyOffset();
        if (offsetListener != null) {
            offsetListener.a(offset);
        }
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headView) {
                child.setTranslationY(offset - child.getHeight());
            } else {
                child.setTranslationY(refreshMode == REFRESH_MODE_PULL ? offset : 0);
            }
        }
    }

    /** The head view, told each state change: the new state first, then the one before. */
    public interface CustomSwipeRefreshHeadLayout {
        void a(State currentState, State lastState);
    }

    public interface OnRefreshListener {
        void a();
    }

    /** Told the content's offset from its resting top, in pixels, each time it changes. */
    public interface OnTargetOffsetTopChangeListener {
        void a(int offsetTop);
    }

    public static class State {
        /** Resting, or pulled less than the head's height. */
        private static final int STATE_NORMAL = 0;
        /** Pulled far enough that letting go refreshes. */
        private static final int STATE_READY = 1;
        private static final int STATE_REFRESHING = 2;
        /** The refresh ended and the head is going back up. */
        private static final int STATE_COMPLETE = 3;

        private final int type;

        State(int type) {
            this.type = type;
        }

        /** One of the STATE_ values. */
        public int a() {
            return type;
        }

        @Override
        public String toString() {
            switch (type) {
                case STATE_READY:
                    return "ready";
                case STATE_REFRESHING:
                    return "refreshing";
                case STATE_COMPLETE:
                    return "complete";
                default:
                    return "normal";
            }
        }
    }
}
