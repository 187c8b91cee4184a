/*
 * Configures the PK live view for a landscape layout: every orientation flag passed to child views
 * is true, and the coin button, buff gifts, guard animation and action button are hidden.
 * resetListeners builds on the LivePKBase version and then detaches the battle report and fans
 * group listeners, so the listener the base attaches does not stay active here. clearScreen and
 * setCompactLayout keep the subscript view hidden in every case.
 */
package com.bralefen.detail.refactor.livefeature;

import android.view.View;

import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.views.emojiedit.EditInputView;

public class LiveLandVideoLand extends LivePKBase {

    @Override
    public void revertLayout() {
        super.revertLayout();
    }

    @Override
    public void resetListeners() {
        // super runs first, so the null listeners set at the end replace the one
        // LivePKBase.resetListeners attached to battleReportBoardManager. battleReportBoardManager
        // and fansGroupWrapper are used without null checks, so both must exist when this runs.
        super.resetListeners();
        if (coinButton != null) coinButton.setVisibility(View.GONE);
        if (buffGiftManager != null) buffGiftManager.setVisible(false);
        if (guardManager != null) guardManager.setAnimVisibility(View.GONE);

        if (h5WatchGroup != null) h5WatchGroup.onOrientationChanged(true, true);
        if (flyManager != null) flyManager.setMarginForMode(true, true);

        // Gift
        if (giftGroup != null) {
            giftGroup.setLandscape(true);
            giftGroup.updateLayout(true, false, true, false);
        }
        if (noticeGroup != null) noticeGroup.refreshNotices(true);

        if (gradualLayout != null) gradualLayout.setVisibility(View.VISIBLE);
        if (chipGiftContainer != null) chipGiftContainer.clearAll();
        if (actionButton != null) actionButton.setVisibility(View.GONE);
        EditInputView editInputView = this.inputView;
        if (tuhaoEnterView != null) tuhaoEnterView.requestLayout();
        if (voteSurface != null) voteSurface.setLandscape(true);
        if (giftView != null) giftView.hideGift(false);
        if (recorderGroup != null) recorderGroup.setLayoutFlags(true, true);
        if (snaper != null) snaper.setCaptureFlags(true, true);

        if (profileGroup != null) {
            profileGroup.setVisible(true);
            profileGroup.refresh();
        }
        if (redPacketGroup != null) redPacketGroup.setPackageEnabled(true);

        battleReportBoardManager.setLiveStateListener((LiveStateListener) null);
        battleReportBoardManager.reset();
        fansGroupWrapper.setLiveStateListener((LiveStateListener) null);
        fansGroupWrapper.release();
    }

    @Override
    public void updateData(LiveStateBean bean) {
        // The profile group is switched to landscape after the base update has applied the data.
        super.updateData(bean);

        if (profileGroup != null) {
            profileGroup.setLandscape(true);
        }
    }

    @Override
    public void clearScreen(boolean hidden) {
        // Bottom actions follow hidden, while the subscript view is hidden whether hidden is true
        // or false.
        super.clearScreen(hidden);

        if (bottomActionManager != null) {
            bottomActionManager.setHidden(hidden);
        }
        if (subscriptView != null) subscriptView.setVisibility(false);
    }

    @Override
    public void onResume() {
        // Only these three refreshes run: play view layout, the landscape flag of bottom actions
        // and the gift margins; no base onResume is called.
        if (playView != null) playView.refreshLayout();
        if (bottomActionManager != null) bottomActionManager.setLandFlag(true);
        if (giftGroup != null) giftGroup.restoreMargins();
    }

    @Override
    protected void setCompactLayout(boolean compact) {
        // The subscript view stays hidden whether compact is true or false.
        super.setCompactLayout(compact);
        if (subscriptView != null) subscriptView.setVisibility(false);
    }

}
