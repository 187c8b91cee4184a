package com.bralefen.yuewan.bean.eventmessage;

/**
 * Posted when the user follows (or unfollows) a party room's anchor, so every view showing that
 * anchor's follow button agrees.
 */
public class MicAnchorUpdateFollow {
    private final String uid;
    private final boolean follow;

    public MicAnchorUpdateFollow(String uid, boolean follow) {
        this.uid = uid;
        this.follow = follow;
    }

    public String getUid() {
        return uid;
    }

    public boolean isFollow() {
        return follow;
    }
}
