/*
 * Routes live-room events to one of three cached game layouts, chosen by video orientation and
 * watch orientation. The orientation flags and feed data live in stateBean. A refresh runs
 * whenever an orientation setter, showView or a change in onLiveFeedChanged's land flag requires
 * one. refreshGame reverts the old layout, picks or builds the layout for the new mode, pushes
 * stateBean into it, reapplies its listeners and reapplies the clear-screen flag. Other events
 * reach currentGame only when one exists, so events before the first refresh are dropped; the
 * exception is that feed data, watches and room config are still recorded in stateBean. onExit
 * destroys the current layout and empties the cache.
 */
package com.bralefen.detail.refactor.gamefeature;

import android.view.View;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.LayoutDispatchBase;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.ModeStateMatch;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.bean.HostSyncPullBean;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.bean.SyncPullBean;

import java.util.HashMap;

import org.json.JSONObject;

public class GameDispatch extends LayoutDispatchBase {
    private static final String TAG = "GameDispatch";
    /**
     * One layout per GameMode, created lazily by selectGame and reused on later switches so each
     * keeps its state. onExit clears the map.
     */
    private HashMap<GameMode, GameBase> gameMap = new HashMap<>();
    private GameStateBean stateBean = new GameStateBean();
    private GameBase currentGame;
    private View rootLayout;
    /**
     * Mirror stateBean.videoLand and stateBean.watchLand; selectGame reads these fields, not the
     * bean.
     */
    private boolean videoLand;
    private boolean watchLand;
    /**
     * Last value from setModeActive, reapplied to whichever layout refreshGame switches to.
     */
    private boolean clearScreen;
    ModeListener modeListener;

    public GameDispatch(ModeListener modeListener) {
        super(ModeStateMatch.State.GAME, modeListener);
        this.modeListener = modeListener;
    }

    @Override
    public BaseStateBean getStateBean() {
        return stateBean;
    }

    @Override
    public void onLiveFeedChanged(LiveFeed feed, boolean land) {
        // The comparison must happen before videoLand is overwritten. Only a real orientation
        // change while a layout exists triggers a refresh; a feed with the same orientation just
        // updates the bean.
        boolean changed = videoLand != land;
        videoLand = land;
        stateBean.feed = feed;
        stateBean.setVideoLand(land);
        if (changed && currentGame != null) {
            refreshGame();
        }
    }

    @Override
    public void showView(View view) {
        LivingLog.d(TAG, "setRootLayout");
        if (view != null) {
            // Only the first root view is pushed into layouts already in the cache. Later calls
            // just store the new view, and layouts created afterwards bind it in selectGame.
            if (rootLayout == null) {
                for (GameBase game : gameMap.values()) {
                    game.bindRootView(view);
                }
            }
            rootLayout = view;
            // Refreshes even when no orientation changed, which is how the first layout gets
            // created.
            refreshGame();

        }
    }

    @Override
    public void setWatchLand(boolean land) {
        LivingLog.d(TAG, "setWatchLand");
        // The early return requires a current layout, so the first call always refreshes, even
        // when land equals the default false.
        if (watchLand == land && currentGame != null) {
            return;
        }
        watchLand = land;
        stateBean.watchLand = watchLand;
        refreshGame();
    }

    @Override
    public void setVideoLand(boolean land) {
        if (videoLand == land && currentGame != null) {
            return;
        }
        videoLand = land;
        stateBean.videoLand = videoLand;
        refreshGame();
    }

    /**
     * revertState must run on the old layout before selectGame replaces currentGame, because the
     * old reference is lost afterwards. selectGame always leaves currentGame non-null, so the
     * calls after it need no check.
     */
    private void refreshGame() {
        if (currentGame != null) {
            currentGame.revertState();
        }
        selectGame();
        currentGame.updateData(stateBean);
        currentGame.resetListeners();
        LivingLog.d(TAG, "isClear = " + clearScreen);
        currentGame.clearScreen(clearScreen);

    }

