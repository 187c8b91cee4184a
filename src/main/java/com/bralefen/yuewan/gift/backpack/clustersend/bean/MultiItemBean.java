package com.bralefen.yuewan.gift.backpack.clustersend.bean;

import com.bralefen.detail.gift.model.backpack.BackpackItem;

/**
 * One backpack item of a batch use: the item, how many are used and the gift it sends.
 */
public class MultiItemBean {
    private long item_id;
    private int num;
    private String gift_id;

    public static MultiItemBean transform(BackpackItem backpackItem) {
        MultiItemBean bean = new MultiItemBean();
        bean.item_id = backpackItem.item_id;
        bean.num = backpackItem.clusterSendCount;
        bean.gift_id = backpackItem.gift_id;
        return bean;
    }

    public long getItem_id() {
        return item_id;
    }

    public int getNum() {
        return num;
    }

    public String getGift_id() {
        return gift_id;
    }
}
