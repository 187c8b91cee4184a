/*
 * Wraps MyViewPager with flags from the ScrollController interface that gate whether the pager
 * reacts to touches. A false isCanScroll, landscape mode or link-user mode each make interception
 * and onTouchEvent return false, so the page's children keep the gesture. When dispatch is on,
 * every event is first copied to the registered touch views. When forceScroll is off, ACTION_DOWN
 * is consumed before any child sees it. Otherwise the enclosing parent set by setNestedParent is
 * told not to intercept, so it cannot take the swipe. IllegalArgumentException thrown by the base
 * pager during touch handling is caught and treated as not handled.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.detail.view.ScrollController;
import com.bralefen.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class VerticalViewPager extends MyViewPager implements ScrollController {

    private boolean isVertical = true;
    private ViewGroup parent;
    private boolean mIsLand = false;
    private boolean dispatch = false;
    private boolean mIsLinkUser = false;
    private boolean forceScroll = true;
    private boolean isCanScroll = true;
    /**
     * Filled by setTouchView and cleared when the view is detached, so views must be registered
     * again after it is reattached.
     */
    private List<View> touchViews = new ArrayList<>();

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init();
    }

    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    private void init() {
        // Field initialisers run before this body, so isVertical is always true here and
        // over-scroll is always disabled; a later setVertical(false) does not restore it.
        if (isVertical) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    /**
     * Returns the same event unchanged, so both branches below pass the base pager identical
     * coordinates.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isCanScroll || mIsLand || mIsLinkUser) {
            return false;
        }
        try {
            if (isVertical) {
                boolean intercept = super.onInterceptTouchEvent(swapXY(ev));
                swapXY(ev);
                return intercept;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void setNestedParent(ViewGroup parent) {
        this.parent = parent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Copying happens before the forceScroll check, so the touch views receive even a down
        // event this pager then swallows.
        if (dispatch && touchViews != null && touchViews.size() > 0) {
            for (View view : touchViews) {
                view.dispatchTouchEvent(ev);
            }
        }
        // Returning true for the down event without calling super keeps the rest of the gesture
        // coming to this view while no child gets the down.
        if (!forceScroll && ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Scrolling disabled, landscape, or link-user mode: the pager stays put (it neither
        // intercepts nor drags), and the views of its page still get their touches.
        if (!isCanScroll || mIsLand || mIsLinkUser) {
            return super.dispatchTouchEvent(ev);
        }
        // Asking the parent not to intercept makes sure this pager, not an outer scroller, handles
        // the swipe.
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here leaves the gesture to whatever handles the event above this view.
        if (!isCanScroll || mIsLand || mIsLinkUser) {
            return false;
        }
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        try {
            if (isVertical) {
                return super.onTouchEvent(swapXY(ev));
            } else {
                return super.onTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void setLand(boolean is) {
        this.mIsLand = is;
    }

    @Override
    public void setLinkUser(boolean is) {
        this.mIsLinkUser = is;
    }

    @Override
    public void forceScroll(boolean forceScroll) {
        this.forceScroll = forceScroll;
    }

    @Override
    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    public boolean getCanScroll() {
        return isCanScroll;
    }

    @Override
    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Null is ignored, but duplicates are not checked, so a view added twice receives each event
     * twice.
     */
    public void setTouchView(View view) {
        if (view != null) {
            touchViews.add(view);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the references to the touch views so none receive events after detachment.
        touchViews.clear();
    }

    private class VerticalPageTransformer implements MyViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Within [-1, 1] the horizontal offset is cancelled and the page is moved by its
            // height instead. Example: position 0.5 on a 1080×1920 page gives translationX -540
            // and translationY 960.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            } else {
                view.setAlpha(0);
            }
        }
    }
}