    //是否有缓存Manager
    private boolean selectGame() {
        // Portrait video maps to VPWP whatever watchLand is, so no mode pairs portrait video with
        // landscape watching. Example: videoLand true and watchLand false give VLWP.
        LivingLog.d(TAG, "selectGameManager = " + videoLand + " - " + watchLand);
        GameMode mode;
        if (videoLand) {
            if (watchLand) {
                mode = GameMode.VLWL;
            } else {
                mode = GameMode.VLWP;
            }
        } else {
            mode = GameMode.VPWP;
        }
        // Returns true for a cached layout and false for a newly built one; refreshGame ignores
        // the result.
        currentGame = gameMap.get(mode);
        if (currentGame == null) {
            switch (mode) {
                case VLWL:
                    LivingLog.d(TAG, "create VLWL");
                    currentGame = new GameLandVideoLand();
                    break;
                case VLWP:
                    LivingLog.d(TAG, "create VLWP");
                    currentGame = new GameLandVideoPort();
                    break;
                case VPWP:
                    LivingLog.d(TAG, "create VPWP");
                    currentGame = new GamePortVideo();
                    break;
            }
            // With no root view yet, the new layout is bound later by the loop in showView, which
            // visits every cached layout.
            if (rootLayout != null) {
                currentGame.bindRootView(rootLayout);
            }
            currentGame.setModeListener(modeListener);
            gameMap.put(mode, currentGame);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onLiveFeed(LiveFeed feed) {
        // A feed without an author is ignored entirely and leaves stateBean unchanged.
        if (feed != null && feed.author != null) {
            if (feed != null) {
                stateBean.feed = feed;
                stateBean.relateId = feed.relateid;
                stateBean.anchor = feed.author;
                if (currentGame != null) {
                    currentGame.initData(stateBean);
                }
            }
        }
    }

    @Override
    public void onLiveFeedSwitched(LiveFeed feed) {
        // Makes the same bean updates as onLiveFeed, but calls updateData rather than initData on
        // the current layout.
        if (feed != null && feed.author != null) {
            stateBean.feed = feed;
            stateBean.relateId = feed.relateid;
            stateBean.anchor = feed.author;
            if (currentGame != null) {
                currentGame.updateData(stateBean);
            }
        }
    }

    @Override
    public void onSync(String key, SyncPullBean bean) {
        if (currentGame != null) {
            currentGame.handleSyncPull(key, bean);
        }
    }

    @Override
    public void onHostSync(String key, HostSyncPullBean bean) {
        if (currentGame != null) {
            currentGame.handleHostSyncPull(key, bean);
        }
    }

    @Override
    public void onNotice(String notice) {
        if (currentGame != null) {
            currentGame.setRoomTitle(notice);
        }
    }

    @Override
    public void onChatTextExtra(BaseChatText text, int style, String preView) {
        if (currentGame != null) {
            currentGame.handleFlyComment(text, style, preView);
        }
    }

    @Override
    public void onJoinQuit(IJoinQuit join) {
        // Watches are stored even with no layout, so the count is already in stateBean when a
        // layout is later given the bean.
        if (stateBean != null) {
            stateBean.setWatches(join.getWatches());
        }
        if (currentGame != null) {
            currentGame.handleJoinQuit(join);
        }

    }

    @Override
    public void onResume() {
        if (currentGame != null) {
            currentGame.refreshUserList();
        }
    }

    @Override
    public void onChatText(BaseChatText baseChatText) {
        if (currentGame != null) {
            currentGame.handleChatMessage(baseChatText);
        }
    }

    @Override
    public void onGiftMessage(ChatGift gift) {
        if (currentGame != null) {
            currentGame.handleGift(gift);
        }
    }

    @Override
    public void onChatMessage(BaseChat chat) {
        if (currentGame != null) {
            currentGame.handleChatByType(chat);
        }
    }


    @Override
    public void onSyncTime(long playTime, long totalTime) {
        // Play and total times are stored only while a layout exists, unlike the room config
        // below.
        if (currentGame != null) {
            stateBean.setStartTime(playTime);
            stateBean.setEndTime(totalTime);
        }
    }

    @Override
    public void onRoomConfig(LiveRoomConfigBean config) {
        stateBean.setRoomConfig(config);
    }

    @Override
    public void setModeActive(boolean active) {
        // When both video and watch are landscape, clear-screen requests are ignored and
        // clearScreen keeps its old value. GameLandVideoLand's clearScreen does nothing as well.
        if (stateBean != null && stateBean.videoLand && stateBean.watchLand) {
            return;
        }
        LivingLog.d(TAG, "clearScreen = " + active);
        clearScreen = active;
        if (currentGame != null) {
            currentGame.clearScreen(clearScreen);
        }
    }

    @Override
    public void onRefresh() {
        // Uses the same landscape-on-landscape guard as setModeActive.
        if (stateBean != null && stateBean.videoLand && stateBean.watchLand) {
            return;
        }
        if (currentGame != null) {
            currentGame.openAnchorPersonal();
        }
    }

    @Override
    public void onJsonData(String cmd, JSONObject data) {
        if (currentGame != null) {
            currentGame.handleJsonEvent(cmd, data);
        }
    }

    /**
     * Ignores isHidden. It releases the room and resets both orientations to portrait without
     * refreshing, and currentGame keeps pointing at the old layout. A later setWatchLand(false) or
     * setVideoLand(false) therefore meets the early return and does not refresh.
     */
    @Override
    public void setHiddenState(boolean isHidden) {
        LivingLog.d(TAG, "releaseRoom");
        if (currentGame != null) {
            currentGame.releaseRoom();
        }
        watchLand = false;
        videoLand = false;
        stateBean.watchLand = watchLand;
        stateBean.videoLand = videoLand;
    }

    /**
     * After this, the next refreshGame builds fresh layouts. rootLayout is kept, so selectGame
     * binds them to the same root view.
     */
    @Override
    public void onExit() {
        if (currentGame != null) {
            currentGame.destroyView();
            currentGame = null;
        }
        gameMap.clear();
    }

    @Override
    public void onPlay() {
        if (currentGame != null) {
            currentGame.startPlayback();
        }
    }

    @Override
    public void onPause() {
        if (currentGame != null) {
            currentGame.stopPlayback();
        }
    }

    @Override
    public void onReset() {
        if (currentGame != null) {
            currentGame.onGiftClick();
        }
    }
    /**
     * The remaining callbacks are accepted and ignored by this dispatcher.
     */
    @Override
    public void onStatusMessage(int code, String message) {
    }

    @Override
    public void onSyncTimeWithFlag(long playTime, long totalTime, int flag) {
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void setInteractive(boolean interactive) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStop() {
    }

    /**
     * selectGame picks VLWL for landscape video and landscape watching, VLWP for landscape video
     * with portrait watching, and VPWP for any portrait video. code is not read in this class.
     */
    enum GameMode {
        VLWL("vlwl"), VLWP("vlwp"), VPWP("vpwp");
        private String code;

        GameMode(String code) {
            this.code = code;
        }
    }
}
