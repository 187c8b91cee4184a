/*
 * Base class for the layouts that ModeDispatch switches between. It holds a fixed LIVE or GAME
 * state, which ModeDispatch reads to decide whether to build a new layout. It also holds the
 * ModeListener through which a subclass reads or changes the shared enabled flag. Subclasses
 * implement the lifecycle, playback, sync and chat callbacks; isOverlayShown, onTick and
 * setHeaderVisible have defaults.
 */
package com.bralefen.detail.refactor;

import android.view.View;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.feed.LiveFeed;
import com.prinono.zego.bean.HostSyncPullBean;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.bean.SyncPullBean;

import org.json.JSONObject;

/**
 * 视图层显示或者隐藏时候的监听 根据自己的需求选择
 */

public abstract class LayoutDispatchBase {

    /**
     * Supplied by ModeDispatch, whose onModeChanged pushes a new enabled value back through
     * setModeActive only when the value differs.
     */
    protected ModeListener listener;

    /**
     * Set once in the constructor; ModeDispatch.switchMode replaces the layout when this differs
     * from the requested mode.
     */
    private ModeStateMatch.State state;

    public LayoutDispatchBase(ModeStateMatch.State state, ModeListener listener) {
        this.state = state;
        this.listener = listener;
    }

    public ModeStateMatch.State getState() {
        return state;
    }

    /**
     * ModeDispatch also calls this when its message dispatcher reports it is idle.
     */
    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();


    public abstract void onReset();

    public boolean isOverlayShown() {
        return false;
    }

    public abstract void onTimeout();

    public abstract void onClose();

    public abstract void onBackPressed();

    public abstract void onRefresh();

    /**
     * ModeDispatch forwards its onTick here; the default does nothing.
     */
    public void onTick() {
    }

    public abstract void onPlay();

    /**
     * 展示的视图层
     * @param layoutDispatchBase
     */
    public abstract void showView(View layoutDispatchBase);

    public abstract void onLiveFeed(LiveFeed liveFeed);

    public abstract void onSyncTime(long server, long bump);

    /**
     * ModeDispatch passes flag 1 for times that come from the message dispatcher.
     */
    public abstract void onSyncTimeWithFlag(long server, long bump, int flag);

    public abstract void onLiveFeedChanged(LiveFeed feed, boolean success);

    public abstract void onLiveFeedSwitched(LiveFeed feed);

    public abstract void onNotice(String notice);

    public abstract void onRoomConfig(LiveRoomConfigBean config);

    public abstract void onChatText(BaseChatText text);

    /**
     * 普通聊天消息，如文字
     */
    public abstract void onChatMessage(BaseChat chat);

    public abstract void onChatTextExtra(BaseChatText text, int is_prize, String giftId);

    public abstract void onGiftMessage(ChatGift gift);

    public abstract void onJoinQuit(IJoinQuit join);

    public abstract void onStatusMessage(int status, String msg);

    public void setHeaderVisible(boolean visible) {

    }

    /**
     * Called by ModeDispatch with the shared enabled flag when a layout is created and whenever
     * the flag changes.
     */
    public abstract void setModeActive(boolean enabled);

    public abstract void setWatchLand(boolean isLand);

    public abstract void setVideoLand(boolean isLand);

    public abstract void setInteractive(boolean isInteractive);

    public abstract void setHiddenState(boolean isHidden);

    public abstract void onSync(String event, SyncPullBean b);

    public abstract void onHostSync(String event, HostSyncPullBean b);

    public abstract void onEnter();

    /**
     * ModeDispatch.release calls this before dropping the layout.
     */
    public abstract void onExit();

    public abstract void onJsonData(String cid, JSONObject root);

    public abstract BaseStateBean getStateBean();
}
