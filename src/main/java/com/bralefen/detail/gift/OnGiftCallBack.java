/*
 * Callbacks a host gives to the gift panel for recharge, dismissal, sent gifts, PK updates, item
 * clicks, tab changes and send results.
 */
package com.bralefen.detail.gift;

import android.view.View;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.model.GiftModel;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

/**
 * 与 GiftView 交互的回调接口
 */
public interface OnGiftCallBack {
    void onRecharge();

    void onDismiss();

    void onChatGiftSent(ChatGift chatGift, GiftModel giftModel);

    void onPkInfoUpdated(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo);

    void onGiftItemClick(GiftModel model, View view);

    void onSelectTabChanged(boolean isBackpackTabSelected);

    /**
     * Called from the click handler when a signed-in user taps the sunshine recharge area.
     */
    void onBackpackClick();

    void onJumpUrl(String headurl, String nickname);

    void onSendResult(GiftModel gift, int sendCount, String logParam);
}
