package com.bralefen.detail.refactor.livefeature;

import android.text.TextUtils;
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

import org.json.JSONObject;

/**
 * Routes live-mode events to the LiveBase that stateMatch picks, and keeps room data in stateBean
 * so a newly picked view can be refilled.
 */
public class LiveDispatch extends LayoutDispatchBase {

    private static final String TAG = "LiveDispatch";

    private LiveStateMatch stateMatch = new LiveStateMatch();
    private LiveStateBean stateBean = new LiveStateBean();
    /**
     * Cached here so that rebindLiveBase can apply the same clear-screen state to the view it
     * picks next.
     */
    private boolean screenCleared = false;

    /** 根视图 **/
    private View rootView;

    /** 直播视图 **/
    private LiveBase liveBase;

    /** 缓存直播简介 **/
    private String profileTitle;

    public LiveDispatch(ModeListener listener) {
        super(ModeStateMatch.State.LIVE, listener);
    }

    /** 获取当前状态 **/
    @Override
    public BaseStateBean getStateBean() {
        return stateBean;
    }

    //region 状态变化
    @Override
    public void onLiveFeedChanged(LiveFeed feed, boolean isWatchLand) {

        // 切换状态
        if (stateMatch != null) {
            // Updates the state only and does not rebind; the view changes on the next showView.
            // The feed must be non-null because its fields are read without a check.
            stateMatch.setPRoom(feed.isPRoom);
            stateMatch.setLandVideo(isWatchLand);
            stateMatch.setSimpleUI(feed.isSimpleUI);
        }

        // 切换基本信息
        if (stateBean != null) {
            stateBean.feed = feed;
            stateBean.setProom(feed.isPRoom);
            stateBean.setWatchLandState(isWatchLand);
            stateBean.setSimpleUiState(feed.isSimpleUI);
        }
    }

    @Override
    public void showView(View rootView) {

        // 更新根视图
        if (this.rootView == null) {
            this.rootView = rootView;
        }

        // 切换视图
        rebindLiveBase();
    }

    @Override
    public void setWatchLand(boolean isWatchLand) {
        // 切换状态
        boolean stateChanged = stateMatch.setWatchLand(isWatchLand);
        // Skips the rebind only when nothing changed and a view already exists, so the first call
        // always creates a view.
        if (!stateChanged && liveBase != null) {
            return;
        }

        // 切换基本信息
        stateBean.watchLand = isWatchLand;

        // 切换视图
        rebindLiveBase();
    }

    @Override
    public void setVideoLand(boolean isVideoLand) {
        // 切换状态
        boolean stateChanged = stateMatch.setLandVideo(isVideoLand);
        // Same rule as setWatchLand: an unchanged flag rebinds only when there is no view yet.
        if (!stateChanged && liveBase != null) {
            return;
        }

        // 切换基本信息
        stateBean.landVideo = isVideoLand;

        // 切换视图
        rebindLiveBase();
    }

    @Override
    public boolean isOverlayShown() {
        // Audio-only mode counts as an overlay; with no view the result is false.
        return liveBase != null ? liveBase.isAudioOnly() : false;
    }

    @Override
    public void setHiddenState(boolean hidden) {
        if (liveBase != null) {
            // The room is released but liveBase is kept; the next rebind reverts its layout rather
            // than creating it from scratch.
            liveBase.releaseRoom();
        }

        // 恢复状态
        if (stateMatch != null) {
            // Returns to non-PRoom, portrait-watch state without rebinding; the next showView or
            // setter picks the matching view.
            stateMatch.setPRoom(false);
            stateMatch.setWatchLand(false);
        }

        if (stateBean != null) {
            stateBean.reset();
        }
    }

    @Override
    public void setInteractive(boolean interactive) {

        // 更新直播状态
        if (stateBean != null) {
            // stateBean must change before the rebind, because rebindLiveBase hands stateBean to
            // the new view through updateData.
            stateBean.setProom(interactive);
        }

        // setPRoom reports whether the flag changed, so an unchanged value keeps the current view.
        boolean changed =  stateMatch.setPRoom(interactive);
        if (changed) {
            // 刷新直播间视图
            rebindLiveBase();
        }
    }

