/*
 * Game layout for landscape video watched in landscape, built on GameBase. It enables the danmaku
 * overlay, hides the action button and gradual list, and auto-hides the top bar and bottom
 * actions. showShareDialog toggles those controls, a tap on playView flips the hidden flag, and
 * hideRunnable hides the controls five seconds after they are shown. initGiftView restores the
 * visible state and restarts that timer; it runs on reset, playback start, leaving record mode and
 * closing the hot-words menu. Clear-screen requests have no effect here.
 */
package com.bralefen.detail.refactor.gamefeature;

import android.view.View;

import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.prinono.zego.HotWordsPopMenu;

public class GameLandVideoLand extends GameBase {
    /**
     * Tracks whether the top bar and bottom actions are hidden. stopPlayback and onGameStart reset
     * it to false without touching the controls.
     */
    private boolean hidden = false;
    /**
     * Runs five seconds after showShareDialog(false) posts it and hides the controls.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hidden = true;
            showShareDialog(hidden);
        }
    };

    @Override
    public void resetListeners() {
        super.resetListeners();
        if ( inputView != null) {
            inputView.setShowHotTips(false);
        }
        if (gradualLayout != null) {
            gradualLayout.setVisibility(View.INVISIBLE);
        }
        if ( actionButton != null) {
            actionButton.setVisibility(View.GONE);
        }
        if ( danmakuManager != null) {
            danmakuManager.enable();
        }
        if ( noticeGroup != null) {
            noticeGroup.refreshNotices(true);
        }
        if ( giftGroup != null) {
            giftGroup.setLandscape(true);
            giftGroup.updateLayout(true, true, true, false);
        }
        if ( flyManager != null) {
            flyManager.setMarginForMode(true,true);
            flyManager.setSecondViewAvailable(false);
        }
        if ( buffGiftManager != null) {
            buffGiftManager.setVisible(false);
        }
        if (tuhaoEnterView != null) {
            tuhaoEnterView.requestLayout();
        }
        if (noticeView != null) {
            noticeView.setLandMode(true);
        }
        if (voteSurface != null) {
            voteSurface.setLandMode(true);
        }
        if (giftView != null) {
            giftView.hideGift(false);
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.onOrientationChanged(true,true);
        }
        if (recorderGroup != null) {
            recorderGroup.setLayoutFlags(true,true);
        }
        if (snaper != null) {
            snaper.setCaptureFlags(true, true);
        }
        if ( profileGroup != null) {
            profileGroup.setLandscape(true);
            profileGroup.refresh();
        }
        // Each reset replaces playView's click listener. A tap toggles the controls, and a tap
        // that shows them re-arms the five-second timer through showShareDialog.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidden = !hidden;
                showShareDialog(hidden);
            }
        });
        initGiftView();
        // stateBean is still null if no data has been pushed into this layout yet.
        if (stateBean != null) {
            applyDisplayMode(stateBean.visible);
        }
    }


    @Override
    public void updateData(GameStateBean stateBean) {
        super.updateData(stateBean);
        if ( profileGroup != null) {
            profileGroup.setLandscape(true);
        }
    }

    /**
     * Shows the controls and re-arms the timer. showShareDialog(false) has already posted
     * hideRunnable, so the remove-then-post that follows leaves exactly one pending five-second
     * run.
     */
    private void initGiftView() {
        hidden = false;
        showShareDialog(hidden);
        playView.removeCallbacks(hideRunnable);
        playView.postDelayed(hideRunnable, 5000);
        if ( bottomActionManager != null) {
            bottomActionManager.setWatchMoreFlag(false);
        }
        if (hostFocusView != null) {
            hostFocusView.setVisibility(View.VISIBLE);
        }
        if (incomeView != null) {
            incomeView.setVisibility(View.VISIBLE);

        }
        if (userListView != null) {
            userListView.setVisibility(View.VISIBLE);
        }
        if (countText != null) {
            countText.setVisibility(View.VISIBLE);
        }
        if (subscriptView != null) {
            subscriptView.setVisibility(false);
        }
        if (tuhaoEnterView != null) {
            tuhaoEnterView.setShowEnabled(true);
        }
        if (giftGroup != null) {
            giftGroup.setEnabled(true);
        }
        if (recorderGroup != null) {
            recorderGroup.pauseRecordView();
        }
        if (snaper != null) {
            snaper.dismissProgressDialog();
        }
        if (flyManager != null) {
            flyManager.setVisible(true);
        }
        setNoticeVisible(true);
        if (playView.giftEffectView != null) {
            playView.giftEffectView.setShowPngGift(true);
        }
    }

