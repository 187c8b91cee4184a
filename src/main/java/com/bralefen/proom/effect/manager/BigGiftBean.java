package com.bralefen.proom.effect.manager;

import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;

import java.util.List;

/**
 * A big gift to play in a room, by its id: the gift's property from the cached gift lists tells
 * whether its effect is a webm or a png one, and which effect to load.
 */
public class BigGiftBean {
    public String liveId;
    public String giftId;
    public GiftPropertyModel property;

    public static BigGiftBean create(String liveId, String giftId) {
        BigGiftBean bean = new BigGiftBean();
        bean.liveId = liveId;
        bean.giftId = giftId;
        GiftModel model = GiftManagerCache.getInstance().getGiftModel(giftId);
        if (model != null) {
            bean.property = model.property;
        }
        return bean;
    }

    public boolean isWebmGift() {
        return property != null && property.isWebmGift();
    }

    public boolean isPngGift() {
        return property != null && property.isPngGift();
    }

    /**
     * The first webm effect of a webm gift, else the first full-screen effect; null when none.
     */
    public GiftEffectModel getGiftModel() {
        if (property == null) {
            return null;
        }
        List<GiftEffectModel> effects = isWebmGift() ? property.effectWebm : property.effect;
        return effects == null || effects.isEmpty() ? null : effects.get(0);
    }
}
