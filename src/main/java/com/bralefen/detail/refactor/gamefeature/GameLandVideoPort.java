/*
 * Game layout for landscape video watched in portrait, built on GameBase. resetListeners sets the
 * shared views for this mode: subscript view shown, playView out of normal mode, danmaku disabled
 * and action button visible. It also sizes the gradual list to GradualLayout.gameListHeight above
 * a 46dp bottom margin. clearScreen and setRecordMode show and hide the gradual list and buff gift
 * view together, and leaving record mode restores them only when the screen is not cleared.
 * revertState hides the action button and danmaku before another layout takes over.
 */
package com.bralefen.detail.refactor.gamefeature;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.gradual.GradualLayout;

public class GameLandVideoPort extends GameBase {

    @Override
    public void resetListeners() {
        super.resetListeners();
        // Both views must exist; if either is missing, the subscript view and playView's normal
        // mode are left as they were.
        if (playView != null && subscriptView != null) {
            subscriptView.setVisibility(true);
            playView.setNormalMode(false);
        }
        if ( bottomActionManager != null) {
            // screenCleared comes from GameBase and carries the current clear state into the
            // bottom bar after a mode switch.
            bottomActionManager.setHidden(screenCleared);
        }
        if ( inputView != null) {
            inputView.setShowHotTips(true);
        }
        if ( actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);
        }
        if ( h5WatchGroup != null) {
            h5WatchGroup.onOrientationChanged(false,true);
        }
        if ( noticeGroup != null) {
            noticeGroup.refreshNotices(false);
        }
        if ( giftGroup != null) {
            giftGroup.setLandscape(false);
            giftGroup.updateLayout(false,true, true, false);
        }
        if ( flyManager != null) {
            flyManager.setMarginForMode(false,true);
            flyManager.setSecondViewAvailable(true);
        }
        if ( danmakuManager != null) {
            danmakuManager.disable();
        }
        // The layout and its inner list get the same fixed height. The layout also gets a 46dp
        // bottom margin, converted to pixels, while its other margins are kept.
        if (gradualLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gradualLayout.getLayoutParams();
            ViewGroup.LayoutParams list = gradualLayout.getRecycleView().getLayoutParams();
            int currentMarginBottom = DisplayUtils.dip2px(46.0F);
            params.height = GradualLayout.gameListHeight;
            list.height = GradualLayout.gameListHeight;
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, currentMarginBottom);
            gradualLayout.setLayoutParams(params);
            gradualLayout.getRecycleView().setLayoutParams(list);
        }
        if (tuhaoEnterView != null) {
            tuhaoEnterView.requestLayout();
        }
        if (noticeView != null) {
            noticeView.setLandMode(false);
        }
        if (voteSurface != null) {
            voteSurface.setLandMode(false);
        }
        if (playView != null && playView.giftView != null) {
            playView.giftView.hideGift(false);
        }
        if (recorderGroup != null) {
            recorderGroup.setLayoutFlags(false,true);
        }
        if (snaper != null) {
            snaper.setCaptureFlags(false,true);
        }
        if ( profileGroup != null) {
            profileGroup.setLandscape(false);
            profileGroup.refresh();
        }
    }

    @Override
    public void updateData(GameStateBean stateBean) {
        super.updateData(stateBean);
        if ( profileGroup != null) {
            profileGroup.setLandscape(false);
        }
    }

    @Override
    public void revertState() {
        super.revertState();
        if ( actionButton != null) {
            actionButton.setVisibility(View.GONE);
        }
        if ( danmakuManager != null) {
            danmakuManager.hide();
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
            if ( gradualLayout != null) {
                gradualLayout.setVisibility(View.INVISIBLE);
            }
            if ( buffGiftManager != null) {
                buffGiftManager.setVisible(false);
            }
        } else {
            if ( gradualLayout != null) {
                gradualLayout.setVisibility(View.VISIBLE);
            }
            if ( buffGiftManager != null) {
                buffGiftManager.setVisible(true);
            }
        }
    }

    @Override
    protected void setRecordMode(boolean start) {
        super.setRecordMode(start);
        if (start) {
            if ( actionButton != null) {
                actionButton.setVisibility(View.GONE);
            }
            if ( gradualLayout != null) {
                gradualLayout.setVisibility(View.INVISIBLE);
            }
            if ( buffGiftManager != null) {
                buffGiftManager.setVisible(false);
            }
        } else {
            // Leaving record mode does not reshow the list and buff gift view over a cleared
            // screen; the action button comes back either way.
            if (!screenCleared) {
                if ( gradualLayout != null) {
                    gradualLayout.setVisibility(View.VISIBLE);
                }
                if ( buffGiftManager != null) {
                    buffGiftManager.setVisible(true);
                }
            }
            if ( actionButton != null) {
                actionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void addChatText(BaseChatText text) {
        // Adds no danmaku, unlike the other two layouts; resetListeners disables danmaku in this
        // mode.
        super.addChatText(text);
    }
}
