// Stand-in for SwipeToLoadLayout (not served by any registry here): a header told when the refresh starts.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
