package com.pelmevio.xinyuan;

import com.bralefen.bean.WishTodayListBean;

/**
 * Posted on the event bus when the user picks a wished gift to send: the gift, the uid of the user
 * who wished it, and the background of the wish list it was picked from.
 */
public class WishGiftEvent {
    public WishTodayListBean.GiftBean gift;
    public String receiverUid;
    public String backgroundUrl;
}
