package com.bralefen.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Dots for a pager of a fixed number of pages, the current page's dot following the pager.
 */
public class ViewPagerIndicator extends ViewPagerDotIndicator {

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ViewPagerIndicator(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void bindViewPager(ViewPager pager, final int count) {
        setCurrentIndexAndCount(pager.getCurrentItem(), count);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentIndexAndCount(position, count);
            }
        });
    }
}
