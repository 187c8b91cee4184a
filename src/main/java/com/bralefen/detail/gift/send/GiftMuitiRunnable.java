/*
 * Runnable base that keeps the GiftMultiData it was built for, readable through getMultiData.
 */
package com.bralefen.detail.gift.send;

public abstract class GiftMuitiRunnable implements Runnable {

    GiftMultiData multiData;

    public GiftMuitiRunnable(GiftMultiData data) {
        multiData = data;
    }

    public GiftMultiData getMultiData() {
        return multiData;
    }
}
