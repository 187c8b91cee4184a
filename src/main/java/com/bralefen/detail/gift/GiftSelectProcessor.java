/*
 * One step of the gift select chain, given the chain so it can call proceed.
 */
package com.bralefen.detail.gift;

public interface GiftSelectProcessor {
    void process(GiftSelectRequestChain giftSelectRequestChain);
}
