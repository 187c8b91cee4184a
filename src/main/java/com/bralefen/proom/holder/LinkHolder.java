/*
 * Handles the viewer's side of link-mic seats in a live room. Chat messages, link push messages
 * and model events come in and update the shared room data from getRoomData(). The code then
 * drives LinkModel streams and link-controller requests, and shows the result through
 * LinkHolderViewManager. onCreate builds the view manager and the stream listener. setupListeners
 * releases any existing view manager and installs a no-op state listener. If setupListeners runs
 * after onCreate, viewManager stays null and every view update is skipped until onCreate runs
 * again. The mic state bean is posted on the event bus with 21 when a link starts and 22 when it
 * fails or ends.
 */
package com.bralefen.proom.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatPRoomBean;
import com.bralefen.bean.chat.ChatStatus;
import com.bralefen.bean.chat.ChatSyncBean;
import com.bralefen.bean.chat.ChatSyncNowBean;
import com.bralefen.bean.chat.ProomBossSeatBean;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRRoomMicRemoveBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomAuthorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCardBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomH5Message;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerPrepareListView;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicData;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.builder.TipDialogBuilder;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.layout.bean.ContentBean;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.ProomDataCenter;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.proom.bean.ProomUsers;
import com.bralefen.proom.event.EventData;
import com.bralefen.proom.holder.viewmanager.LinkHolderViewManager;
import com.bralefen.proom.model.BaseModel;
import com.bralefen.proom.model.LinkModel;
import com.bralefen.proom.page.ProomData;
import com.bralefen.push.PushActiveDialogBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.HyEventTracker;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.LoginBindMobileActivity;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.bean.PRoomMicStateBean;
import com.fentavex.noble.NoblePushBean;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.bean.LiveRoomConfigBean;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the handler target for its own main-looper WeakHandler and as the click receiver for
 * LinkHolderViewManager, which onCreate registers with setViewClickListener(this).
 */
public class LinkHolder extends BaseViewHolder implements WeakHandler.IHandler,LinkHolderViewManager.OnLinkHolderViewClick {
    public static final String TAG = "LinkHolder";

    /**
     * The only message code delayHandler acts on. handleEvent sends it 5000 ms after a tag 22
     * event, and onPause removes it.
     */
    public static final int MSG_CHECK =  0;

    /**
     * Null before onCreate and after setupListeners, so every view helper below checks it for null
     * before use.
     */
    private LinkHolderViewManager viewManager;

    /**
     * Set in onDestroy and cleared in onCreate. While set, showAllLinkViews and showProomUsers
     * return without touching players.
     */
    private boolean destroyed;

    /**
     * Paging cursor for requestApplyList. It is reset to an empty string for a first page and
     * replaced with the server offset only when a non-empty page arrives.
     */
    private String applyOffset;
    /**
     * Bound to the main looper. It is used only for posted runnables (sync data and the delayed
     * seat refresh), because handleMessage below does nothing.
     */
    public WeakHandler handler=new WeakHandler(this, Looper.getMainLooper());

    // Delayed check sent after a link-down event
    public WeakHandler delayHandler = new WeakHandler(new WeakHandler.IHandler() {
        @Override
        public void handleMessage(Message message) {
            // Each tag 22 event removes the pending message before sending a new one, so a burst
            // of events fires this only once, 5 s after the last event.
            if (message.what == MSG_CHECK) {
                notifyLinkEnd(true);
            }
        }
    });

    /**
     * Callbacks to the screen that hosts the room. A null listener also works as a guard:
     * resumeLinkView, confirmExitLive, confirmExitRoom and onLinkInvite2 return early without one.
     */
    public interface LinkStateListener {
        boolean isOnMic();

        void onMicStateChanged(boolean isOnMic);

        void onLinkEnded();

        void onAnchorClick(AuchorBean uid);
    }

    /**
     * Cleared in onDestroy. setupListeners replaces it with a listener whose callbacks do nothing,
     * so the null guards pass but nothing is forwarded.
     */
    private LinkStateListener stateListener;

