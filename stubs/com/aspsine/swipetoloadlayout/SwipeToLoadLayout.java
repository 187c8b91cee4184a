// Stand-in for SwipeToLoadLayout (not served by any registry here): a frame around the list that starts a refresh when the list, already at its top, is pulled down past the header's height.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {

    private OnRefreshListener onRefreshListener;
    private View headerView;
    private View targetView;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragRefresh;
    private final int touchSlop;
    private final int refreshDistance;
    private float downY;
    private boolean dragging;
    private int maxOffset = -1;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeRefreshTrigger) {
                headerView = child;
            } else if (!(child instanceof SwipeLoadMoreTrigger) && targetView == null) {
                targetView = child;
            }
        }
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
    }

    /** Caps the pull distance the header is shown (0: the header does not follow the finger); a refresh still starts past the refresh distance. */
    public void setMaxOffset(int offset) {
        maxOffset = offset;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setRefreshHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        if (view != null) {
            view.setVisibility(refreshing ? VISIBLE : GONE);
            addView(view);
        }
    }

    public void setNoHeaderView() {
        setRefreshHeaderView(null);
    }

    /** The header's motion style; this stand-in has one style. */
    public void setSwipeStyle(int style) {
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** True when the running refresh was started by the user's pull rather than by setRefreshing(true). */
    public boolean h() {
        return dragRefresh;
    }

    public void setRefreshing(boolean value) {
        if (value) {
            startRefresh(false);
        } else if (refreshing) {
            refreshing = false;
            dragRefresh = false;
            if (headerView instanceof SwipeTrigger) {
                ((SwipeTrigger) headerView).onComplete();
                ((SwipeTrigger) headerView).onReset();
            }
            if (headerView != null) {
                headerView.setVisibility(GONE);
            }
        }
    }

    private void startRefresh(boolean byDrag) {
        if (!refreshEnabled || refreshing) {
            return;
        }
        refreshing = true;
        dragRefresh = byDrag;
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
            if (headerView instanceof SwipeRefreshTrigger) {
                ((SwipeRefreshTrigger) headerView).onRefresh();
            }
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                boolean atTop = targetView == null || !targetView.canScrollVertically(-1);
                if (atTop && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    if (headerView instanceof SwipeTrigger) {
                        ((SwipeTrigger) headerView).onPrepare();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int distance = (int) Math.max(0, ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (headerView instanceof SwipeTrigger) {
                    ((SwipeTrigger) headerView).onMove(maxOffset >= 0 ? Math.min(distance, maxOffset) : distance, distance >= refreshDistance, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (headerView instanceof SwipeTrigger) {
                    ((SwipeTrigger) headerView).onRelease();
                }
                if (distance >= refreshDistance && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh(true);
                } else if (headerView instanceof SwipeTrigger) {
                    ((SwipeTrigger) headerView).onReset();
                }
                return true;
            default:
                return true;
        }
    }
}
