package com.bralefen.yuewan.gift.backpack.clustersend.bean;

import java.util.List;

/**
 * Posted after a batch use of backpack items: its result (0 sent), the items used, the gifts they sent and the
 * anchor they went to.
 */
public class ClusterSendEvent {
    private final int result;
    private final List<MultiItemBean> items;
    private final List<String> giftIds;
    private final String anchorUid;

    public ClusterSendEvent(int result, List<MultiItemBean> items, List<String> giftIds, String anchorUid) {
        this.result = result;
        this.items = items;
        this.giftIds = giftIds;
        this.anchorUid = anchorUid;
    }

    public int getResult() {
        return result;
    }

    public List<MultiItemBean> getItems() {
        return items;
    }

    public List<String> getGiftIds() {
        return giftIds;
    }

    public String getAnchorUid() {
        return anchorUid;
    }
}
