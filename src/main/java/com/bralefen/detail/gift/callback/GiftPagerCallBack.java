/*
 * Callbacks a gift pager uses to report to its host: a sent gift with its count and PK info,
 * selection and page changes, loading state, show/hide/refresh/close events, and PK info updates.
 */
package com.bralefen.detail.gift.callback;

import com.bralefen.detail.gift.model.GiftModel;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

public interface GiftPagerCallBack {

    void onGiftSent(GiftModel model, int giftCount, LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo);

    void onSelectionChanged(String giftId, String giftName);

    void onGiftPageChanged(int pageIndex, int totalPages, boolean isFromUser);

    void onLoadingChanged(boolean loading);

    void onPagerShown();

    void onPagerHidden();

    void onPagerRefresh();

    void onPagerClosed();

    void onPkInfoUpdated(LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean);

}
