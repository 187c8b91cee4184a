package com.bralefen.link;

/**
 * What a quick PK starts with once the other host's video shows: the live id and the other host's
 * uid.
 */
public class QuickPkInfo {
    public final String liveId;
    public final String otherUid;

    public QuickPkInfo(String liveId, String otherUid) {
        this.liveId = liveId;
        this.otherUid = otherUid;
    }

    @Override
    public String toString() {
        return "QuickPkInfo{liveId=" + liveId + ", otherUid=" + otherUid + "}";
    }
}
