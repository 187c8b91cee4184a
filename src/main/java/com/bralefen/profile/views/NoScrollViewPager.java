/*
 * A ViewPager whose swipe paging can be switched off with setScanScroll(false). While it is off,
 * the pager never intercepts touches, so its children still receive them. Its own touch events are
 * consumed without paging.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    private boolean scrollEnabled = true;
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setScanScroll(boolean isCanScroll) {
        scrollEnabled = isCanScroll;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        // Returning false leaves the gesture to child views.
        return false;
    }





    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        // Consuming the event here stops ViewPager from paging and from passing the event up to
        // the parent.
        return true;
    }
}
