/*
 * Declares switches for allowing or forcing scrolling, for touch dispatch and interception, and
 * for user linking.
 */
package com.bralefen.detail.view;

/**
 * Declares the scrolling and touch-handling switches that implementing components must provide.
 */
public interface ScrollController {
    void setCanScroll(boolean canScroll);
    void setDispatch(boolean dispatch);
    void forceScroll(boolean canScroll);

    void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

    void setLinkUser(boolean linkWindow);
}
