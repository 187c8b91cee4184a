/*
 * Configures the PK live view with the orientation flag false and the second flag true for child
 * views, and shows the coin button, guard animation, action button and buff gifts. Buff gift and
 * guard visibility is then adjusted by clearScreen and setCompactLayout, both falling back to
 * refreshBuffGift, which keeps buff gifts hidden and leaves the guard unchanged while in link
 * mode.
 */
package com.bralefen.detail.refactor.livefeature;

import android.view.View;

import com.bralefen.views.emojiedit.EditInputView;

public class LiveLandVideoPort extends LivePKBase {

    @Override
    public void releaseRoom() {
        // The coin button is hidden when the room is released; resetListeners makes it visible
        // again.
        super.releaseRoom();
        if (coinButton != null) coinButton.setVisibility(View.GONE);
    }

    @Override
    public void resetListeners() {
        // Buff gifts are made visible last, after the rest of the layout is set.
        super.resetListeners();

        if (playView != null) playView.setLandscapeMode(false);

        if (coinButton != null) coinButton.setVisibility(View.VISIBLE);
        if (h5WatchGroup != null) h5WatchGroup.onOrientationChanged(false, true);

        if (flyManager != null) flyManager.setMarginForMode(false, true);

        // Gift
        if (giftGroup != null) {
            giftGroup.setLandscape(false);
            giftGroup.updateLayout(false, false, true, false);
        }
        if (noticeGroup != null) noticeGroup.refreshNotices(false);

        if (guardManager != null) guardManager.setAnimVisibility(View.VISIBLE);

        if (gradualLayout != null) gradualLayout.setVisibility(View.VISIBLE);
        if (chipGiftContainer != null) chipGiftContainer.clearAll();
        if (actionButton != null) actionButton.setVisibility(View.VISIBLE);
        EditInputView editInputView = this.inputView;
        if (tuhaoEnterView != null) tuhaoEnterView.requestLayout();
        if (voteSurface != null) voteSurface.setLandscape(false);
        if (giftView != null) giftView.hideGift(false);
        if (recorderGroup != null) recorderGroup.setLayoutFlags(false, true);
        if (snaper != null) snaper.setCaptureFlags(false, true);

        if (profileGroup != null) {
            profileGroup.setVisible(true);
            profileGroup.refresh();
        }
        if (redPacketGroup != null) redPacketGroup.setPackageEnabled(false);

        if (buffGiftManager != null) buffGiftManager.setVisible(true);
    }

    @Override
    public void updateData(LiveStateBean bean) {
        super.updateData(bean);

        if (profileGroup != null) {
            profileGroup.setLandscape(false);
        }
    }

    @Override
    public void clearScreen(boolean hidden) {
        // Hiding hides buff gifts and the guard animation; showing defers to refreshBuffGift,
        // which shows them only outside link mode. The H5 panel follows the screenCleared field
        // rather than the hidden argument.
        super.clearScreen(hidden);
        if (bottomActionManager != null) {
            bottomActionManager.setHidden(hidden);
        }

        if (hidden) {
            if (buffGiftManager != null) buffGiftManager.setVisible(false);
            if (guardManager != null) guardManager.setAnimVisibility(View.GONE);
        } else {
            refreshBuffGift();
        }

        if (h5WatchGroup != null) {
            h5WatchGroup.setPanelVisible(screenCleared);
        }
    }

    @Override
    protected void setCompactLayout(boolean compact) {
        // Compact hides coin, buff gift and guard. Leaving compact restores buff gift and
        // subscript only when the screen is not cleared, while the coin button returns in either
        // case.
        super.setCompactLayout(compact);

        if (compact) {
            if (coinButton != null) coinButton.setVisibility(View.GONE);
            if (buffGiftManager != null) buffGiftManager.setVisible(false);
            if (guardManager != null) guardManager.setAnimVisibility(View.GONE);
        } else {
            if (!screenCleared) {
                refreshBuffGift();
                if (subscriptView != null) subscriptView.setVisibility(true);
            }
            if (coinButton != null) coinButton.setVisibility(View.VISIBLE);
        }
    }
}
