package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.GiftModel;

/**
 * The gift being sent again and again (a burst): its id and model, the repeat id the server groups
 * the sends under, how many were sent and when the last one went.
 */
public class GiftBurstsBean {
    public String giftId;
    public GiftModel giftModel;
    public String repeatId;
    public int repeatNum;
    public long lastSendTime;
}
