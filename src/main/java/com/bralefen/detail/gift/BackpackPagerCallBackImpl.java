/*
 * Handles backpack pager events for a GiftView by reading and writing its fields directly: the
 * selected BackpackItem, the backpack send button and the detail and deadline panels. Selecting an
 * item marks it selected, checks anchor binding on proom pages, shows the item's info, and then
 * enables or disables sending by cooldown and by whether the item is introduce-only. Dismissal,
 * load-more and page scrolls clear or hide the selection UI, choosing the landscape or portrait
 * panels by orientation. Refresh refetches the backpack.
 */
package com.bralefen.detail.gift;

import android.graphics.Rect;
import android.view.View;

import com.bralefen.detail.gift.callback.BackpackPagerCallBack;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;

class BackpackPagerCallBackImpl implements BackpackPagerCallBack {
    GiftView giftView;

    BackpackPagerCallBackImpl(GiftView view) {
        giftView = view;
    }

    @Override
    public void onItemCountChanged(BackpackItem backpackItem, int pager_pos) {
        // The previous selection is cleared first so at most one item is flagged selected; a null
        // backpackItem would throw at the next line.
        if (giftView.selectedBackpackItem != null) {
            giftView.selectedBackpackItem.setSelected(false);
        }
        giftView.selectedBackpackItem = backpackItem;
        giftView.selectedBackpackItem.setSelected(true);

        // 道具礼物绑定主播功能
        if (GiftBaseCache.isProomType(pager_pos) && giftView.proomAuchorListView.isShown()) {
            // An item with need_anchor_uid 0 may not be sent while an anchor is chosen, and one
            // that needs an anchor may not be sent without one. Either case disables sending and
            // returns before updateBackpackItemInfo, so the panel keeps its old content.
            if (backpackItem.need_anchor_uid == 0) {
                if (giftView.anchor != null) {
                    giftView.backpackSendButton.setEnabled(false);
                    ToastUtils.showToast(AppEnvLite.getContext(), "请取消选中主播，当前道具只对自己生效");
                    return;
                }
            } else {
                if (giftView.anchor == null) {
                    giftView.backpackSendButton.setEnabled(false);
                    return;
                }
            }
        }

        giftView.updateBackpackItemInfo(backpackItem);

        // Sending stays disabled for an item in cooldown per the pager's cool helper, and for an
        // introduce-only item even though the button is enabled just before.
        if (backpackItem.isCDIng(giftView.backpackPager.getCoolHelper())) {
            onClose();
        } else {
            giftView.backpackSendButton.setEnabled(true);
            if (backpackItem.isIntroduce()) {
                onClose();
            }
        }
    }

    @Override
    public void onItemSelected(BackpackItem dismissedItem) {
        // The selection is dropped only when the dismissed item equals the current one; the send
        // button and panels are hidden in every case.
        if (dismissedItem != null && dismissedItem.equals(giftView.selectedBackpackItem)) {
            // 当前礼物消失
            if (giftView.selectedBackpackItem != null) {
                giftView.selectedBackpackItem.setSelected(false);
                giftView.selectedBackpackItem = null;
            }
        }
        hideSelectionViews();
    }

    @Override
    public void onLoadMore() {
        if (giftView.selectedBackpackItem != null) {
            giftView.selectedBackpackItem.setSelected(false);
            giftView.selectedBackpackItem = null;
        }
        hideSelectionViews();
    }

    private void hideSelectionViews() {
        giftView.backpackSendButton.setEnabled(false);
        // 横屏
        if (DisplayUtils.isLandscape()) {
            giftView.backpackDetailHorizontal.setVisibility(View.INVISIBLE);
            giftView.backpackDeadlineHorizontal.setVisibility(View.INVISIBLE);
        } else {
            giftView.backpackDetailView.setVisibility(View.INVISIBLE);
            giftView.backpackDeadlineView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClose() {
        giftView.backpackSendButton.setEnabled(false);
    }

    @Override
    public void onPageScrolled(int counts, int pos) {
        // Nothing changes once the GiftView is invalid or has no indicator; otherwise the panels
        // are hidden and the dots are moved to pos of counts.
        if (giftView.isInvalid()) {
            return;
        }
        if (giftView.giftIndicator == null) {
            return;
        }
        // 横屏
        if (DisplayUtils.isLandscape()) {
            giftView.backpackDetailHorizontal.setVisibility(View.INVISIBLE);
            giftView.backpackDeadlineHorizontal.setVisibility(View.INVISIBLE);
        } else {
            giftView.backpackDetailView.setVisibility(View.INVISIBLE);
            giftView.backpackDeadlineView.setVisibility(View.INVISIBLE);
        }
        giftView.updateDotIndicator(counts, pos, true);
    }

    @Override
    public void onRefresh() {
        giftView.fetchBackpack();
    }

    /**
     * The backpack panel needs no target rect; the gift animations take theirs from the room.
     */
    @Override
    public void onTargetRectReady(Rect rect) {
    }
}
