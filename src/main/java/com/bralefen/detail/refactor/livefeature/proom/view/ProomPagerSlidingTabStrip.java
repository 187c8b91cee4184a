package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.util.AttributeSet;

import com.astuetz.PagerSlidingTabStrip;

/**
 * The tab strip of the party-room pages. With the room's bar style on, the selected tab is
 * underlined.
 */
public class ProomPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public ProomPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public ProomPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProomBar(boolean proomBar) {
        setDrawIndicator(proomBar);
    }
}