    public void setStateListener(LinkStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Whether the local mic counts as open. refreshLinkStatus sets it from seat data and
     * changeAudio flips it. It picks the state of the loading icon and the value sent on the next
     * toggle.
     */
    private boolean audioOn;
    /**
     * One bean reused for every event-bus post. Only its state value changes between posts.
     */
    private final PRoomMicStateBean micState = new PRoomMicStateBean();

    /**
     * Turned off for two seconds after a failed audio-toggle request, so changeAudio ignores taps
     * during that window.
     */
    boolean audioChangeEnabled = true;

    /**
     * Forwards anchor clicks to stateListener, if one is set. Position, user and toggle callbacks
     * do nothing, and getContext delegates to the holder.
     */
    private PRoomManagerPrepareListView.OnItemClickListener prepareItemClickListener = new PRoomManagerPrepareListView.OnItemClickListener() {
        @Override
        public void onAnchorClick(AuchorBean bean) {
            if (stateListener != null) {
                stateListener.onAnchorClick(bean);
            }
        }

        @Override
        public Context getContext() {
            return LinkHolder.this.getContext();
        }

        @Override
        public void onPositionClick(int position) {
        }

        @Override
        public void onUserClick(LinkUserListData.LinkUserItemBean bean) {
        }

        @Override
        public void onToggle(boolean visible) {
        }
    };

    /**
     * Empty hook, called as the last step of onCreate after the stream listener is installed.
     */
    public void initLinkHolder(){}

    /**
     * Builds a log line of the other users on seats. Seats with no content or author are dropped,
     * and so is the current user's own seat. Example: seats holding uids A, the current user and B
     * log "A,B," with a trailing comma. A null layout logs an empty list.
     */
    private void logLinkUsers(String msg, LiveMicLayoutBean linkContent) {
        List<ContentsBean> contentsList = new ArrayList();
        if (linkContent != null && linkContent.getContents() != null) {
            for (ContentsBean item : linkContent.getContents()) {
                if (item.getContent() != null && item.getContent().getAuthor() != null) {
                    if (item.getContent().getAuthor().uid.equals(UserUtils.getUid())) continue;
                    contentsList.add(item);
                }
            }
        }
        String uids = "";
        if (contentsList.size() > 0) {
            for (ContentsBean item : contentsList) {
                if (item != null && item.getContent() != null && item.getContent().getAuthor() != null) {
                    uids = uids + item.getContent().getAuthor().getUid() + ",";
                }
            }
        }
        HLog.log(TAG, "LinkHolder--" + msg + "--userids：" + uids);
    }


    /**
     * Does nothing when isOnAir is false. The delayed check always passes true, while push type
     * 170 passes whether the room owner, as anchor, was linking when the message arrived.
     */
    private void notifyLinkEnd(boolean isOnAir) {
        if (isOnAir) {
            if (viewManager != null) viewManager.dismissLinkDialog();
            if (stateListener != null) stateListener.onLinkEnded();
        }
    }

    /**
     * Adapter with empty bodies, so the listener in setupListeners overrides only chat and link
     * messages.
     */
    abstract static class BaseListener implements BaseStateBean.OnNewPRoomMessageListener {

        @Override
        public void onPRoomChat(BaseChat chat) {

        }

        @Override
        public void onPRoomText(BaseChatText message) {

        }

        @Override
        public void onPRoomGift(ChatGift gift) {

        }

        @Override
        public void onPRoomRefresh() {

        }

        @Override
        public void onPRoomBossSeat(ProomBossSeatBean message) {

        }


        @Override
        public void onPRoomJoinQuit(IJoinQuit joinQuit) {

        }

        @Override
        public void onPRoomCardMessage(PRoomCardBean linkbean) {

        }

        @Override
        public void onPRoomH5(PRoomH5Message h5Message) {

        }

        @Override
        public void onPRoomLinkMessage(PRoomLinkBean linkBean) {

        }

        @Override
        public void onPRoomTick(long tick) {

        }

        @Override
        public void onPRoomPushActive(PushActiveDialogBean pushABean) {

        }

        @Override
        public void onPRoomNoble(NoblePushBean noblePushBean) {

        }
    }


    /**
     * Left empty because the main handler is only used through post and postDelayed.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Resets the holder and then wires three sources: model events go to handleEvent, room chat
     * and link pushes go to the message handlers, and live-state changes go to the data-change
     * listener.
     */
    public void setupListeners() {
        if (viewManager != null) {
            viewManager.release();
            viewManager.setViewClickListener(null);
            viewManager = null;
        }
        bindView(null);

        // Callbacks that do nothing, so later code that checks stateListener for null still
        // continues.
        stateListener = new LinkStateListener() {
            @Override
            public boolean isOnMic() {
                return false;
            }

            @Override
            public void onMicStateChanged(boolean isOnMic) {

            }

            @Override
            public void onLinkEnded() {

            }

            @Override
            public void onAnchorClick(AuchorBean bean) {

            }
        };

        getBaseModel().setListener(new BaseModel.MyListener() {
            @Override
            public void onEvent(int tag, EventData what) {
                LinkHolder.this.handleEvent(tag, what);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }
        });

        // Every chat first goes through handleChatMessage for link updates. The switch below then
        // handles room-level statuses.
        getRoomData().stateBean.addMessageListener(new BaseListener() {
            @Override
            public void onPRoomChat(final BaseChat chat) {
                LinkHolder.this.handleChatMessage(chat);
                // Type 3 stops local publishing and leaves minimized mode. Types 37, and 10001
                // with errno 1614, show a resource toast and leave minimized mode. Type 300
                // applies sync data and type 302 forces an immediate sync.
                switch (chat.type) {
                    case 3:
                        HLog.log(TAG, "--->dispatchOtherChatBean type:3");
                        if (chat instanceof ChatStatus) {
                            // Copies the charm level and experience from the status message into
                            // the room author before the close handling runs.
                            AuchorBean author = getRoomData().author;
                            ChatStatus status = (ChatStatus) chat;
                            author.charmlevel = status.charmlevel;
                            getRoomData().author.charmexp = status.charmexp;
                        }
                        if (getLinkModel().isStreamHasInit()) {
                            getLinkModel().exitPublish();
                        }
                        ToastUtils.showToastAndCancelPrevious(BaseApplication.getContext(), "直播间已关闭", false);
                        WatchesMinimizeManager.Companion.getInstance().quitMinimize();
                        break;
                    case 37:
                        ToastUtils.showToastText(AppEnvLite.getAppContext(),
                                StringUtils.getFormattedString(R.string.dS, new Object[0]));
                        HLog.log(TAG, "--->dispatchOtherChatBean type:37");
                        WatchesMinimizeManager.Companion.getInstance().quitMinimize();
                        break;
                    case 300:
                        if (chat instanceof ChatSyncBean && handler != null) {
                            // Posted to the main-looper handler so applySyncData runs on the main
                            // thread. The chat parameter is final so the runnable can capture it.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MultiSyncData data = ((ChatSyncBean) chat).syncData;
                                    if (getBaseModel() != null && data != null) {
                                        getBaseModel().applySyncData(data);
                                    }
                                }
                            });
                        }
                        break;
                    case 302:
                        if (chat instanceof ChatSyncNowBean && getBaseModel() != null) {
                            getBaseModel().syncNow();
                        }
                        break;
                    case 10001:
                        if (chat.errno == 1614) {
                            HLog.log(TAG, "--->dispatchOtherChatBean type:10001");
                            ToastUtils.showToastText(AppEnvLite.getAppContext(),
                                    StringUtils.getFormattedString(R.string.dS, new Object[0]));
                            WatchesMinimizeManager.Companion.getInstance().quitMinimize();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPRoomLinkMessage(PRoomLinkBean linkBean) {
                LinkHolder.this.handlePushMessage(linkBean);
            }
        });

        getRoomData().stateBean.addDataChangeListener(new BaseStateBean.OnDataChangeListener() {
            @Override
            public void onIntegerChanged(Integer intValue) {
                // Live-mode integers are passed unchanged to onLiveModeChanged.
                LinkHolder.this.onLiveModeChanged(intValue);
            }

            @Override
            public void onLiveStart() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onLiveStop() {
                // Always leaves the room, passing the room's three sequence counters. It
                // disconnects the relate id only when roomInfo exists and pr_mode is not 5, so a
                // null roomInfo skips the disconnect.
                getLinkController().exitRoom(getRoomData().liveId, getRoomData().syncSeq, getRoomData().zegoSeq, getRoomData().wsSeq);

                if (getRoomData().roomInfo != null && getRoomData().roomInfo.pr_mode != 5) {
                    getLinkController().disconnect(getRoomData().getRelateId());
                }
            }

            @Override
            public void onGiftTime(long time) {

            }

            @Override
            public void onPushActive(PushActiveDialogBean pushABean) {

            }

            @Override
            public void onPushSimu(PushSimuBean pushBean) {

            }

            @Override
            public void onUnfollowed(UserBean userBean) {

            }

            @Override
            public void onRoomConfigChanged(LiveRoomConfigBean roomConfigObj) {

            }

            @Override
            public void onFollowChanged(boolean isFollow, UserBean bean) {

            }

            @Override
            public void onStartTimeChanged(long startTime) {

            }

            @Override
            public void onFollowRefresh() {

            }

            @Override
            public void onEndTimeChanged(long endTime) {

            }

            @Override
            public void onCardRefresh() {

            }
        });
    }

    /**
     * Maps mode codes to LinkModel.onPhoneStateChanged. 11001 passes false, 11002 and 11003 pass
     * true, and every other value is ignored.
     */
    public void onLiveModeChanged(Integer i) {
        switch (i) {
            case 11001:
                getLinkModel().onPhoneStateChanged(false);
                return;
            case 11002:
            case 11003:
                getLinkModel().onPhoneStateChanged(true);
                return;
            default:
                return;
        }
    }

    /**
     * Link chat types 168, 170, 171 and 172 each pass the ChatPRoomBean to updateLink before any
     * follow-up work. Type 245 calls handleDenied only for the current live id. Chats of other
     * classes fall through.
     */
    public void handleChatMessage(BaseChat baseChat) {
        ChatPRoomBean chatPRoomBean;
        switch (baseChat.type) {
            case 168:
                if (baseChat instanceof ChatPRoomBean) {
                    chatPRoomBean = (ChatPRoomBean) baseChat;
                    HLog.log("proom", "proom chat 168:" + chatPRoomBean.linkid);
                    logLinkUsers("updateChatLink TYPE_LINK_MIC_CONNECT", chatPRoomBean.link);
                    getBaseModel().updateLink(chatPRoomBean);
                    onPRoomChatLink(chatPRoomBean);
                }
                break;
            case 170:
                if (baseChat instanceof ChatPRoomBean) {
                    chatPRoomBean = (ChatPRoomBean) baseChat;
                    HLog.log("proom", "proom chat 170: mylinkid=" + getRoomData().getMyLinkId() + " ismicuping=" + getRoomData().isOnLinking());
                    // While this user is on a link, an end message for a different link id is
                    // dropped. Example: my link id "a", message link id "b", and on mic means
                    // return. When not on mic, every end message is processed.
                    if (!TextUtils.equals(chatPRoomBean.linkid, getRoomData().getMyLinkId()) && getRoomData().isOnLinking()) {
                        return;
                    }
                    logLinkUsers("updateChatLink TYPE_LINK_MIC_END", chatPRoomBean.link);
                    getBaseModel().updateLink(chatPRoomBean);
                    onLinkMicEnd(chatPRoomBean.linkid, chatPRoomBean.guest, chatPRoomBean.link);
                    onPRoomChatLink(chatPRoomBean);
                }
                break;
            case 171:
                if (baseChat instanceof ChatPRoomBean) {
                    chatPRoomBean = (ChatPRoomBean) baseChat;
                    // Mode-change messages need a non-null link layout. Without one, nothing is
                    // updated and no toast appears.
                    if (chatPRoomBean.link != null) {
                        logLinkUsers("updateChatLink TYPE_LINK_MIC_MODE_CHANGE", chatPRoomBean.link);
                        getBaseModel().updateLink(chatPRoomBean);
                        ToastUtils.showToastText(AppEnvLite.getAppContext(), "模式切换成功");
                        onPRoomChatLink(chatPRoomBean);
                    }
                }
                break;
            case 172:
                if (baseChat instanceof ChatPRoomBean) {
                    chatPRoomBean = (ChatPRoomBean) baseChat;
                    logLinkUsers("updateChatLink TYPE_LINK_MIC_LAYOUT_CONTENT_CHANGE", chatPRoomBean.link);
                    getBaseModel().updateLink(chatPRoomBean);
                    onPRoomChatLink(chatPRoomBean);
                }
                break;
            case 245:
                if (baseChat instanceof ChatPRoomBean
                        && ((ChatPRoomBean) baseChat).liveid.equals(getRoomData().liveId)) {
                    getBaseModel().handleDenied();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleEvent(int tag, EventData what) {
        // Tag 3 returns at once, before any other branch.
        if (tag == 3) {
            return;
        }
        // Tag 23 is the result of an apply request. Success marks the user as applying and
        // refreshes the views. Failure code 2358 is also treated as applying. Every path refreshes
        // the apply state.
        if (tag == 23) {
            if (what.isSuccess()) {
                getRoomData().isApplying = true;
                updateApplyState();
                updateMicView();
            } else {
                if (what.code == 2358) {
                    getRoomData().isApplying = true;
                }
                updateApplyState();
            }
        } else if (tag == 24) {
            if (what.isSuccess()) {
                getRoomData().isApplying = false;
                updateApplyState();
                updateMicView();
            } else {
                int code = what.code;
                if (code == 2230 || code == -2 || code == 2362) {
                    getRoomData().isApplying = false;
                    resetApplyView();
                }
                updateApplyState();
            }
        } else if (tag == 2) {
            // The event data must be a Boolean here. It becomes the isOnMic argument that decides
            // whether the full on-mic refresh runs.
            showAllLinkViews(getRoomData().linkLayout, ((Boolean) what.data).booleanValue());
            updateApplyButton();
        } else {
            // Only in user mode, the seat refresh is delayed 500 ms on the main handler and always
            // runs with isOnMic true. Outside user mode, tag 50 matches none of the branches
            // below.
            if (tag == 50 && ProomData.isProomUserMode) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showProomUsers(getRoomData().proomUsers, true);
                        updateApplyButton();
                    }
                }, 500L);
                return;
            }
            // A failed link start runs onMicDown and posts state 22. A successful one posts state
            // 21.
            if (tag == 21) {
                if (!what.isSuccess()) {
                    HLog.log(TAG, what.msg);
                    onMicDown("LINK_START error");
                    micState.setMicState(22);
                    EventBusManager.getInstance().getBus().post(micState);
                } else {
                    micState.setMicState(21);
                    EventBusManager.getInstance().getBus().post(micState);
                }
            } else if (tag == 22) {
                // Checks local and server link state right away, then (re)starts the 5 s timer
                // whose message calls notifyLinkEnd(true).
                checkLinkState();
                if (delayHandler != null) {
                    delayHandler.removeMessages(MSG_CHECK);
                    delayHandler.sendEmptyMessageDelayed(MSG_CHECK, 5000L);
                }
                micState.setMicState(22);
                EventBusManager.getInstance().getBus().post(micState);
            } else if (tag == 1) {
                HLog.log(TAG, "--->stream_source:"
                        + (getRoomData().roomInfo != null ? getRoomData().roomInfo.stream_source : null));
                if (getRoomData().roomInfo != null) {
                    // Requests a link at position "0" automatically when the owner is in pr_mode 6
                    // or the room auto-links. Without roomInfo nothing is requested.
                    if (getRoomData().roomInfo.pr_mode == 6 && getRoomData().isOwner()) {
                        getLinkController().requestLink(getRoomData().liveId, false, "0");
                    } else if (getRoomData().roomInfo.isAutoLink()) {
                        getLinkController().requestLink(getRoomData().liveId, false, "0");
                    }
                }
            }
        }
    }