    @Override
    public void onLiveFeedSwitched(LiveFeed feed) {

        // 切换基本信息
        if (feed == null || feed.author == null) {
            return;
        }

        //切换
        stateBean.relateId = feed.relateid;
        stateBean.feed = feed;
        stateBean.author = feed.author;
        stateBean.setPrivacy(feed.isPrivacy());
        stateBean.setSpecial(feed.isSpecial());

        // 切换视图
        if (liveBase != null) {
            // A switched feed refreshes the current view through updateData; a first feed in
            // onLiveFeed uses initData.
            liveBase.updateData(stateBean);
        }

        // Runs after stateBean.feed is set, because updateSwitchAllow reads it without a null
        // check.
        updateSwitchAllow();
    }

    @Override
    public void onLiveFeed(LiveFeed feed) {

        // 切换基本信息
        if (feed == null || feed.author == null) {
            return;
        }

        //切换
        stateBean.relateId = feed.relateid;
        stateBean.feed = feed;
        stateBean.author = feed.author;
        stateBean.setPrivacy(feed.isPrivacy());
        stateBean.setSpecial(feed.isSpecial());

        // 切换视图
        if (liveBase != null) {
            liveBase.initData(stateBean);
        }

        updateSwitchAllow();
    }

    /** 更新切换权限 **/
    private void updateSwitchAllow() {
        // Defaults to 1 when the feed carries no setting.
        int on_off = 1;
        if (stateBean.feed.setting != null) {
            on_off = stateBean.feed.setting.switch_allow;
        }
        stateBean.applySwitchAllow(on_off);
    }

    /** 同步拉去 **/
    @Override
    public void onSync(String key, SyncPullBean bean) {
        // Both branches update stateBean before stateMatch, so a triggered rebind sends the new
        // flag to the view. bean.msg is assumed non-null.
        if (TextUtils.equals(key, "link_mic")) {
            if (bean.msg.link_mic != null && bean.msg.link_mic.link != null) {
                stateBean.setProom(bean.msg.link_mic.link.isPRoom());
                if (stateMatch.setPRoom(bean.msg.link_mic.link.isPRoom())) {
                    // 切换直播视图
                    rebindLiveBase();
                }
            }
        }

        if (TextUtils.equals(key, "h5_wan")) {
            if (bean.msg.h5_wan != null) {
                stateBean.setSimpleUiState(bean.msg.h5_wan.isSimpleUI());
                if (stateMatch.setSimpleUI(bean.msg.h5_wan.isSimpleUI())) {
                    // 切换直播视图
                    rebindLiveBase();
                }
                updateSwitchAllow();
            }
        }

        // This runs after any rebind above, so the sync reaches the view that was just picked.
        if (liveBase != null) {
            liveBase.handleSyncPull(key, bean);
        }
    }

    @Override
    public void onHostSync(String key, HostSyncPullBean bean) {
        if (liveBase != null) {
            liveBase.handleHostSyncPull(key, bean);
        }
    }

    @Override
    public void setModeActive(boolean isActive) {
        // In a PRoom, clear-screen requests are ignored and the cached flag keeps its old value.
        if (stateMatch.isPRoom) {
            return;
        }
        screenCleared = isActive;
        if (liveBase != null) {
            liveBase.clearScreen(isActive);
        }
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        if (liveBase != null) {
            liveBase.setLinkModeEnabled(visible);
        }
    }

    @Override
    public void onRefresh() {
        // In a PRoom, refresh does nothing.
        if (stateMatch.isPRoom) {
            return;
        }
        if (liveBase != null) {
            liveBase.openPersonalProfile();
        }
    }

    @Override
    public void onClose() {
        if (liveBase != null) {
            liveBase.openUserCard();
        }
    }

    @Override
    public void onBackPressed() {
        if (liveBase != null) {
            liveBase.prepareLayout();
        }
    }

