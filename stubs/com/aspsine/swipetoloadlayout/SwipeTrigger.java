// Stand-in for SwipeToLoadLayout (not served by any registry here): a header or footer told how the pull goes.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    void onMove(int yScrolled, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
