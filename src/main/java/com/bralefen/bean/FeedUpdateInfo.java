package com.bralefen.bean;

/**
 * New like and comment counts of one feed, posted on the event bus. A count of -1 is unchanged.
 */
public class FeedUpdateInfo {
    public String feedId;
    public long praises;
    public long replies;

    public FeedUpdateInfo(String feedId, long praises, long replies) {
        this.feedId = feedId;
        this.praises = praises;
        this.replies = replies;
    }

    public FeedUpdateInfo(String feedId, int praises, int replies) {
        this(feedId, (long) praises, (long) replies);
    }

    public boolean isChanged() {
        return praises != -1 || replies != -1;
    }
}
