/*
 * Holds two expansion flags that a row view saves when recycled and reads back when bound.
 */
package com.bralefen.main.feed.linear;

public class LinearFeedState {
    public boolean headerVisible;
    public boolean footerVisible;

    public LinearFeedState(boolean headerVisible, boolean footerVisible) {
        this.headerVisible = headerVisible;
        this.footerVisible = footerVisible;
    }
}
