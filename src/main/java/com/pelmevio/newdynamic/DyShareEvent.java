package com.pelmevio.newdynamic;

/**
 * Posted when a dynamic was shared: the share count to show.
 */
public class DyShareEvent {
    public int shareCount;

    public DyShareEvent(int shareCount) {
        this.shareCount = shareCount;
    }
}