    /**
     * Hiding removes every pending post of hideRunnable. Showing posts a new one without removing
     * any first.
     */
    private void showShareDialog(boolean bHide) {
        if (bHide) {
            playView.topLayout.setVisibility(View.GONE);
            bottomActionManager.setVisible(false);
            playView.removeCallbacks(hideRunnable);

        } else {
            playView.topLayout.setVisibility(View.VISIBLE);
            bottomActionManager.setVisible(true);
            playView.postDelayed(hideRunnable, 5000);
        }
    }

    @Override
    protected void setRecordMode(boolean start) {
        // Entering record mode uses the base behaviour and hides danmaku. Leaving skips the base
        // call, restores the layout through initGiftView, and shows danmaku only when
        // stateBean.visible is set.
        if (start) {
            super.setRecordMode(start);
            if (danmakuManager != null) {
                danmakuManager.hide();
            }
        } else {
            initGiftView();
            if (stateBean != null && stateBean.visible && danmakuManager != null) {
                danmakuManager.show();
            }
        }
    }

    @Override
    public void revertState() {
        // Leaves the controls visible with no hide pending, so the next layout does not inherit a
        // hidden top bar or a late hide.
        super.revertState();
        playView.topLayout.setVisibility(View.VISIBLE);
        bottomActionManager.setVisible(true);
        playView.removeCallbacks(hideRunnable);//取消计时
    }

    @Override
    public void addChatText(BaseChatText text) {
        super.addChatText(text);
        if (danmakuManager != null) {
            danmakuManager.addDanmaku(text);
        }
    }

    @Override
    public void stopPlayback() {
        // hidden is reset without changing the controls' visibility; the next initGiftView shows
        // them.
        super.stopPlayback();
        playView.removeCallbacks(hideRunnable);
        hidden = false;
    }

    @Override
    public void startPlayback() {
        super.startPlayback();
        initGiftView();
    }

    @Override
    protected void clearScreen(boolean isClear) {
        // Does nothing and skips GameBase's clearScreen, so neither refreshGame nor setModeActive
        // can clear this layout.
        return;
    }

    @Override
    public void onGameStart() {
        // The hot-words menu is built once and cached on playView. Picking a word sends it through
        // inputView and records a hitword event; dismissing the menu restores the controls and
        // restarts the timer.
        if (playView.hotWordsPopMenu == null) {
            playView.hotWordsPopMenu = new HotWordsPopMenu(playView.getHostActivity());
            playView.hotWordsPopMenu.setClickListener(new HotWordsPopMenu.HotWordsPopMenuClick() {
                @Override
                public void onItemclick(String text) {
                    if (inputView != null) {
                        inputView.sendMessage(text);
                    }
                    EventAgentWrapper.onHitwordSendEvent(AppEnvLite.getContext(), text);
                }

                @Override
                public void onDismiss() {
                    initGiftView();
                }
            });
        }

        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "hitword_click");
        playView.hotWordsPopMenu.show(bottomActionManager.getCommentView(), 2);

        // Cancelling the auto-hide keeps the controls up while the menu is open; onDismiss re-arms
        // it through initGiftView.
        playView.removeCallbacks(hideRunnable);//取消计时
        hidden = false;
    }

}
