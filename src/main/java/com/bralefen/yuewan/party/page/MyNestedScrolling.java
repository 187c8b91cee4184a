/*
 * A ScrollView that acts as a nested-scrolling parent for two list types and shares vertical drags
 * with them. Before a list moves, this view scrolls first and reports the distance it used. It
 * scrolls down until it reaches its bottom, or up once the list is at its top. After the list
 * moves, any leftover distance goes to this view under the same conditions. The enableScroll flag
 * turns off touch dragging and each nested callback at once, and scroll position changes go to an
 * optional listener.
 */
package com.bralefen.yuewan.party.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.LivingLog;
import com.bralefen.yuewan.party.PartyRecyclerView;

public class MyNestedScrolling extends ScrollView implements NestedScrollingParent2 {

    private NestedScrollingParentHelper mParentHelper;
    private float preY;
    private int recommendY;
    private OnPartyScrollListener scrollChangeListener;
    /**
     * Starts true. While false, this view neither drags nor joins nested scrolls, but its scroll
     * position can still change in code.
     */
    private boolean enableScroll = true;
    public MyNestedScrolling(Context context) {
        super(context);
        init();
    }

    public MyNestedScrolling(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyNestedScrolling(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors call this, so the helper exists before any nested callback reads it.
     */
    private void init() {
        mParentHelper = new NestedScrollingParentHelper(this);
    }

    /**
     * Takes effect on the next touch event or nested callback. A nested session that has already
     * started gets no further handling from this view.
     */
    public void enableScroll(boolean enable) {
        enableScroll = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Recorded before the enable check, so it is updated even while scrolling is disabled.
        preY = ev.getY();
        // Returning false leaves every touch to the children, so this view is never dragged
        // directly.
        if(!enableScroll){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!enableScroll){
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Refusing here means the framework starts no nested session with this view for the
        // gesture.
        if(!enableScroll){
            return false;
        }
        boolean accept = false;
        // Only these two list classes take part. Any other scrolling descendant scrolls on its
        // own.
        if (target instanceof PartyPageRecyclerView || target instanceof PartyRecyclerView) {
            accept = true;
        }
        LivingLog.e("touch_event", String.format("onStartNestedScroll, child: %s, target %s, axes " +
                "%d, type: %d", child.getClass().getSimpleName(), target.getClass().getSimpleName(),
                axes, type));
        LivingLog.logFormat("touch_event", accept);
        // 这里将嵌套滚动事件拦截掉
        if (accept) {
            requestDisallowInterceptTouchEvent(true);
        }
        return accept;
    }
    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        if(!enableScroll){
            return ;
        }
        // The helper stores the axes, which getNestedScrollAxes reports until onStopNestedScroll
        // clears them.
        mParentHelper.onNestedScrollAccepted(child, target, axes, type);
        // 向父view发起嵌套滚动
        startNestedScroll(axes);
    }
    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        if(!enableScroll){
            return ;
        }
        mParentHelper.onStopNestedScroll(target, type);
        LivingLog.e("touch_event", String.format("onStopNestedScroll, target %s, type: %d",
                target.getClass().getSimpleName(),
                type));
    }
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int
            dxUnconsumed, int dyUnconsumed, int type) {
        if(!enableScroll){
            return ;
        }
        LivingLog.e("touch_event", String.format("onNestedScroll, target %s, dxUnconsumed %d, dyUnconsumed: %d",
                target.getClass().getSimpleName(),
                dxUnconsumed,
                dyUnconsumed));
        // Asked on every step so that ancestors cannot take over the drag partway through.
        requestDisallowInterceptTouchEvent(true);
        if (target instanceof PartyRecyclerView) {
            RecyclerView rv = ((RecyclerView) target);
            // This handles what the list left over. A negative dy scrolls this view up only when
            // the list is scrolled to its top. A positive dy scrolls it down until it reaches its
            // bottom.
            if ((dyUnconsumed < 0 && isRvScrolledToTop(rv)) || (dyUnconsumed > 0 && !isNsvScrolledToBottom(this))) {
                // ScrollView clamps to its range, so dyUnconsumed=50 with 20 left to the bottom
                // moves 20. The other 30 is dropped and not reported anywhere.
                scrollBy(0, dyUnconsumed);
                if (rv.getParent() != null) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        } else if (target instanceof PartyPageRecyclerView) {
            RecyclerView rv = ((RecyclerView) target);
        }
    }
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed,
                                  int type) {
        if(!enableScroll){
            return ;
        }
        LivingLog.e("touch_event", String.format("onNestedPreScroll, target %s, dxUnconsumed %d, dyUnconsumed: %d",
                target.getClass().getSimpleName(),
                dx,
                dy));
        // This is asked before the checks, even when this view ends up consuming nothing.
        requestDisallowInterceptTouchEvent(true);
        if (target instanceof PartyRecyclerView) {
            RecyclerView rv = ((RecyclerView) target);
            // Pre-scroll runs before the list moves. Reporting the distance this view moved as
            // consumed keeps the list from also scrolling it. For example, dy=30 while this view
            // is 10 above its bottom moves this view 10 and leaves 20 for the list.
            if ((dy < 0 && isRvScrolledToTop(rv)) || (dy > 0 && !isNsvScrolledToBottom(this))) {
                // The distance is measured rather than taken from dy because scrollBy may move
                // less than asked at either end of the range.
                int oldScrollY = getScrollY();
                scrollBy(0, dy);
                // Only the vertical slot is written. consumed[0] keeps whatever the caller put
                // there.
                consumed[1] = getScrollY() - oldScrollY;
                if (rv.getParent() != null) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        } else if (target instanceof PartyPageRecyclerView) {
            RecyclerView rv = ((RecyclerView) target);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        if(!enableScroll){
            return 0;
        }
        return mParentHelper.getNestedScrollAxes();
    }


    /**
     * Direction 1 means downward. This is also true when the content fits and there is nothing to
     * scroll.
     */
    public boolean isNsvScrolledToBottom(ScrollView scrollView) {
        return !scrollView.canScrollVertically(1);
    }

    public boolean isRvScrolledToTop(RecyclerView recyclerView){
        // Direction -1 means upward. This is also true for an empty list or a list that cannot
        // scroll.
        if(!recyclerView.canScrollVertically(-1)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional. Passing null to setPartyScrollListener stops the
        // notifications.
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange();
        }
    }

    public void setPartyScrollListener(OnPartyScrollListener scrollListener) {
        scrollChangeListener = scrollListener;
    }
    public interface OnPartyScrollListener {
        public void onScrollChange();
    }
}