    /**
     * Each helper below passes room state to the view manager. They do nothing while viewManager
     * is null.
     */
    private void updateAudioState(boolean isAudioOn) {
        if (viewManager != null) viewManager.updateLoadingIcon(isAudioOn);
    }

    private void updateApplyState() {
        if (viewManager != null) viewManager.setApplyState(getRoomData().isApplying);
    }

    private void resetApplyView() {
        if (viewManager != null) viewManager.hideList();
    }

    /**
     * Shows the mic root view only while linking, and always returns false.
     */
    public boolean updateMicView() {
        if (viewManager != null) viewManager.setRootVisible(getRoomData().isOnLinking());
        return false;
    }

    private void showAudioChanging() {
        if (viewManager != null) viewManager.startLoadingAnimation();
    }

    /**
     * Removes the pending link-end check, so it cannot fire while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (delayHandler != null) {
            delayHandler.removeMessages(MSG_CHECK);
        }
    }

    /**
     * Clearing stateListener makes resumeLinkView, both exit confirmations and onLinkInvite2 stop
     * at their null guards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        stateListener = null;
    }

    /**
     * linkLayout must be non-null. When not linking, an audience player is added for each seat
     * that has an author, using its layout index, channel, sn, usign and uid. The player is muted
     * when the seat's audio is off. Players are refreshed whenever contents exist.
     */
    private void showAllLinkViews(LiveMicLayoutBean linkLayout, boolean isOnMic) {
        if (destroyed) {
            return;
        }
        LivingLog.logSummary("PROOM6", "showAllLinkView");
        if (linkLayout.getContents() != null) {
            if (!getRoomData().isOnLinking()) {
                for (int i = 0; i < linkLayout.getContents().size();i++) {
                    ContentsBean cb = linkLayout.getContents().get(i);

                    LivingLog.writeLog("PROOM6", String.format("showAllLinkView uid:%s", new Object[]{cb != null ? cb.getUserId() : null}));
                    if ((cb != null) && (cb.getContent() != null) && (cb.getContent().getAuthor() != null)) {
                        ContentBean c = cb.getContent();
                        getLinkModel().addAudiencePlayer(cb.getLayout_index(), c.getChannel(), c.getSn(), c.getUsign(), c.getAuthor().getUid(), new Rect(), !cb.isAudioOn());
                    }
                }
            }
            getLinkModel().refreshPlayers();
        }
        // The on-mic refresh order is: mic view, link status (which sets audioOn), local mute from
        // this user's seat, stream mode, then reconciliation between server and stream state.
        if (isOnMic) {
            updateMicView();
            refreshLinkStatus();
            updateAudioByLinkId(getRoomData().getMyLinkId());
            updateStreamMode();
            checkLinkState();
        }
    }

