/*
 * Groups gift effects and gifts into separate public lists. GiftResManager fills effects and
 * newEffects while it scans for downloads, then copies those two lists into its queues.
 */
package com.bralefen.detail.gift.preload;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;

import java.util.ArrayList;
import java.util.List;

public class GiftResList {
    public List<GiftEffectModel> effects = new ArrayList<>();
    public List<GiftEffectModel> buffEffects = new ArrayList<>();
    public List<GiftModel> gifts = new ArrayList<>();
    public List<GiftEffectModel> newEffects = new ArrayList<>();

    public GiftResList() {
    }

    /**
     * Each add method skips null, so the queues built from these lists never get a null element.
     * Duplicates are kept.
     */
    public void addEffect(GiftEffectModel effect) {
        if (effect != null) {
            this.effects.add(effect);
        }
    }

    public void addBuffEffect(GiftEffectModel buffEffect) {
        if (buffEffect != null) {
            this.buffEffects.add(buffEffect);
        }
    }

    public void addGift(GiftModel gift) {
        if (gift != null) {
            this.gifts.add(gift);
        }
    }

    public void addNewEffect(GiftEffectModel newEffect) {
        if (newEffect != null) {
            this.newEffects.add(newEffect);
        }
    }
}
