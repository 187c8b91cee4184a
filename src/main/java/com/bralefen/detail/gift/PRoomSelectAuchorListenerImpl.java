/*
 * Reacts to anchor picks in the multi-anchor gift list by writing straight into the owning
 * GiftView's fields and widgets. Selecting or cancelling updates the current anchor and forwards
 * the event to GiftView's proomAuthorListener when one is set. In single mode it then gates the
 * backpack send button; otherwise it rebuilds or resets the burst data and send controls for the
 * selected gift. Confirming also resets the gift animation manager and sizes the burst by the
 * anchor's receivers. The send-control updates read GiftView.showType to choose between the circle
 * sendView and the rect sendButton.
 */
package com.bralefen.detail.gift;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.views.GiftProomAuchorListView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.ToastUtils;

/**
 * 多主播选中回调
 */
class PRoomSelectAuchorListenerImpl implements GiftProomAuchorListView.OnPRoomSelectAuchorListener {

    /**
     * Owning view whose package-visible fields the callbacks read and write directly; it is set
     * once in the constructor.
     */
    GiftView giftView;

    PRoomSelectAuchorListenerImpl(GiftView giftView) {
        this.giftView = giftView;
    }

    @Override
    public void onAnchorSelected(AuchorBean anchor, boolean isSingleMode) {
        // The new anchor is stored even when it is null, before the outer listener hears of it.
        giftView.anchor = anchor;
        // Follow state is synced only in the circle layout, from the selected anchor's own
        // followed flag.
        if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
            giftView.setAnchorFollowed(anchor, anchor != null && anchor.followed);
        }
        if (giftView.proomAuthorListener != null) {
            giftView.proomAuthorListener.onAuthorSelected(anchor);
        }
        // In single mode only the backpack send button changes. With no backpack item it is
        // disabled. An item whose need_anchor_uid is 0 gets a toast and a disabled button while an
        // anchor is selected. Any other item enables it.
        if (isSingleMode) {
            if (giftView.selectedBackpackItem != null) {
                if (giftView.selectedBackpackItem.need_anchor_uid == 0) {
                    ToastUtils.showToast(AppEnvLite.getContext(),
                            "\u8bf7\u53d6\u6d88\u9009\u4e2d\u4e3b\u64ad\uff0c\u5f53\u524d\u9053\u5177\u53ea\u5bf9\u81ea\u5df1\u751f\u6548");
                    giftView.backpackSendButton.setEnabled(false);
                } else {
                    giftView.backpackSendButton.setEnabled(true);
                }
            } else {
                giftView.backpackSendButton.setEnabled(false);
            }
        } else if (giftView.selectedGift != null) {
            // burstData.giftModel is read right after prepareBurst, so these steps keep this order.
            giftView.prepareBurst(giftView.selectedGift);
            if (giftView.burstData.giftModel != null) {
                // Plain selection sizes the burst as one receiver; onAnchorConfirmed uses the
                // anchor's receiver count instead.
                giftView.burstData.giftModel.quanmaiSize = 1;
            }
            // With consecutive sending on, the repeat-number panel follows the gift's repeat
            // support and the control receives the fresh burst gift model. With it off, the panel
            // is forced off and no model is passed. Either way sending is enabled; any other
            // showType leaves the controls untouched.
            if (giftView.consecutiveNormalEnabled) {
                if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                    giftView.sendView.resetDefaultNumber(giftView.selectedGift.isSupportRepeatSendGift());
                    giftView.sendView.setGiftModel(giftView.burstData.giftModel);
                    giftView.sendView.setSendEnabled(true);
                } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                    giftView.sendButton.setPanelVisible(giftView.selectedGift.isSupportRepeatSendGift());
                    giftView.sendButton.setGift(giftView.burstData.giftModel);
                    giftView.sendButton.setSendEnabled(true);
                }
            } else {
                if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                    giftView.sendView.resetDefaultNumber(false);
                    giftView.sendView.setSendEnabled(true);
                } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                    giftView.sendButton.setPanelVisible(false);
                    giftView.sendButton.setSendEnabled(true);
                }
            }
        }
    }

    /**
     * Focus changes are only passed on to the outer listener; no GiftView state changes.
     */
    @Override
    public void onAnchorFocused(AuchorBean anchor) {
        if (giftView.proomAuthorListener != null) {
            giftView.proomAuthorListener.onAnchorFocused(anchor);
        }
    }

    @Override
    public void onAnchorUnfocused(AuchorBean anchor) {

        if (giftView.proomAuthorListener != null) {
            giftView.proomAuthorListener.onAnchorUnfocused(anchor);
        }
    }

    @Override
    public void onAnchorConfirmed(final AuchorBean anchor, boolean isConfirmed) {
        // The anchor is dereferenced below through receverUids, so a confirmed anchor must be
        // non-null whenever a gift and burst model are present.
        if (isConfirmed) {
            giftView.setAnchorFollowed(anchor, true);

            giftView.anchor = anchor;

            if (giftView.proomAuthorListener != null) {
                giftView.proomAuthorListener.onAnchorConfirmed(anchor, isConfirmed);
            }

            // The animation manager is reset and stopped before it collects receiver rects for the
            // confirmed anchor, so keep the collection last.
            giftView.playView.giftAnimManager.reset();
            giftView.playView.giftAnimManager.stop();
            giftView.playView.giftAnimManager.collectReceiverRects(anchor);

            if (giftView.selectedGift != null) {
                giftView.prepareBurst(giftView.selectedGift);
                if (giftView.burstData.giftModel != null) {
                    // quanmaiSize takes GiftSendManager.countReceivers of the anchor's
                    // receverUids, rather than the 1 used on plain selection.
                    giftView.burstData.giftModel.quanmaiSize = GiftSendManager.countReceivers(anchor.receverUids);
                }

                if (giftView.consecutiveNormalEnabled) {
                    if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                        giftView.sendView.resetDefaultNumber(giftView.selectedGift.isSupportRepeatSendGift());
                        giftView.sendView.setGiftModel(giftView.burstData.giftModel);
                        giftView.sendView.setSendEnabled(true);
                    } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                        giftView.sendButton.setPanelVisible(giftView.selectedGift.isSupportRepeatSendGift());
                        giftView.sendButton.setGift(giftView.burstData.giftModel);
                        giftView.sendButton.setSendEnabled(true);
                    }
                } else {
                    if (GiftView.showType == GiftView.GiftViewShowType.CIRCLE) {
                        giftView.sendView.resetDefaultNumber(false);
                        giftView.sendView.setSendEnabled(true);
                    } else if (GiftView.showType == GiftView.GiftViewShowType.RECT) {
                        giftView.sendButton.setPanelVisible(false);
                        giftView.sendButton.setSendEnabled(true);
                    }
                }
                //发送经验礼物数量
                giftView.sendExpGift();
            }
        } else {
            // Unconfirming clears the anchor and the burst. Here sendExpGift runs whether or not a
            // gift is selected, unlike the confirmed path, which needs a selected gift.
            giftView.anchor = null;
            if (giftView.proomAuthorListener != null) {
                giftView.proomAuthorListener.onAnchorConfirmed(anchor, isConfirmed);
            }
            if (giftView.selectedGift != null && giftView.burstData.giftModel != null) {
                giftView.burstData.giftModel.quanmaiSize = 1;// 单主播模式quanmaiSize是1
            }
            giftView.resetBurst();
            //发送经验礼物数量
            giftView.sendExpGift();
        }
    }

    @Override
    public void onAnchorCancelled(boolean isSingleMode, AuchorBean anchor) {
        // Cancelling clears the anchor and only resets the animation manager, without the stop
        // used on confirm.
        giftView.anchor = null;
        if (giftView.proomAuthorListener != null) {
            giftView.proomAuthorListener.onAnchorCancelled(anchor);
        }
        giftView.playView.giftAnimManager.reset();
        // The backpack rule is the reverse of onAnchorSelected. An item with need_anchor_uid 0
        // becomes sendable once no anchor is chosen, other items are disabled, and no item
        // disables the button.
        if (isSingleMode) {
            if (giftView.selectedBackpackItem != null) {
                if (giftView.selectedBackpackItem.need_anchor_uid == 0) {
                    giftView.backpackSendButton.setEnabled(true);
                } else {
                    giftView.backpackSendButton.setEnabled(false);
                }
            } else {
                giftView.backpackSendButton.setEnabled(false);
            }
        } else {
            // Outside single mode the burst is reset rather than rebuilt; sendExpGift then runs in
            // both modes.
            giftView.resetBurst();
        }
        //发送经验礼物数量
        giftView.sendExpGift();
    }
}
