/*
 * Game layout used whenever video is portrait. It applies its view settings as soon as a root view
 * is bound. resetListeners enables danmaku and hides the action button and gradual list.
 * clearScreen and setRecordMode both show and hide danmaku and the buff gift view together, and
 * leaving record mode restores them only when the screen is not cleared. revertState puts playView
 * back in normal mode and disables danmaku before another layout is chosen.
 */
package com.bralefen.detail.refactor.gamefeature;

import android.view.View;

import com.bralefen.bean.chat.BaseChatText;

public class GamePortVideo extends GameBase {


    @Override
    public void bindRootView(View rootView) {
        // Applies this layout's settings as soon as views are bound; refreshGame calls
        // resetListeners again if this layout is then selected.
        super.bindRootView(rootView);
        resetListeners();
    }

    @Override
    public void resetListeners() {
        super.resetListeners();
        if ( bottomActionManager != null) {
            bottomActionManager.setHidden(screenCleared);
        }
        if ( actionButton != null) {
            actionButton.setVisibility(View.GONE);
        }
        if ( gradualLayout != null) {
            gradualLayout.setVisibility(View.INVISIBLE);
        }
        if ( inputView != null) {
            inputView.setShowHotTips(true);
        }
        if ( danmakuManager != null) {
            danmakuManager.enable();
        }
        if ( flyManager != null) {
            flyManager.resetMargin();
            flyManager.setSecondViewAvailable(true);
        }
        if ( h5WatchGroup != null) {
            h5WatchGroup.onOrientationChanged(false,false);
        }
        if ( noticeGroup != null) {
            noticeGroup.refreshNotices(false);
        }
        if ( giftGroup != null) {
            giftGroup.setLandscape(false);
            giftGroup.updateLayout(false,true, false, false);
        }
        if (tuhaoEnterView != null){
            tuhaoEnterView.requestLayout();
        }
        if (noticeView != null) {
            noticeView.setLandMode(false);
        }
        if (voteSurface != null) {
            voteSurface.setLandMode(false);
        }
        if (giftView != null){
            giftView.hideGift(false);
        }
        if (recorderGroup != null) {
            recorderGroup.setLayoutFlags(false,false);
        }
        if (snaper != null) {
            snaper.setCaptureFlags(false,false);
        }
        if ( profileGroup != null) {
            profileGroup.setLandscape(false);
        }
    }

    @Override
    public void revertState() {
        super.revertState();
        // Restores playView's normal mode, which GameLandVideoPort turns off, and disables the
        // danmaku that resetListeners enabled.
        if (playView != null) {
            playView.setNormalMode(true);
        }
        if ( danmakuManager != null) {
            danmakuManager.disable();
        }
    }


    @Override
    protected void clearScreen(boolean isClear) {
        super.clearScreen(isClear);
        if ( bottomActionManager != null) {
            bottomActionManager.setHidden(isClear);
        }
        if ( h5WatchGroup != null) {
            // Passes GameBase's screenCleared, read after super.clearScreen has run, rather than
            // isClear.
            h5WatchGroup.setPanelVisible(screenCleared);
        }
        if (isClear) {
            if ( danmakuManager != null) {
                danmakuManager.hide();
            }
            if ( buffGiftManager != null) {
                buffGiftManager.setVisible(false);
            }
        } else {
            if ( danmakuManager != null) {
                danmakuManager.show();
            }
            if (buffGiftManager != null) {
                buffGiftManager.setVisible(true);
            }
        }
    }

    @Override
    protected void setRecordMode(boolean start) {
        super.setRecordMode(start);
        if (start) {
            if ( danmakuManager != null) {
                danmakuManager.hide();
            }
            if (buffGiftManager != null) {
                buffGiftManager.setVisible(false);
            }
        } else {
            // Leaving record mode shows danmaku and buff gifts again only if the screen is not
            // cleared, matching clearScreen.
            if (!screenCleared) {
                if ( danmakuManager != null) {
                    danmakuManager.show();
                }
                if (buffGiftManager != null) {
                    buffGiftManager.setVisible(true);
                }
            }
        }
    }

    @Override
    public void addChatText(BaseChatText text) {
        super.addChatText(text);
        // In this mode chat text is also shown in the danmaku overlay.
        if ( danmakuManager != null) {
            danmakuManager.addDanmaku(text);
        }
    }
}
