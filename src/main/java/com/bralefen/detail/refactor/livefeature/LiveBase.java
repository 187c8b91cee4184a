package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.refactor.gamefeature.GameBase;
import com.bralefen.detail.refactor.gamefeature.GameStateBean;
import com.bralefen.fansgroup.FansGroupTaskIndicatorWrapper;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.pk.competition.BattleReportBoardManager;

import org.json.JSONObject;

/**
 * Base of the live room's layouts (picked by LiveStateMatch, driven by LiveDispatch). The room's
 * views and message handling are GameBase's; the live layouts keep their state in a LiveStateBean
 * and override the hooks below.
 */
public abstract class LiveBase extends GameBase {

    protected LiveStateBean liveState;

    /** Gifts go through the party room's own panel when this is false. */
    protected boolean giftEnabled;

    protected boolean linkModeEnabled = true;

    /** The room now shown: its anchor, feed and id. */
    protected AuchorBean author;
    protected LiveFeed feed;
    protected String roomId;

    protected View pkButton;

    protected View coinButton;

    protected FansGroupTaskIndicatorWrapper fansGroupWrapper = FansGroupTaskIndicatorWrapper.getInstance();

    /** The PK battle report board shows while a PK runs and the screen is not cleared. */
    protected BattleReportBoardManager battleReportBoardManager = new BattleReportBoardManager(
            new BattleReportBoardManager.BattleReportBoardManagerContract() {
                @Override
                public boolean canShowBoard() {
                    return !screenCleared;
                }

                @Override
                public boolean isBattleActive() {
                    return isInPk();
                }
            });

    /** The link (co-host) button of the bottom bar is offered. */
    protected boolean bottomBarEnabled;

    protected boolean linkActive;

    private boolean foreground = true;

    public void setRootLayout(View rootLayout) {
        bindRootView(rootLayout);
    }

    public void setGiftEnabled(boolean enabled) {
        giftEnabled = enabled;
    }

    public void initData(LiveStateBean bean) {
        liveState = bean;
        super.initData(bean);
        // As in GameBase, a state without a feed or an anchor leaves the room data as it was.
        if (bean != null && bean.feed != null && bean.anchor != null) {
            applyFeedData(bean.relateId, bean.feed, bean.anchor);
        }
    }

    public void updateData(LiveStateBean bean) {
        liveState = bean;
        super.updateData(bean);
        // As in GameBase, a state without a feed or an anchor leaves the room data as it was.
        if (bean != null && bean.feed != null && bean.anchor != null) {
            applyFeedData(bean.relateId, bean.feed, bean.anchor);
        }
    }

    @Override
    public void initData(GameStateBean state) {
        if (state instanceof LiveStateBean) {
            initData((LiveStateBean) state);
        } else {
            super.initData(state);
        }
    }

    @Override
    public void updateData(GameStateBean state) {
        if (state instanceof LiveStateBean) {
            updateData((LiveStateBean) state);
        } else {
            super.updateData(state);
        }
    }

    /** The feed, its id and its anchor of the room now shown. */
    protected void applyFeedData(String relateId, LiveFeed liveFeed, AuchorBean anchor) {
        roomId = relateId;
        feed = liveFeed;
        author = anchor;
        if (playView != null && liveFeed != null) {
            playView.liveFeed = liveFeed;
        }
    }

    /**
     * The shared fans-group wrapper is made anew after a layout released it; the guard sofa gets back the
     * live state that the game mode took from it (without it the sofa stays hidden).
     */
    @Override
    public void resetListeners() {
        super.resetListeners();
        fansGroupWrapper = FansGroupTaskIndicatorWrapper.getInstance();
        if (guardManager != null) {
            guardManager.setLiveStateListener(liveStateListener);
        }
    }

    @Override
    public void clearScreen(boolean clear) {
        super.clearScreen(clear);
    }

    public void prepareLayout() {
    }

    public void revertLayout() {
        revertState();
    }

    protected void setCompactLayout(boolean compact) {
    }

    public void setLinkModeEnabled(boolean enabled) {
        linkModeEnabled = enabled;
        setCompactLayout(!enabled);
    }

    /** A voice room shows no video. */
    public boolean isAudioOnly() {
        return liveStateListener != null && liveStateListener.isVoiceRoom();
    }

    public void destroy() {
        destroyView();
    }

    /** An idle dispatch round shows the audience list as it stands, as a game room does. */
    public void onResume() {
        refreshUserList();
    }

    public void onPause() {
    }

    public void onForeground() {
        foreground = true;
    }

    public void onBackground() {
        foreground = false;
    }

    public void onTick() {
    }

    public void openGiftPanel() {
        onGiftClick();
    }

    public void openPersonalProfile() {
        openAnchorPersonal();
    }

    public void openUserCard() {
        openAnchorPersonal();
    }

    protected void openChatPanel() {
    }

    protected void enableScroll() {
    }

    public void setProfileTitle(String title) {
        setRoomTitle(title);
    }

    public void handleTextChat(BaseChatText chat) {
        handleChatMessage(chat);
    }

    public void handleChat(BaseChat chat) {
        handleChatByType(chat);
        pushNoticeChat(chat);
    }

    /** A chat that the layout also shows as a notice; the simple layout shows none. */
    protected void pushNoticeChat(BaseChat chat) {
    }

    public void handleGiftMessage(ChatGift gift) {
        showGiftMessage(gift);
        handleGift(gift);
    }

    /** Lets a layout complete a gift before it is shown. */
    protected void showGiftMessage(ChatGift gift) {
    }

    public void handleRedPacketInfo(String action, JSONObject json) {
        handleJsonEvent(action, json);
    }

    public void onLinkStateChange(int code, String message) {
        onLinkStateChangeRoot();
    }

    protected void onLinkStateChangeRoot() {
    }

    @Override
    public void handleJoinQuit(IJoinQuit chat) {
        super.handleJoinQuit(chat);
        if (liveState != null) {
            liveState.setWatches(chat.getWatches());
            onWatcherCountChanged(liveState.income);
        }
    }

    protected void onWatcherCountChanged(long watchCount) {
    }

    protected void refreshMyLevel() {
        if (playView != null) {
            playView.refreshMyLevel();
        }
    }

    protected void setBottomBarEnabled(boolean enabled) {
        bottomBarEnabled = enabled;
        // The bottom bar's watch-more sheet shows its link item while this is set.
        if (bottomActionManager != null) {
            bottomActionManager.setAllowShare(enabled);
        }
    }

    protected void setLinkActive(boolean active) {
        linkActive = active;
    }

    /** Asks to link with the anchor: the link preparation opens. */
    protected void sendJoinRequest() {
        LinkWatchManager linkWatchManager = playView != null ? playView.getLinkWatchManager() : null;
        if (linkWatchManager != null && liveState != null) {
            linkWatchManager.showPrepare(liveState.watchLand, liveState.videoLand);
        }
    }

    /** A PK ends: ended is true when its link ended, false when it was dismissed. */
    protected void onPkFinish(boolean ended) {
        if (liveState != null) {
            liveState.setPkState(false);
        }
    }

    public boolean isInPk() {
        return liveState != null && liveState.isPkMode();
    }

    public boolean isInPkMatch() {
        return false;
    }

    public boolean isDialogShowing() {
        return false;
    }

    public void showPraiseBurst(long des2time, long serverTime, int flag) {
    }

    public void showLocalTaskTag() {
    }

    public Activity getActivity() {
        return playView != null ? playView.getActivity() : null;
    }

    public View getSnapTargetView() {
        return playView;
    }
}
