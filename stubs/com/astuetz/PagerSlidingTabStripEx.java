// Stand-in for the PagerSlidingTabStripEx tab bar (not served by any registry here): the same tab bar as PagerSlidingTabStrip; a() and a(index) are the forms its callers use.
package com.astuetz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PagerSlidingTabStripEx extends PagerSlidingTabStrip {

    public PagerSlidingTabStripEx(Context context) {
        super(context);
    }

    public PagerSlidingTabStripEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStripEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void a() {
        notifyDataSetChanged();
    }

    /** The tab view at index, or null. */
    public View a(int index) {
        return getTabView(index);
    }
}
