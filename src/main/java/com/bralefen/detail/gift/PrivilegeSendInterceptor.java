package com.bralefen.detail.gift;

import com.bralefen.base.BaseApplication;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ToastUtils;

/**
 * 特权礼物检查
 */
public class PrivilegeSendInterceptor implements GiftSendInterceptor {

    /**
     * The chain stops with a toast naming the required level when a privilege gift has a positive
     * level above the user's. A null property or level 0 passes. burstData.giftModel must be
     * non-null.
     */
    @Override
    public void intercept(GiftSendRequestChain chain) {
        GiftSendRequest request = chain.request;
        GiftView giftView = request.giftView;
        if (giftView.burstData.giftModel.isPrivilegeGift() && giftView.burstData.giftModel.property != null
                && giftView.burstData.giftModel.property.level > 0 &&
                UserUtils.getLevel() < giftView.burstData.giftModel.property.level) {
            ToastUtils.showToast(BaseApplication.getContext(), String.format("该礼物为特权礼物，需要%d级以上才能送哦", giftView.burstData.giftModel.property.level));
            return;
        }
        chain.proceed(request);
    }
}
