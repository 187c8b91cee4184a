/*
 * Runnable base that keeps the GiftAnimData it was built for, readable through getAnimData.
 */
package com.bralefen.detail.gift.send;

public abstract class GiftAnimRunnable implements Runnable {

    GiftAnimData animData;

    public GiftAnimRunnable(GiftAnimData data) {
        animData = data;
    }

    public GiftAnimData getAnimData() {
        return animData;
    }
}
