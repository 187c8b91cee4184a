/*
 * Refresh header for CustomSwipeRefreshLayout that reuses the RecyclerViewHeader display and
 * switches it between its normal and refreshing looks when the layout reports a state change
 * through a(...).
 */
package com.bralefen.views.listview.header;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.main.feed.stagged.component.RecyclerViewHeader;
import com.bralefen.utils.LivingLog;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

public class RefreshHeaderMum4CustomSwipeLayout extends RecyclerViewHeader implements CustomSwipeRefreshLayout.CustomSwipeRefreshHeadLayout {
    public RefreshHeaderMum4CustomSwipeLayout(Context context, AttributeSet attrs,
                                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public RefreshHeaderMum4CustomSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshHeaderMum4CustomSwipeLayout(Context context) {
        super(context);
    }

    @Override
    public void a(CustomSwipeRefreshLayout.State oldState, CustomSwipeRefreshLayout.State newState) {
        LivingLog.debug("tester", "state=" + oldState.a() +",state1=" + newState);
        // Only the int from oldState's a() picks the look: 0 or 1 shows the normal header, 2 shows
        // refreshing, and any other value leaves it as it is; newState is only logged.
        switch (oldState.a()) {
            case 0:
            case 1:
                showNormal();
                break;
            case 2:
                showRefreshing();
                break;
        }
    }

}
