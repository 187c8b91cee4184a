/*
 * A ViewPager with no behaviour of its own: touch interception goes straight to ViewPager's
 * handling.
 */
package com.bralefen.lashou.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ActivityViewPager extends ViewPager {
    public ActivityViewPager(Context context) {
        this(context,null);
    }

    public ActivityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overridden only to delegate, leaving interception unchanged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
