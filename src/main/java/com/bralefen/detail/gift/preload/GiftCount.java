/*
 * Event object carrying the number of gift effects still queued for download.
 */
package com.bralefen.detail.gift.preload;

public class GiftCount {
    public int count;

    public GiftCount() {
    }

    public GiftCount(int count) {
        this.count = count;
    }
}
