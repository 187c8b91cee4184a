/*
 * Mutable holder that carries a single feed object, passed in through the constructor and
 * replaceable later with setFeed.
 */
package com.bralefen.bean;

import com.bralefen.bean.feed.BaseFocusFeed;

public class DeleteFocusInfo {

    private BaseFocusFeed feed;

    public DeleteFocusInfo(BaseFocusFeed feed) {
        this.feed = feed;
    }

    public BaseFocusFeed getFeed() {
        return feed;
    }

    public void setFeed(BaseFocusFeed feed) {
        this.feed = feed;
    }

}
