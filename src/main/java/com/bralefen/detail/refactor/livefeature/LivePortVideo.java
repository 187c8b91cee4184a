/*
 * Portrait layout for video watched in portrait, built on LivePKBase. Most lifecycle calls pass
 * straight to the base. resetListeners, clearScreen and setCompactLayout first run the base
 * version and then adjust the optional child views, skipping any that are null. resetListeners
 * puts each view into its portrait configuration, while clearScreen and setCompactLayout hide or
 * restore the buff gift icon and the subscript view.
 */
package com.bralefen.detail.refactor.livefeature;

import android.view.View;

import com.prinono.zego.bean.SyncPullBean;

public class LivePortVideo extends LivePKBase {
    @Override
    public void setRootLayout(View rootLayout) {
        super.setRootLayout(rootLayout);
    }

    @Override
    public void initData(LiveStateBean liveBean) {
        super.initData(liveBean);
    }

    @Override
    public void updateData(LiveStateBean liveBean) {
        super.updateData(liveBean);
    }

    @Override
    public void revertLayout() {
        super.revertLayout();
    }

    /**
     * Runs after super.resetListeners(), so any property that the base also sets ends up with the
     * portrait value given here.
     */
    @Override
    public void resetListeners() {
        super.resetListeners();
        if (coinButton != null) {
            coinButton.setVisibility(View.GONE);
        }
        if (gradualLayout != null) {
            gradualLayout.setVisibility(View.VISIBLE);
        }
        if (coinButton != null) {
            coinButton.setVisibility(View.GONE);
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.onOrientationChanged(false, false);
        }
        if (chipGiftContainer != null) {
            chipGiftContainer.clearAll();
        }
        if (giftGroup != null) {
            giftGroup.setLandscape(false);
            // All four layout flags are false in this mode; the simplified UI passes true as the
            // last one.
            giftGroup.updateLayout(false, false, false, false);
        }

        if (noticeGroup != null) {
            noticeGroup.refreshNotices(false);
        }
        if (subscriptView != null) {
            subscriptView.setVisibility(View.VISIBLE);
        }
        if (actionButton  != null) {
            actionButton.setVisibility(View.GONE);
        }
        if (inputView != null) {
        }

        if (recorderGroup != null) {
            recorderGroup.setLayoutFlags(false, false);
        }
        if (voteSurface != null) {
            voteSurface.setLandscape(false);
        }
        if (giftView != null) {
            giftView.hideGift(false);
        }
        if (snaper != null) {
            snaper.setCaptureFlags(false, false);
        }
        if (profileGroup != null) {
            profileGroup.setLandscape(false);
        }
        if (redPacketGroup != null) {
            redPacketGroup.setPackageEnabled(false);
        }
        if (tuhaoEnterView != null) {
            tuhaoEnterView.requestLayout();
        }
        if (flyManager != null) {
            flyManager.setMarginForMode(false, false);
        }
        if (playView != null) {
            // The play view is the one component told it is in portrait, while the others get
            // false for their landscape or mode flags.
            playView.setPortrait(true);
        }
    }

    /**
     * The bottom action bar is hidden exactly when clear is true; the remaining steps depend on
     * the branch.
     */
    @Override
    public void clearScreen(boolean clear) {
        super.clearScreen(clear);
        if (bottomActionManager != null) {
            bottomActionManager.setHidden(clear);
        }

        if (clear) {
            //隐藏
            if (buffGiftManager != null) {
                buffGiftManager.setVisible(false);
            }
            if (subscriptView != null) {
                subscriptView.setVisibility(View.GONE);
            }
        } else {
            // Restoring shows the noble exposure icon but does not bring the subscript view back;
            // setCompactLayout does that when the screen is not cleared.
            showNobleExposureIcon();
        }

        if (h5WatchGroup != null) {
            // Panel visibility follows the inherited screenCleared flag, not the clear argument.
            h5WatchGroup.setPanelVisible(screenCleared);
        }
    }

    /**
     * Leaving compact mode restores views only while the screen is not cleared, so an earlier
     * clearScreen(true) stays in effect.
     */
    @Override
    protected void setCompactLayout(boolean compactEnabled) {
        super.setCompactLayout(compactEnabled);
        if (compactEnabled) {
            if (buffGiftManager != null) {
                buffGiftManager.setVisible(false);
            }
            if (subscriptView != null) {
                subscriptView.setVisibility(View.GONE);
            }
        } else {
            if (!screenCleared) {
                showNobleExposureIcon();
                // The subscript view comes back only when no PK is running.
                if (subscriptView != null && !isInPk()) {
                    subscriptView.setVisibility(true);
                }
            }
        }
    }

    @Override
    public void handleSyncPull(String event, SyncPullBean bean) {
        super.handleSyncPull(event, bean);
    }
}
