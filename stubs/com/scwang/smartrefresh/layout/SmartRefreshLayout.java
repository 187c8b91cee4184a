// Stand-in for SmartRefreshLayout 1.x (not served by any registry here): pull-to-refresh container. Pulling down
// while the content is at its top moves the content down; letting go past the header height starts a refresh, told
// to the OnRefreshListener, and the content stays down until g() ends it. The app draws its own header.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int headerHeight;
    private OnRefreshListener refreshListener;
    private boolean enableRefresh = true;
    private boolean enableOverScrollDrag;
    private int reboundDurationMs = 300;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int offset;
    private ValueAnimator offsetAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (100 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Same as setOnRefreshListener. */
    public void a(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Whether pulling down starts a refresh. */
    public void f(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    /** Whether the content can still be pulled down (and springs back) when refresh is off. */
    public void o(boolean enableOverScrollDrag) {
        this.enableOverScrollDrag = enableOverScrollDrag;
    }

    /** Whether the content bounces after a fling past its top; this stand-in does no fling bounce, so there is nothing to turn off. */
    public void j(boolean enableOverScrollBounce) {
    }

    /** How long the content takes to spring back; 0 puts it back at once. */
    public void c(int reboundDurationMs) {
        this.reboundDurationMs = reboundDurationMs;
    }

    /** Ends the running refresh: the content goes back up. */
    public void g() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        animateOffsetTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull() || canContentScrollUp()) {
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
        if (!canPull()) {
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
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (enableRefresh && offset >= headerHeight) {
                        refreshing = true;
                        animateOffsetTo(headerHeight);
                        if (refreshListener != null) {
                            refreshListener.onRefresh(this);
                        }
                    } else {
                        animateOffsetTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canPull() {
        return isEnabled() && !refreshing && (enableRefresh || enableOverScrollDrag);
    }

    private boolean canContentScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private void animateOffsetTo(int target) {
        cancelAnimation();
        if (reboundDurationMs <= 0) {
            setOffset(target);
            return;
        }
        offsetAnimator = ValueAnimator.ofInt(offset, target);
        offsetAnimator.setDuration(reboundDurationMs);
        offsetAnimator.addUpdateListener(animation -> setOffset((Integer) animation.getAnimatedValue()));
        offsetAnimator.start();
    }

    private void cancelAnimation() {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
            offsetAnimator = null;
        }
    }

    private void setOffset(int newOffset) {
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }
}
