/*
 * Runnable base that carries the GiftContinueData it acts on, which callers read back through
 * getContinueData.
 */
package com.bralefen.detail.gift.send.continues;

public abstract class ContinueRunnable implements Runnable {

    GiftContinueData continueData;

    public ContinueRunnable(GiftContinueData data) {
        this.continueData = data;
    }

    public GiftContinueData getContinueData() {
        return continueData;
    }
}