    /**
     * Adds players the same way as showAllLinkViews, but each seat index comes from the data
     * center lookup by uid, and players always start unmuted. Players are refreshed even when no
     * users were added.
     */
    private void showProomUsers(ProomUsers users, boolean isOnMic) {
        if (destroyed) {
            return;
        }
        LivingLog.logSummary("PROOM6", "showAllLinkView");
        if (!getRoomData().isOnLinking() && getRoomData().layoutManager != null) {
            ProomDataCenter center = getRoomData().layoutManager.getDataCenter();
            if (users != null && users.getUsers() != null) {
                List<ProomUser> puList = users.getUsers();
                for (int i = 0; i < puList.size(); i++) {
                    ProomUser pu = puList.get(i);
                    if (center != null && pu != null && pu.getUser() != null) {
                        String uid = pu.getUser().getUid();
                        getLinkModel().addAudiencePlayer(center
                                        .getPositionForUid(uid).intValue(),
                                pu.getRelay().channel
                                , pu.getSn(), pu.getRelay().getUsign(), uid, new Rect(), false);
                    }
                }
            }
        }
        getLinkModel().refreshPlayers();

        if (isOnMic) {
            updateMicView();
            refreshLinkStatus();
            updateAudioByLinkId(getRoomData().getMyLinkId());
            updateStreamMode();
            checkLinkState();
        }
    }

    /**
     * Reopens the link dialog with the current live id, owner, mode and linking flag, passing -1
     * as the last argument, then reports the mic as off. roomInfo must be non-null here.
     */
    public void resumeLinkView() {
        if (stateListener == null) {
            return;
        }
        if (viewManager != null)
            viewManager.showLinkDialog(getRoomData().liveId, getRoomData().roomInfo.owner_uid, getRoomData().roomInfo.pr_mode, false, getRoomData().isOnLinking(), -1);

        notifyMicStateChanged(false);
    }

    public void notifyMicStateChanged(boolean isOnMic) {
        if (stateListener != null) {
            stateListener.onMicStateChanged(isOnMic);
        }
    }

