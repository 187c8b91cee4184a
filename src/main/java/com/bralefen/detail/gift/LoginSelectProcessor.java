/*
 * A step in the gift-selection chain: it stops silently when the panel is hidden, sends a request
 * with no anchor to login, and otherwise logs the selected gift id before passing the request on.
 */
package com.bralefen.detail.gift;

import com.bralefen.base.BaseApplication;
import com.bralefen.statistics.EventAgentWrapper;

public class LoginSelectProcessor implements GiftSelectProcessor {
    @Override
    public void process(GiftSelectRequestChain chain) {
        GiftSelectRequest req = chain.request;

        // 判断 GiftView 是否显示
        if (!req.giftView.isShowing()) {
            // Returning without proceeding ends the chain, so no later processor sees the
            // selection.
            return;
        }

        // 判断是否已登陆
        if (req.anchor == null) {
            chain.request.giftView.gotoLogin();
            return;
        }

        EventAgentWrapper.selectGiftId(BaseApplication.getContext(), req.gift.giftid);

        // 交给下一个处理
        chain.proceed(chain.request);
    }
}
