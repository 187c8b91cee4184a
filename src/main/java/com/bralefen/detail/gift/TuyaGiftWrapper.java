/*
 * Keeps a GiftView reference and a last-send time that starts at zero.
 */
package com.bralefen.detail.gift;

class TuyaGiftWrapper {

    GiftView giftView;
    private long lastSendTime = 0;

    TuyaGiftWrapper(GiftView giftView) {
        this.giftView = giftView;
    }

    long getLastSendTime() {
        return lastSendTime;
    }
}
