/*
 * Lets callers switch drag scrolling and fling scrolling on or off separately.
 */
package com.bralefen.effvideo.view;

public interface ScrollController {
    void setScrollEnabled(boolean enabled);

    void setFlingEnabled(boolean enabled);
}
