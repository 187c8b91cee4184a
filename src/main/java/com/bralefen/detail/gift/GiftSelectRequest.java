package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.user.UserUtils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

/**
 * A gift chosen on the panel, as it goes through the select processors: the gift view, the gift,
 * the sending user (null when nobody is logged in), the panel's room type and, in a PK, the PK the
 * gift is for.
 */
class GiftSelectRequest {
    final GiftView giftView;
    final GiftModel gift;
    final AuchorBean anchor;
    final int pagePosition;
    final LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo;

    private GiftSelectRequest(Builder builder) {
        giftView = builder.giftView;
        gift = builder.gift;
        anchor = TextUtils.isEmpty(builder.userId) ? null : UserUtils.getUserBean();
        pagePosition = builder.giftView == null ? 0 : builder.giftView.roomType;
        pkInfo = builder.pkInfo;
    }

    static class Builder {
        private GiftView giftView;
        private GiftModel gift;
        private String userId;
        private int repeatTimes;
        private LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo;

        Builder setGiftView(GiftView giftView) {
            this.giftView = giftView;
            return this;
        }

        Builder setGiftModel(GiftModel gift) {
            this.gift = gift;
            return this;
        }

        Builder setRepeatTimes(int repeatTimes) {
            this.repeatTimes = repeatTimes;
            return this;
        }

        Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        Builder setPkInfo(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo) {
            this.pkInfo = pkInfo;
            return this;
        }

        GiftSelectRequest build() {
            return new GiftSelectRequest(this);
        }
    }
}
