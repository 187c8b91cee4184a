/*
 * Simplified portrait UI on top of LivePKBase. resetListeners applies portrait settings like the
 * plain portrait mode, but shows the coin button only when liveState.coinEnabled is set. It also
 * detaches the listeners of the subscript view, fans group and battle report board, then calls
 * pollLottery to build the reduced layout. That layout hides the watcher count, income and user
 * list, shortens the chat list, enables text input, switches the bottom bar to special mode and
 * suppresses red packets. revertLayout switches off the last two, and an "h5_wan" sync event runs
 * pollLottery again.
 */
package com.bralefen.detail.refactor.livefeature;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.gradual.GradualLayout;
import com.prinono.zego.bean.SyncPullBean;

public class LiveSimpleUI extends LivePKBase {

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


    /**
     * Undoes only the special bottom mode and red packet suppression set by pollLottery; the
     * hidden views and resized chat list keep their state.
     */
    @Override
    public void revertLayout() {
        super.revertLayout();
        //恢复
        if (bottomActionManager != null) {
            bottomActionManager.setSpecialMode(false);
        }
        if (redPacketGroup != null) {
            redPacketGroup.setSuppressed(false);
        }
    }

    @Override
    public void resetListeners() {
        super.resetListeners();
        //话币按钮检测
        if (liveState != null && liveState.coinEnabled) {
            if (coinButton != null) {
                coinButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (coinButton != null) {
                coinButton.setVisibility(View.GONE);
            }
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.onOrientationChanged(false, false);
        }
        if (chipGiftContainer != null) {
            chipGiftContainer.clearAll();
        }
        applyFlySimpleLayout();
        if (giftGroup != null) {
            giftGroup.setLandscape(false);
            // The fourth flag is true here, while the plain portrait mode passes false.
            giftGroup.updateLayout(false, false, false, true);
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
        if (subscriptView != null) {
            // The cast picks the LiveStateListener overload for the null argument.
            subscriptView.setLiveStateListener((LiveStateListener) null);
        }

        // pollLottery runs after all the portrait settings above, so the reduced layout is the
        // final state. The next lines dereference fansGroupWrapper and battleReportBoardManager
        // with no null check, so both must already be set.
        pollLottery();
        fansGroupWrapper.setLiveStateListener((LiveStateListener) null);
        fansGroupWrapper.clearIndicator();

        battleReportBoardManager.setLiveStateListener((LiveStateListener) null);
        battleReportBoardManager.setHidden(true);
        battleReportBoardManager.hide();
    }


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
            showNobleExposureIcon();
        }

        // These three views are hidden in both branches, so un-clearing the screen never brings
        // them back in this mode.
        hideWatcherCountView();
        hideIncomeView();
        hideUserListView();
    }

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
            // With a cleared screen nothing is restored, and the three info views are hidden again
            // whenever restoring happens.
            if (!screenCleared) {
                showNobleExposureIcon();
                hideWatcherCountView();
                hideIncomeView();
                hideUserListView();
            }
        }
    }

    @Override
    public void handleSyncPull(String event, SyncPullBean bean) {
        super.handleSyncPull(event, bean);
        // TextUtils.equals returns false for a null event, so only an exact "h5_wan" triggers the
        // re-layout.
        if (TextUtils.equals(event, "h5_wan")) {
            pollLottery();
        }
    }


    /**
     * Called from resetListeners and from the "h5_wan" sync event. The bottom bar's hidden state
     * follows screenCleared, so running it on a cleared screen keeps the bar hidden.
     */
    protected void pollLottery() {
        //底部
        if (bottomActionManager != null) {
            bottomActionManager.setHidden(screenCleared);
        }

        applyTuhaoSimpleLayout();
        applyFlySimpleLayout();
        hideWatcherCountView();
        hideIncomeView();
        hideUserListView();
        addLocalTips();
        enableInputEntry();
        if (bottomActionManager != null) {
            bottomActionManager.setSpecialMode(true);
        }
        if (redPacketGroup != null) {
            redPacketGroup.setSuppressed(true);
        }
    }

    /**
     * Gives both the GradualLayout and its inner RecyclerView the fixed height
     * GradualLayout.simpleListHeight and a 46 dp bottom margin. The other three margins are kept.
     * The cast requires the layout to sit inside a RelativeLayout; any other parent throws
     * ClassCastException.
     */
    private void addLocalTips() {
        if (gradualLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gradualLayout.getLayoutParams();
            ViewGroup.LayoutParams recyParams = gradualLayout.getRecycleView().getLayoutParams();
            int marginBottom = DisplayUtils.dpToPx(46.0F);

            params.height = GradualLayout.simpleListHeight;
            recyParams.height = GradualLayout.simpleListHeight;

            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, marginBottom);
            // The parameters are set again after they change so the new height and margin take
            // effect.
            gradualLayout.setLayoutParams(params);
            gradualLayout.getRecycleView().setLayoutParams(recyParams);
        }
    }

    private void hideUserListView() {
        if (userListView != null) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE, so nearby views do not
            // move.
            userListView.setVisibility(View.INVISIBLE);
        }
    }

    private void hideWatcherCountView() {
        if (countText != null) {
            countText.setVisibility(View.INVISIBLE);
        }
    }

    private void hideIncomeView() {
        if (incomeView != null) {
            incomeView.setVisibility(View.INVISIBLE);
        }
    }

    private void applyTuhaoSimpleLayout() {
        if (tuhaoEnterView != null) {
            tuhaoEnterView.requestLayout();
        }
    }

    private void applyFlySimpleLayout() {
        if (flyManager != null) {
            flyManager.setMediumMargin();
        }
    }

    private void enableInputEntry() {
        // Only editInputView is null-checked; playView itself must be non-null.
        if (playView.editInputView != null) {
            playView.editInputView.setEnabled(true);
        }
    }

    /**
     * Replaces the base scroll behaviour entirely: super is not called, and only text input is
     * enabled.
     */
    @Override
    protected void enableScroll() {
        enableInputEntry();
    }

    @Override
    public void openUserCard() {
    }

    @Override
    protected void showWorldRedPacket(WorldRedPacketItemBean item) {
    }

    @Override
    protected void pushNoticeChat(BaseChat chat) {
    }
}