    @Override
    public void onResume() {
        if (liveBase != null) {
            liveBase.onResume();
        }
    }

    @Override
    public void onReset() {
        if (liveBase != null) {
            liveBase.openGiftPanel();
        }
    }

    //endregion
    //region 回调数据
    @Override
    public void onExit() {
        if (liveBase != null) {
            liveBase.destroy();
            // The view is nulled so the next rebind asks stateMatch again. stateBean keeps its
            // room data here; only stateMatch is reset.
            liveBase = null;
        }
        stateMatch.reset();
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onNotice(String notice) {
        // Cached even when there is no view.
        profileTitle = notice;
        if (liveBase != null) {
            liveBase.setProfileTitle(notice);
        }
    }

    @Override
    public void onChatTextExtra(BaseChatText msg, int repair_count, String lastGroupId) {
        if (liveBase != null) {
            liveBase.handleFlyComment(msg, repair_count, lastGroupId);
        }
    }

    @Override
    public void onChatText(BaseChatText msg) {
        if (liveBase != null) {
            liveBase.handleTextChat(msg);
        }
    }

    @Override
    public void onChatMessage(BaseChat msg) {
        if (liveBase != null) {
            liveBase.handleChat(msg);
        }
    }

    @Override
    public void onGiftMessage(ChatGift gift) {
        if (liveBase != null) {
            liveBase.handleGiftMessage(gift);
        }
    }

    @Override
    public void onPlay() {
        if (liveBase != null) {
            liveBase.onForeground();
        }
    }

    @Override
    public void onPause() {
        if (liveBase != null) {
            liveBase.onPause();
        }
    }

    @Override
    public void onStop() {
        if (liveBase != null) {
            liveBase.onBackground();
        }
    }

    @Override
    public void onJoinQuit(IJoinQuit join) {
        // join must be non-null.
        LivingLog.info(TAG, join.getClass().getSimpleName() + " watches: " + join.getWatches());
        // The watch count is stored as income even while no view is bound.
        stateBean.setIncome((long) join.getWatches());
        if (liveBase != null) {
            liveBase.handleJoinQuit(join);
        }
    }

    @Override
    public void onStatusMessage(int code, String message) {
        if (liveBase != null) {
            liveBase.onLinkStateChange(code, message);
        }
    }

    @Override
    public void onSyncTime(long openTime, long serverTime) {
        // Stored in state only and not forwarded to the view.
        stateBean.setSyncTime(openTime, serverTime);
    }

    @Override
    public void onSyncTimeWithFlag(long des2time, long server_time, int aborp_flag) {
        if (liveBase != null) {
            liveBase.showPraiseBurst(des2time, server_time, aborp_flag);
        }
    }

    @Override
    public void onJsonData(String action, JSONObject json) {
        if (liveBase != null) {
            liveBase.handleRedPacketInfo(action, json);
        }
    }

    @Override
    public void onRoomConfig(LiveRoomConfigBean bean) {
        stateBean.applyRoomConfig(bean);
    }

    @Override
    public void onTimeout() {
        if (liveBase != null) {
            liveBase.showLocalTaskTag();
        }
    }

    @Override
    public void onTick() {
        // Base tick handling runs before the view's tick.
        super.onTick();

        if (liveBase != null) {
            liveBase.onTick();
        }
    }
    //endregion

    /** 刷新视图 **/
    private void rebindLiveBase() {

        // 恢复视图
        if (liveBase != null) {
            // The old view reverts its layout before stateMatch picks the next one, which may be
            // the same instance. rootView is null if showView has not run yet.
            liveBase.revertLayout();
        }

        // 切换视图
        liveBase = stateMatch.getLiveBase(rootView, listener);
        if (liveBase != null) {
            // Order: data first, then listeners and layout, then the cached clear-screen flag, so
            // the layout reset cannot undo a cleared screen.
            liveBase.updateData(stateBean);
            liveBase.resetListeners();
            liveBase.clearScreen(screenCleared);
        }
    }

}
