package com.rallavel.lib.tabindiactorlib.widget;

import android.support.v4.view.ViewPager;

/**
 * A strip that shows which page of a ViewPager is current and follows its scrolling.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    /** The indicator forwards the pager's page changes to this listener too. */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /** Rebuilds the tabs from the pager's adapter. */
    void updateTabs();
}
