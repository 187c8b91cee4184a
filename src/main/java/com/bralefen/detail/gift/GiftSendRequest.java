package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;

/**
 * What a gift send carries through the interceptors: the gift view that sends it and, for a
 * repeated send, its repeat count.
 */
class GiftSendRequest {
    final GiftView giftView;
    final GiftCustomRepeatBean repeatBean;

    private GiftSendRequest(Builder builder) {
        giftView = builder.giftView;
        repeatBean = builder.repeatBean;
    }

    static class Builder {
        private GiftView giftView;
        private GiftCustomRepeatBean repeatBean;

        Builder setGiftView(GiftView giftView) {
            this.giftView = giftView;
            return this;
        }

        Builder setRepeatBean(GiftCustomRepeatBean repeatBean) {
            this.repeatBean = repeatBean;
            return this;
        }

        GiftSendRequest build() {
            return new GiftSendRequest(this);
        }
    }
}