    /**
     * Checks run in order: logged in, owner-anchor only with auto-link, link allowed, host-seat
     * permission, already linking (offer a seat change), anchor busy, then the runtime link
     * permission. Position -1, sent by the panel and apply buttons, means no specific seat.
     */
    public void requestMic(final int linkPosition, final boolean isFixed, final boolean isBoss){
        if (!UserUtils.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
            EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_register_room_click_speak");
            return;
        }
        if ((getRoomData().isAnchor()) && (getRoomData().isOwner())) {
            if (getRoomData().roomInfo == null || !getRoomData().roomInfo.isAutoLink()) {
                ToastUtils.showToastText(BaseApplication.getContext(), "主播本人不支持嘉宾位连麦");
                return;
            }
        }

        if (!getRoomData().canApplyLink()) {
            ToastUtils.showToastText(AppEnvLite.getAppContext(), getContext().getString(R.string.nL));
            return;
        }
        // In user mode the host seat is flagged by isFixed. Otherwise it is derived from the
        // position through isHostPosition.
        if (ProomData.isProomUserMode) {
            if (isFixed) {
                if (!PRoomPermission.canHost(getRoomData().permission)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), "抱歉，您没有主持麦权限");
                    return;
                }
            }
        } else {
            if ((getRoomData().isHostPosition(linkPosition)) && (!PRoomPermission.canHost(getRoomData().permission))) {
                ToastUtils.showToastText(BaseApplication.getContext(), "抱歉，您没有主持麦权限");
                return;
            }
        }
        if (getRoomData().isOnLinking()) {
            showChangeOrderDialog(linkPosition, isFixed, isBoss);
            return;
        }
        if ((getRoomData().isAnchor()) && (getRoomData().isAnchorBusy())) {
            ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.mM);
            return;
        }

        new PermissionManager().requestLinkPermission((Activity) getContext(), new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                // Checked again because the permission prompt completes later and the link state
                // may have changed meanwhile.
                if (getRoomData().isOnLinking()) {
                    ToastUtils.showToastText(BaseApplication.getContext(), "您已经在麦上啦~");
                    return;
                }
                // Owners and managers confirm in a dialog and then request the link directly.
                // Other users send an apply, or just reopen the list if an apply is already
                // pending.
                if ((PRoomPermission.isOwner(getRoomData().permission))  || (PRoomPermission.isManager(getRoomData().permission))) {
                    TipDialogBuilder builder = TipDialogBuilder.create(getContext());
                    // Example: position 3 puts 3 into the %d placeholder. A negative position uses
                    // the text without a number. The host-seat text then overrides either one.
                    String content = linkPosition >= 0 ? String.format("是否申请上麦，当前选择麦序%d号麦", linkPosition) : "是否申请上麦";
                    if (ProomData.isProomUserMode) {
                        if (isFixed) {
                            content = "是否申请上麦，当前选择麦序主持麦";
                        }
                    } else {
                        if (getRoomData().isHostPosition(linkPosition)) {
                            content = "是否申请上麦，当前选择麦序主持麦";
                        }
                    }
                    builder.setContent(content).setTitle("").setPositiveText(StringUtils.getFormattedString(R.string.ra, new Object[0]))
                            .setNegativeText(StringUtils.getFormattedString(R.string.qZ, new Object[0]))
                            .setDismissListener(new CustomDialogNew.DismissListener() {
                                @Override
                                public void onCLickOk() {
                                    requestLinkByPosition(linkPosition);
                                }

                                @Override
                                public void Trigger(Object o) {

                                }

                                @Override
                                public void onClickCancel() {

                                }
                            }).build().show();
                } else if (!getRoomData().isOnLinking()) {
                    if (getRoomData().isApplying) {
                        if (viewManager != null) viewManager.showList();
                        return;
                    }
                    applyLinkAtPosition(linkPosition);
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Builds the same seat wording as requestMic. On confirm it moves this user's existing link to
     * the chosen position, using the current link id.
     */
    private void showChangeOrderDialog(final int linkPosition, boolean isFixed, final boolean isBoss) {
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "pelmevio_room_change_order");
        TipDialogBuilder builder = TipDialogBuilder.create(getContext());
        String content = linkPosition >= 0 ?
                String.format("是否更换麦序，当前选择麦序%d号麦", linkPosition) : "是否更换麦序";
        if (ProomData.isProomUserMode) {
            if (isFixed) {
                content = "是否更换麦序，当前选择麦序主持麦";
            }
        } else {
            if (getRoomData().isHostPosition(linkPosition)) {
                content = "是否更换麦序，当前选择麦序主持麦";
            }
        }
        builder.setContent(content).setTitle("").setPositiveText(StringUtils.getFormattedString(R.string.ra, new Object[0]))
                .setNegativeText(StringUtils.getFormattedString(R.string.qZ, new Object[0]))
                .setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void onCLickOk() {
                        getLinkController().changePosition(getRoomData().liveId, getRoomData().getMyLinkId(), false, linkPosition);
                    }

                    @Override
                    public void Trigger(Object o) {

                    }

                    @Override
                    public void onClickCancel() {

                    }
                }).build().show();
    }

    /**
     * Sends the position as a decimal string, so 2 becomes "2" and -1 becomes "-1". Nothing is
     * sent once the holder is detached.
     */
    private void requestLinkByPosition(int linkPosition) {
        if (isDetached()) {
            return;
        }
        getLinkController().requestLink(getRoomData().liveId, false, linkPosition + "");
    }

    /**
     * The host-permission flag goes with the apply request. Analytics with the layout mode are
     * recorded only outside user mode and only when a layout exists.
     */
    private void applyLinkAtPosition(int linkPosition) {
        if (isDetached()) {
            return;
        }
        getLinkController().applyLink(linkPosition + "", PRoomPermission.canHost(getRoomData().permission));
        if (!ProomData.isProomUserMode) {
            if (getRoomData().linkLayout != null)
                EventAgentWrapper.onProomLinkApply(getContext(), getRoomData().linkLayout.getLayout_mode());
        }
    }

    // Opens the bind-mobile page when the stored login flags require it
    private boolean checkBindMobile() {
        // The skip flag wins over all others. Otherwise the page opens only when both the need
        // flag and the open flag are set. It returns true only when the activity is started.
        if (PreferenceManager.getBoolean("is_live_skip_bind", false)) {
            return false;
        }
        if (PreferenceManager.getBoolean("is_needbind", false) && PreferenceManager.getBoolean("is_open", false)) {
            Intent intent = new Intent(getContext(), LoginBindMobileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("forced", PreferenceManager.getBoolean("is_forced", false));
            bundle.putBoolean("isshow", PreferenceManager.getBoolean("is_show", false));
            bundle.putString("source", "thirdLogin");
            bundle.putString("from", "from_live");
            intent.putExtras(bundle);
            // The same bundle is passed as intent extras and as the start-options argument.
            getContext().startActivity(intent, bundle);
            return true;
        }
        return false;
    }

    /**
     * Stores the invite link id before asking LinkModel for an sn. The sn result comes back
     * through onSnReceived or onSnFailed, which use that stored id to end the link on failure.
     */
    public void applyLinkMicData(LinkMicData data) {
        getRoomData().inviteLinkId = data.linkId;
        getLinkModel().setLocalMute(data.muted);
        getLinkModel().requestLinkSn(getRoomData().channelName);
        LivingLog.writeLog("LinkHolder", data.toString());
        HLog.log(TAG, data.toString());
    }

    /**
     * Only stops local publishing and logs the reason. Callers that also need the server link
     * closed call exitLink or endLink themselves.
     */
    public void onMicDown(String reason) {
        String log = "proom micDown, reason: " + reason;
        HLog.log(TAG, log);
        LivingLog.writeLog(TAG, log);
        getLinkModel().exitPublish();
    }

    /**
     * Returns true only when it shows the dialog, which tells the caller not to exit yet. It
     * returns false when there is no listener, the user is not linking, or there is no context.
     */
    public boolean confirmExitLive(final boolean isBack) {
        if (stateListener == null) {
            return false;
        }
        if (!getRoomData().isOnLinking()) {
            return false;
        }
        if (stateListener == null || getContext() == null) {
            return false;
        }
        CustomDialogNew cdn = new CustomDialogNew((Activity) getContext());
        cdn.setMessageText("表演中，确定退出直播间？");
        cdn.setCanceledOnTouchOutside(false);
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (stateListener == null || getContext() == null) {
                    return;
                }
                Activity activity = (Activity) getContext();
                if (isBack) {
                    activity.finish();
                }
                // On confirm, the server link is exited before local publishing stops and the
                // activity finishes.
                getLinkController().exitLink("showCloseLiveDialog");
                onMicDown("showCloseLiveDialog");
                HyEventTracker.feedbackEvent(getContext(), "leave_room");
                activity.finish();
            }

            @Override
            public void Trigger(Object obj) {
            }

            @Override
            public void onClickCancel() {

            }
        });
        cdn.show();
        return true;
    }

    /**
     * Asks for confirmation only while an apply is pending. On confirm, closeLink(false) runs
     * before the activity finishes.
     */
    public boolean confirmExitRoom() {
        if (stateListener == null) {
            return false;
        }
        if (!getRoomData().isApplying) {
            return false;
        }
        if (getContext() == null) {
            return false;
        }
        CustomDialogNew cdn = new CustomDialogNew((Activity) getContext());
        cdn.setMessageText("退出房间将取消当前房间排麦，确认退出？");
        cdn.setCanceledOnTouchOutside(false);
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (stateListener == null || getContext() == null) {
                    return;
                }
                Activity activity = (Activity) getContext();
                getLinkController().closeLink(false);
                activity.finish();
            }

            @Override
            public void Trigger(Object obj) {
            }

            @Override
            public void onClickCancel() {

            }
        });
        cdn.show();
        return true;
    }

    /**
     * Clears the stored apply id only when the cancelled link id is non-empty and matches it.
     */
    public void onLinkCancel(PRoomLinkBean mBean) {
        if (!TextUtils.isEmpty(mBean.linkid) && TextUtils.equals(mBean.linkid, getRoomData().applyLinkId)) {
            getRoomData().applyLinkId = "";
        }
        updateMicView();
    }

    /**
     * Ignores invites for another live id or with no link layout. While minimized, the invite goes
     * to the minimize manager. Otherwise it is accepted only after permission is granted, with no
     * stream initialized and no connect in progress.
     */
    public void onLinkInvite2(final PRoomLinkBean mBean) {
        if ((stateListener == null) || (mBean == null) || (mBean.link == null)) {
            HLog.log(TAG, "onLinkInvite() 函数异常退出 : inviteBean.link == null");
            return;
        }
        if (!TextUtils.equals(getRoomData().liveId, mBean.liveid)) {
            HLog.log(TAG, "onLinkInvite() 函数异常退出 : mLiveId=" + getRoomData().liveId + " && liveid=" + mBean.liveid);
            return;
        }
        if (WatchesMinimizeManager.Companion.getInstance().isMinimized()) {
            WatchesMinimizeManager.Companion.getInstance().handleLinkInvite(mBean);
        } else {
            new PermissionManager().requestLinkPermission((Activity) getContext(), new PermissionManager.PermissionRequstCallBack() {

                @Override
                public void onSuccess() {
                    LinkMicData data = new LinkMicData(true, mBean);
                    if ((getLinkModel().isStreamNotInit()) && (!getHttpModel().isConnecting)) {
                        applyLinkMicData(data);
                    } else {
                        HLog.log(TAG, String.format("onLinkInvite pass, stream state: %d, isConnecting: %b",
                                        new Object[]{Integer.valueOf(getLinkModel().getStreamState()), Boolean.valueOf(getHttpModel().isConnecting)}));
                        // A busy stream or a connect in progress declines the invite by ending its
                        // link id.
                        endLinkBySn(mBean.linkid);
                    }
                }

                @Override
                public void onFail() {
                    HLog.log(TAG, "onLinkInvite onAppCameraPermissionRequest onFail");
                    endLinkBySn(mBean.linkid);
                }

            });
        }
    }

    /**
     * Passes the given id as the second argument of endLink, with false as the first.
     */
    private void endLinkBySn(String sn) {
        getLinkController().endLink(false, sn);
    }

    /**
     * Does nothing while a connect or end request is in progress. A room marked as linking with no
     * initialized stream exits the server link. An initialized stream while not linking stops
     * publishing. Consistent states are left alone.
     */
    public void checkLinkState() {
        Log.i("zsn", "checkLinkState---->isConnecting:" +  getHttpModel().isConnecting+",isConnectingEnd:"+ getHttpModel().isEnding);

        if (getHttpModel().isConnecting || getHttpModel().isEnding) {
            return;
        }
        Log.i("zsn", "checkLinkState---->isOnLinking:" + getRoomData().isOnLinking()+",isStreamHasInit:"+getLinkModel().isStreamHasInit()+",isStreamNotInit:"+getLinkModel().isStreamNotInit());
        if (getRoomData().isOnLinking() && getLinkModel().isStreamNotInit()) {
            getLinkController().exitLink("checkLinkState black");
            LivingLog.writeLog("LinkHolder", "proom black link, end mic");
            HLog.log(TAG, "proom black link, end mic");

        } else if (!getRoomData().isOnLinking() && getLinkModel().isStreamHasInit()) {
            onMicDown("checkLinkState");

        }
    }

    /**
     * Callers run updateLink first, so the reconciliation sees the updated link state. After that
     * the layout and mic view are refreshed.
     */
    public void onLinkMicEnd(String linkId, PRoomAuthorBean guest, LiveMicLayoutBean content) {
        HLog.log(TAG, "proom onLinkMicEnd: linkid=" + linkId
                + " - guest.getUid()=" + (guest != null ? guest.getUid() : "")
                + " - mylinkid=" + getRoomData().getMyLinkId());
        checkLinkState();
        logLinkUsers("onLinkMicEnd ", content);
        getBaseModel().updateLayout(content);
        updateMicView();
    }

    /**
     * Decides whether this user is on mic. In user mode that means their seat has a non-empty link
     * id. Otherwise it means linking with their own contents present. On mic, the applying state
     * is cleared and audioOn is set from the seat.
     */
    public void refreshLinkStatus() {
        boolean isOnMic = false;
        if (ProomData.isProomUserMode) {
            ProomUsers proomUsers = getRoomData().proomUsers;
            ProomUser myUser = null;
            if (proomUsers != null && proomUsers.getUsers() != null && proomUsers.getUsers().size() > 0) {
                for (int i = 0; i < proomUsers.getUsers().size(); i++) {
                    ProomUser seatUser = proomUsers.getUsers().get(i);
                    if (seatUser != null && seatUser.isMe()) {
                        myUser = seatUser;
                        break;
                    }
                }
            }
            // Example: the seat marked as me with link id "x7" counts as on mic, while the same
            // seat with an empty link id does not.
            isOnMic = (myUser != null) && (!TextUtils.isEmpty(myUser.getLink_id()));
            if (isOnMic) {
                if (viewManager != null){
                    viewManager.showLoadingIcon();
                    viewManager.hideLeftPanel();
                }
                getRoomData().isApplying = false;
                updateApplyState();

                resetApplyView();

                if (myUser.isOpenAudio()) {
                    audioOn = true;
                } else {
                    audioOn = false;
                }
                updateAudioState(audioOn);
            }
        } else {
            ContentsBean bean = getRoomData().myContents;
            if (getRoomData().isOnLinking() && bean != null) {
                isOnMic = true;
                if (isOnMic) {
                    if (viewManager != null){
                        viewManager.showLoadingIcon();
                        viewManager.hideLeftPanel();
                    }
                    getRoomData().isApplying = false;
                    updateApplyState();
                    resetApplyView();

                    // A content type of 5 is read as audio off, and any other type as audio on,
                    // matching the mute rule in updateAudioByLinkId.
                    if (bean.getType() == 5) {
                        audioOn = false;
                    } else {
                        audioOn = true;
                    }
                    updateAudioState(audioOn);
                }
            }
        }
        // Off mic, the left panel comes back, the loading icon hides and audioOn resets to false.
        if (!isOnMic) {
            if (viewManager != null){
                viewManager.showLeftPanel();
                viewManager.hideLoadingIcon();
            }
            audioOn = false;
        }

        // For an anchor with link mic open, this runs last, so the left panel stays hidden even if
        // the off-mic branch just showed it.
        if ((getRoomData().isAnchor()) && (getRoomData().isLinkMicOpen())) {
            if (viewManager != null){
                viewManager.hideLeftPanel();
            }
        }
    }

    /**
     * Mutes or unmutes locally before the server call and shows the loading animation at once.
     * Example: tapping while audioOn is true passes on false, calls setLocalMute(true), then sends
     * false to setLinkAudio. Whether the call succeeds or fails, the icon is refreshed from
     * audioOn.
     */
    private void changeAudio(String linkId, final boolean on) {
        if (!audioChangeEnabled) {
            return;
        }
        if (getLinkModel() != null) {
            getLinkModel().setLocalMute(!on);
        }
        audioOn = on;
        showAudioChanging();
        ProomNetUtils.setLinkAudio(getRoomData().liveId, linkId, true, on, new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean entity) {
            }

            @Override
            public void onResponse(BaseBean entity) {
                if (entity != null && entity.errno == 0) {
                    audioOn = on;
                }
                updateAudioState(audioOn);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg,BaseBean entity) {
                LivingLog.writeLog("wzt-change", "changeAudio, errno:" + errno + ", msg:" + msg);
                audioChangeEnabled = false;
                // RxJava runs timer on its computation scheduler by default, so the flag is
                // re-enabled from that thread after 2 s.
                Observable.timer(2L, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(Long timer) throws Exception {
                        audioChangeEnabled = true;
                    }
                });
                // Prefers the server error message from the response entity and falls back to the
                // transport message.
                if (entity != null) {
                    ToastUtils.showToastText(AppEnvLite.getAppContext(), entity.errmsg);
                } else {
                    ToastUtils.showToastText(AppEnvLite.getAppContext(), msg);
                }
                updateAudioState(audioOn);
            }

        });
    }

    /**
     * An empty link id changes nothing. In user mode every seat whose link id matches sets the
     * local mute to the opposite of its audio flag, and the last match wins. Otherwise type 5
     * content mutes and any other type unmutes.
     */
    private void updateAudioByLinkId(String linkId) {
        if (ProomData.isProomUserMode) {
            if (getRoomData().proomUsers != null && (!TextUtils.isEmpty(linkId)) && getRoomData().proomUsers.getUsers() != null) {
                for (int i = 0; i < getRoomData().proomUsers.getUsers().size(); i++) {
                    ProomUser pp = getRoomData().proomUsers.getUsers().get(i);
                    if (pp != null && TextUtils.equals(linkId, pp.getLink_id())) {
                        if (pp.isOpenAudio()) {
                            getLinkModel().setLocalMute(false);
                        } else {
                            getLinkModel().setLocalMute(true);
                        }
                    }
                }
            }
        } else {
            if (getRoomData().linkLayout != null && (!TextUtils.isEmpty(linkId))) {
                ContentsBean bean = getRoomData().linkLayout.getContentsBeanByLinkId(linkId);
                if (bean != null) {
                    if (bean.getType() == 5) {
                        getLinkModel().setLocalMute(true);
                    } else {
                        getLinkModel().setLocalMute(false);
                    }
                }

            }
        }
    }

    /**
     * Passes the room's current linking flag to LinkModel.
     */
    private void updateStreamMode() {
        boolean onMic = getRoomData().isOnLinking();
        getLinkModel().setOnMic(onMic);
    }

    /**
     * Types 163 and 164 report mic on or off. 165 is an invite, 166 a rejection, 167 an apply
     * timeout, and 168, 170 and 172 are layout updates. 175 is a removal, which also stops
     * publishing while linking. Other types are ignored.
     */
    public void handlePushMessage(PRoomLinkBean mBean) {

        if (mBean == null) {
            return;
        }
        switch (mBean.mType) {

            case 163:
                // updateMicView returns false, so the listener is notified after the view refresh.
                if (updateMicView()) {
                    return;
                }
                notifyMicStateChanged(true);
                break;
            case 164:
                if (updateMicView()) {
                    return;
                }
                notifyMicStateChanged(false);
                break;
            case 165:
                onLinkInvite2(mBean);
                break;
            case 166:
                HLog.log("proom", "proom push 166:" + mBean.toString());
                ToastUtils.showToastText(BaseApplication.getContext(), "您的上麦申请被拒绝");
                getRoomData().isApplying=false;
                updateApplyState();
                // After a rejection, the apply list is reloaded from its first page, which can
                // clear the list if it comes back empty.
                requestApplyList(true);
                break;
            case 167:
                onLinkCancel(mBean);
                getRoomData().isApplying = false;
                updateApplyState();
                LivingLog.writeLog("link_apply_time", "TYPE_LINK_MIC_APPLY_TIMEOUT");
                break;
            case 168:
                HyEventTracker.feedbackLinkEvent(AppEnvLite.getAppContext(), mBean.guest, "link_in");
                logLinkUsers("updatePRoomLink TYPE_LINK_MIC_CONNECT", mBean.link);
                LivingLog.writeLog("MultiSyncPull", "TYPE_LINK_MIC_CONNECT: " + mBean.link);
                getBaseModel().updateLink(mBean);
                onPRoomLinkUpdate(mBean);
                break;


            case 170:
                HyEventTracker.feedbackLinkEvent(AppEnvLite.getAppContext(), mBean.guest, "link_end");

                if (mBean.link != null) {
                    HLog.log("proom", "proom push 170: mylinkid=" + getRoomData().getMyLinkId() + " ismicuping=" + getRoomData().isOnLinking());

                    // Same filter as chat type 170. A filtered message returns before posting mic
                    // state 22. A message with no link layout skips processing but still posts 22.
                    if (!TextUtils.equals(mBean.linkid, getRoomData().getMyLinkId()) &&
                            (getRoomData().isOnLinking())) {
                        return;
                    }
                    // Computed before updateLink and onLinkMicEnd run, so it reflects the state
                    // when the message arrived. It is true only for the owner, as anchor, while
                    // linking.
                    boolean ismicup=getRoomData().isAnchor() && getRoomData().isOnLinking() && getRoomData().isOwner();
                    logLinkUsers("updatePRoomLink TYPE_LINK_MIC_END", mBean.link);
                    getBaseModel().updateLink(mBean);
                    onLinkMicEnd(mBean.linkid, mBean.guest, mBean.link);
                    onPRoomLinkUpdate(mBean);
                    if (!TextUtils.isEmpty(mBean.toast))
                        ToastUtils.showToastText(AppEnvLite.getAppContext(), mBean.toast);
                    notifyLinkEnd(ismicup);
                }
                micState.setMicState(22);
                EventBusManager.getInstance().getBus().post(micState);
                break;
            case 172:
                logLinkUsers("updatePRoomLink TYPE_LINK_MIC_LAYOUT_CONTENT_CHANGE", mBean.link);
                getBaseModel().updateLink(mBean);
                onPRoomLinkUpdate(mBean);
                break;
            case 175:
                if (mBean instanceof PRRoomMicRemoveBean) {
                    PRRoomMicRemoveBean remove = (PRRoomMicRemoveBean) mBean;
                    if (remove != null && !TextUtils.isEmpty(remove.toast)) {
                        ToastUtils.showToastAndCancelPrevious(AppEnvLite.getAppContext(), remove.toast, false);
                    }
                    if (getRoomData().isOnLinking()) {
                        onMicDown("TYPE_PUBLIC_ROOM_REMOVE_MIC");
                    }
                    onPRoomLinkUpdate(mBean);
                }
                break;
            default:
                break;
        }
    }

    private void onPRoomLinkUpdate(PRoomLinkBean mBean) {

    }


    /**
     * A first request clears the offset. A later one continues from the offset stored by the last
     * non-empty page.
     */
    public void requestApplyList(final boolean isfirst) {
        if (isfirst) {
            applyOffset = "";
        }
        ModelRequestListener listener = new ModelRequestListener<LinkUserListData>(){
            @Override
            public void onAsyncResponse(LinkUserListData data) {
            }

            @Override
            public void onResponse(LinkUserListData linkUserListData) {
                applyUserList(linkUserListData);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LinkUserListData entity) {
                onRequestFailed(error, errno, msg, entity);
            }

            private void applyUserList(LinkUserListData data) {
                if (isDetached()) {
                    return;
                }

                // A non-empty page stores its offset and fills the list. A null or empty result
                // ends the applying state and hides and clears the list.
                if (data != null && data.applies != null) {
                    LinkUserListData.LinkUserListBean applies = data.applies;
                   if (applies.list != null && applies.list.size() > 0) {
                       applyOffset = applies.offset;
                       if (viewManager != null) viewManager.updateList(applies.list);
                           return;
                    }
                }
                getRoomData().isApplying = false;
                if (viewManager != null) {
                    viewManager.setApplyState(getRoomData().isApplying);
                    viewManager.hideList();
                    viewManager.clearList();
                }
            }

            private void onRequestFailed(HttpError error, int errno, String msg, LinkUserListData entity) {
            }
        };
        // Sends the offset as it stands when the call is made, with an empty third argument.
        ProomNetUtils.fetchRoomPage(getRoomData().liveId, applyOffset, "", listener);
    }

    public void updateApplyButton() {
        // The apply button is hidden when room data is missing, link mic is closed, or the user is
        // already linking.
        boolean hidden = getRoomData() == null || !getRoomData().isLinkMicOpen() || getRoomData().isOnLinking();
        if (viewManager != null) {
            viewManager.setApplyHidden(hidden);
        }
    }

    private void onPRoomChatLink(ChatPRoomBean chat) {
    }

    @Override
    public void onPanelClick() {
        // Position -1 and both flags false ask for any seat, outside host-seat checks in user
        // mode.
        requestMic(-1,false,false);
    }

    @Override
    public void onLoadingIconClick() {
        // Toggles audio only while linking with a non-empty link id, sending the opposite of
        // audioOn.
        if (getRoomData().isOnLinking()){
            if (!TextUtils.isEmpty(getRoomData().getMyLinkId())){
                changeAudio(getRoomData().getMyLinkId(),!audioOn);
            }
        }
    }

    @Override
    public void onListToggle(boolean open) {
        // Opening reloads from the first page. Closing fetches from the stored offset.
        requestApplyList(open);
    }

    @Override
    public void onCloseClick(boolean remove) {
        // Passes the remove flag unchanged to the link controller.
        getLinkController().closeLink(remove);
    }

    @Override
    public void onApplyClick() {
        // Same seat-less request as the panel click.
        requestMic(-1,false,false);
    }

    @Override
    public void onItemClick(AuchorBean mItem) {
        if(stateListener!=null) {
            stateListener.onAnchorClick(mItem);
        }
    }

    /**
     * Resets the destroyed flag, binds a new view manager to the holder's view, then installs the
     * stream listener that feeds sn results and room identifiers to LinkModel.
     */
    @Override
    public void onCreate(int status) {
        destroyed = false;
        viewManager = new LinkHolderViewManager();
        viewManager.bindView(getView());
        viewManager.setViewClickListener(this);

        getLinkModel().setListener(new LinkModel.LinkStreamListener() {
            @Override
            public void onSnReceived(String sn) {
                HLog.log("LinkStream_tag" , "onJoinChannelSuccess---->" + sn);
                // A non-empty sn starts the link with the server. An empty one stops publishing
                // and ends the invited link.
                if (!TextUtils.isEmpty(sn)) {
                    getLinkController().startLink(sn);
                } else {
                    onMicDown("onJoinChannelSuccess sn null");
                    getLinkController().endLink(false, getRoomData().inviteLinkId);
                }
            }

            @Override
            public void onSnFailed() {
                ToastUtils.showToastText(AppEnvLite.getAppContext(), "上麦失败，网络异常");
                endLinkBySn(getRoomData().inviteLinkId);
                onMicDown("onPublishError");
            }

            @Override
            public boolean isInCall() {
                // The room's linking flag doubles as the in-call state reported to LinkModel.
                return getRoomData().isOnLinking();
            }

            @Override
            public String getChannel() {
                return getRoomData().channel;
            }

            @Override
            public String getChannelName() {
                return getRoomData().channelName;
            }

            @Override
            public String getUserId() {
                return getRoomData().userId;
            }

            @Override
            public String getRoomIdString() {
                return getRoomData().getRoomIdString();
            }

            @Override
            public void onStreamStarted() {

            }

            @Override
            public void onStopPublish() {
                // When publishing stops while the room still shows a link, the server link is
                // exited too.
                if (getRoomData().isOnLinking()){
                    getLinkController().exitLink("excuteExitLink");
                }
            }

            @Override
            public void onPrepareStop() {

            }

            @Override
            public void onPause() {
                // Pausing exits the server link if linking and stops publishing if a stream
                // exists. The two checks are independent, so either or both may run.
                if (getRoomData().isOnLinking()){
                    getLinkController().exitLink("onPauseEndEvent");
                }
                if (getLinkModel().isStreamHasInit()){
                    onMicDown("onPauseEndEvent");
                }
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onPublishState(boolean off) {
            }

            @Override
            public void onLeaveChannel2() {
            }

            @Override
            public void onVolumeIndicationChanged(boolean groupMute) {
            }


        });
        initLinkHolder();
    }
}
