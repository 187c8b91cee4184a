// Stand-in for the PagerSlidingTabStripEx tab bar (not served by any registry here): the same tab bar as PagerSlidingTabStrip.
package com.astuetz;

import android.content.Context;
import android.util.AttributeSet;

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
}
