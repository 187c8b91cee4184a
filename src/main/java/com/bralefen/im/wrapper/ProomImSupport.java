/*
 * Turns chatroom IM traffic and push messages into typed chat beans and routes them to a
 * HandleMessageDispatchManager or to the room's state bean, for one room at a time. IM messages
 * arrive on a background thread: parseChat maps the JSON "type" to a bean class, then dispatchChat
 * filters by sync version, expiry, room, kicked users and repeat gifts before picking a dispatch
 * call. Push messages arrive on the main thread and are either handed to the LiveStateBean or
 * rebuilt as chat beans, sometimes through dispatchChat. setStateBean and setDispatchManager must
 * run before registerEventBus. leaveRoom clears the room id and the per-room sets that
 * dispatchChat reads and writes from both threads.
 */
package com.bralefen.im.wrapper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatAccessDay;
import com.bralefen.bean.chat.ChatActiveDialog;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatAudiences;
import com.bralefen.bean.chat.ChatBagHotCardBean;
import com.bralefen.bean.chat.ChatEarnings;
import com.bralefen.bean.chat.ChatEvent;
import com.bralefen.bean.chat.ChatExceedRank;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatFocus;
import com.bralefen.bean.chat.ChatForgid;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGiftDelay;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.bean.chat.ChatGongmu;
import com.bralefen.bean.chat.ChatH5PKUpdate;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatJoinSelf;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatLevel;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.bean.chat.ChatLottery;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatMusicSwitch;
import com.bralefen.bean.chat.ChatNotice;
import com.bralefen.bean.chat.ChatPRoomBean;
import com.bralefen.bean.chat.ChatPRoomBroadcastBean;
import com.bralefen.bean.chat.ChatPRoomInComeBean;
import com.bralefen.bean.chat.ChatPiaopingBean;
import com.bralefen.bean.chat.ChatRedPacket;
import com.bralefen.bean.chat.ChatRefreshUserInfo;
import com.bralefen.bean.chat.ChatShareVideo;
import com.bralefen.bean.chat.ChatSilence;
import com.bralefen.bean.chat.ChatSimiPay;
import com.bralefen.bean.chat.ChatStatus;
import com.bralefen.bean.chat.ChatStream;
import com.bralefen.bean.chat.ChatSyncBean;
import com.bralefen.bean.chat.ChatSyncNowBean;
import com.bralefen.bean.chat.ChatSystemForbid;
import com.bralefen.bean.chat.ChatTips;
import com.bralefen.bean.chat.ChatWebAppChange;
import com.bralefen.bean.chat.DesignationCardChat;
import com.bralefen.bean.chat.DynamicSeatChat;
import com.bralefen.bean.chat.ProomBossSeatBean;
import com.bralefen.bean.chat.RankChatBean;
import com.bralefen.bean.chat.SwitchMusicBean;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.detail.ProomViewEvent;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.ChatPushSupport;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCardBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCollectBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCommonMessage;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomH5Message;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomSubscribeBean;
import com.bralefen.env.AppEnv;
import com.bralefen.im.IMManager;
import com.bralefen.im.bean.ChatImBean;
import com.bralefen.im.bean.ProomNotifyEvent;
import com.bralefen.im.bean.UnZipMsgUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.HandleMessageDispatchManager;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.proom.page.ProomData;
import com.bralefen.push.PushActiveDialogBean;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushUserContrlBean;
import com.bralefen.push.bean.PushUserLevelBean;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.message.chat.group.RoomEmotionBean;
import com.fentavex.noble.NoblePushBean;
import com.fentavex.piaoping.PiaoPingPushBean;
import com.prinono.zego.MaixuManager;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.bean.VerEventBusBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Connects chatroom IM messages and push messages to the dispatch manager for a single room. Every
 * path filters by roomId, which comes from the state bean's feed relateid and becomes empty after leaveRoom.
 */
public class ProomImSupport {

    /**
     * Optional. When null, audience messages skip the start call but are still dispatched as
     * join/quit events.
     */
    private MaixuManager maixuManager;
    /**
     * Last bean accepted by setStateBean. It receives live-state notifications from the push
     * handlers and is reset by leaveRoom.
     */
    private BaseStateBean stateBean;

    /**
     * Receives every routed message. The handlers call it directly, so it has to be set before the
     * bus is registered.
     */
    private HandleMessageDispatchManager dispatchManager;
    private String logTag = "IM_TAG_MSG";
    /**
     * Same value as logTag, but used only for the join and quit log lines.
     */
    private String imLogTag = "IM_TAG_MSG";
    /**
     * Room id every incoming id is compared with. It is null until setStateBean runs and "" after
     * leaveRoom, so old messages stop matching.
     */
    private String roomId;
    /**
     * Anchor of the room. Type 17 follow messages are shown only when this user is involved, and
     * joinLiveRoom caches it under roomId.
     */
    private AuchorBean author;
    /**
     * Passed to maixuManager.start together with the fixed "public_room" label.
     */
    private String publicRoomId;

    public void setMaixuManager(MaixuManager maixuManager) {
        this.maixuManager = maixuManager;
    }

    /**
     * A null bean, or one without an anchor, is ignored, and the previous room fields stay in
     * place. The feed's relateid is the room id that incoming messages are matched against.
     */
    public void setStateBean(BaseStateBean stateBean) {
        // Returning early keeps the previous room's fields, so a bad bean never leaves roomId
        // half-updated.
        if (stateBean == null || stateBean.anchor == null) {
            return;
        }
        this.stateBean = stateBean;
        // Once the anchor is present, feed must be non-null too. Its relateid becomes the key for
        // isCurrentRoom, the sync keys and the IM join and quit calls.
        this.roomId = stateBean.feed.relateid;
        this.author = stateBean.anchor;
        this.publicRoomId = stateBean.feed.publicroom;
    }

    /**
     * greenrobot EventBus throws if an object is registered twice, so the isRegistered check makes
     * repeated calls harmless.
     */
    public void registerEventBus() {
        if (!EventBusManager.getInstance().getImBus().isRegistered(this)) {
            EventBusManager.getInstance().getImBus().register(this);
        }
    }

    /**
     * Mirrors registerEventBus. Unregistering an object that was never registered would also
     * throw, so the same check is applied.
     */
    public void unregisterEventBus(){
        if (EventBusManager.getInstance().getImBus().isRegistered(this)) {
            EventBusManager.getInstance().getImBus().unregister(this);
        }
    }

    /**
     * The main-looper handler lets dispatchChat, which may run on a background thread, show a
     * toast for type 308 messages.
     */
    public ProomImSupport() {
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    public void setDispatchManager(HandleMessageDispatchManager manager) {
        this.dispatchManager = manager;
    }

    /**
     * Runs on a background thread without a room check. The wait time is multiplied by 1000, so 5
     * becomes 5000L, before maixuManager starts. The audience is then dispatched as a join/quit
     * event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(ChatAudiences audience) {
        if (audience == null) {
            return;
        }
        if (maixuManager != null) {
            maixuManager.start(roomId, audience.maixuWaittime * 1000L, "public_room", publicRoomId);
        }
        dispatchManager.dispatchJoinQuit((IJoinQuit) audience);
    }

    /**
     * Only events for the current room with a LiveStateBean are acted on. leaveProomPage is tested
     * first, so it wins when both flags are set: leaving calls notifyLiveStarted and joining the
     * IM calls notifyLiveStopped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(ProomNotifyEvent event) {
        if (event != null && isCurrentRoom(event.roomId)) {
            if (stateBean instanceof LiveStateBean) {
                if (event.leaveProomPage) {
                    ((LiveStateBean) stateBean).notifyLiveStarted();
                    HLog.write(logTag, "--->ProomNotifyEvent leaveProomPage");
                    LivingLog.writeLog(logTag, "ProomNotifyEvent leaveProomPage ");
                } else if (event.joinProomIM) {
                    ((LiveStateBean) stateBean).notifyLiveStopped();
                    HLog.write(logTag, "--->ProomNotifyEvent joinProomIM");
                    LivingLog.writeLog(logTag, "ProomNotifyEvent joinProomIM ");
                }
            }
            return;
        }
    }

    /**
     * Only IM beans with type 1 are handled here, and only when their groupId equals roomId. Every
     * other type is ignored by this subscriber.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(ChatImBean event) {
        if (event.type != 1) {
            return;
        }
        if (!isCurrentRoom(event.groupId)) {
            return;
        }
        BaseChat chat = null;
        String content = event.content;
        try {
            if (content == null) {
                HLog.write(logTag, "chatroom msg content null");
                return;
            }
            // parseChat returns null for empty content, an unknown type, a type skipped by
            // ProomData.skipLinkMessages, or extends that fail to parse.
            chat = parseChat(event.content);
            if (chat == null) {
                HLog.write(logTag, "chatroom createChildChat null");
                return;
            }
            // This overwrites the JSON "roomid" with the IM group id, so dispatchChat's room check
            // and sync-key check use the same id that was just matched.
            chat.roomId = event.groupId;
            chat.prasetime = System.currentTimeMillis();
            // server_sent_time is compared with the message's own time plus its expire offset in
            // dispatchChat.
            chat.server_sent_time = event.sendTime;
            // A type 60 gift may carry several gifts. Each one goes through dispatchChat's full
            // filtering on its own. If parseListChatGift returns null, the original gift is
            // dispatched once below. Type 110 is also built as ChatGift but is never expanded.
            if (chat.type == 60 && chat instanceof ChatGift) {
                ChatGift chatGift = (ChatGift) chat;
                ArrayList<ChatGift> giftlist = ChatGift.parseListChatGift(chatGift);
                if (giftlist != null) {
                    for (ChatGift chatgift : giftlist) {
                        dispatchChat(chatgift);
                    }
                    return;
                }
            }
            dispatchChat(chat);
        } catch (Exception e) {
            // Any exception from parsing or dispatch is logged with the event, and the message is
            // dropped.
            HLog.write(logTag, "chat error." + event + e.getMessage());
        }

    }

    /**
     * Uids from type 37 kick messages. Text of types 9, 18, 41, 43 and 308 by these users is
     * dropped until a type 10 message for the same uid removes one entry. A uid kicked twice is
     * stored twice. leaveRoom clears the list.
     */
    private List<String> kickedUserUids = new ArrayList<String>();
    /**
     * repeatIds whose text line has already been shown. Later gifts with the same repeatId still
     * reach dispatchGift but add no new text line. leaveRoom clears the set.
     */
    private Set<String> sentRepeatGiftIds = new HashSet<>();
    /**
     * Called for parsed IM messages on the background thread and for push-built beans on the main
     * thread. Filters run in this order: sync version, expiry, room, skipped link types, then
     * routing by type.
     */
    private void dispatchChat(final BaseChat chat) {
        LivingLog.logWarn(logTag, "chat type: " + chat.type);
        // Type 160 and messages without a sync key or with version 0 skip the version check. For
        // the current room, updateKey returning false drops the message. Other rooms skip the
        // check and are dropped by the room test below.
        if (chat.type != 160 && chat != null && !TextUtils.isEmpty(chat.sync) && chat.version != 0) {
            if (TextUtils.equals(roomId, chat.roomId) && !MultiSyncPull.Companion.getInstance().updateKey(chat.sync, roomId, chat.version)) {
                return;
            }
        }
        chat.eventtime = System.currentTimeMillis();
        // A message expires when its time plus offset is before the server send time. For example,
        // time 1000000, offset 30000 (expire 30 × 1000) and sent 1040000 gives 1030000 < 1040000,
        // so it is dropped. An offset of 0 disables the check.
        if (chat.server_expire_offset + chat.time < chat.server_sent_time && chat.server_expire_offset > 0) {
            HLog.write(logTag, String.format("chat message expire offset: %d, generate time: %d, sent time: %d, pass",
                    chat.server_expire_offset, chat.time, chat.server_sent_time));
            return;
        }

        // This also catches push-built beans. They carry roomId, so after leaveRoom has set it to
        // "" they still match each other, but IM messages no longer do.
        if (!isCurrentRoom(chat.roomId)) {
            HLog.write(logTag, "not equal roomId, pass");
            return;
        }

        // The same global flag drops types 172, 168 and 170 in parseChat and in the push handler.
        // This repeat covers beans that reach dispatchChat by other paths.
        if (ProomData.skipLinkMessages && (chat.type == 172 || chat.type == 168
                || chat.type == 170)) {
            return;
        }
        // Types with no case, such as 14, 29 or 31, which parseChat still builds, fall to default
        // and are dropped. So adding a bean in parseChat also needs a case here.
        switch (chat.type) {
            case 3: {
                // status change: leave the chat room before passing the message on
                quitRoom();
                // quitRoom leaves roomId set, so later messages for this room still pass
                // isCurrentRoom. Only leaveRoom clears it.
                dispatchManager.dispatchChat(chat);
                break;
            }
            case 9:
            case 18:
            case 41:
            case 43: {
                // Chats of these types that are not BaseChatText are dropped silently.
                if (chat instanceof BaseChatText) {
                    BaseChatText textChat = (BaseChatText) chat;
                    if (textChat.mAuthorBean != null && kickedUserUids.contains(textChat.mAuthorBean.uid)) {
                        return;
                    }
                    dispatchManager.dispatchChatText(textChat);
                }
                break;
            }
            // A join from a kicked user removes one matching uid from kickedUserUids, so that
            // user's text is shown again. The join is then sent to three dispatch calls, after the
            // audience is marked changed.
            case 10: {
                if (chat instanceof ChatJoinQuit) {
                    ChatJoinQuit joinChat = (ChatJoinQuit) chat;
                    AuchorBean author = joinChat.getAuchorBean();
                    // kickedUserUids is created at construction and only cleared, so the null test
                    // always passes. The size check skips the loop when nobody has been kicked.
                    if (author != null && kickedUserUids != null && kickedUserUids.size() > 0) {
                        int index = -1;
                        for (int i = 0; i < kickedUserUids.size(); i++) {
                            if (kickedUserUids.get(i).equals(author.uid)) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            kickedUserUids.remove(index);
                        }
                    }
                    dispatchManager.setAudienceChanged(true);
                    dispatchManager.dispatchJoinQuit((IJoinQuit) joinChat);
                    dispatchManager.dispatchChatText((BaseChatText) joinChat);
                    dispatchManager.dispatchChat((BaseChat) joinChat);
                }
                break;
            }
            // Joins and quits without an author bean are dropped. This type gets no text line,
            // unlike type 10.
            case 16:
                if (chat instanceof IJoinQuit) {
                    IJoinQuit join = (IJoinQuit) chat;
                    if (join.getAuchorBean() == null) {
                        return;
                    }
                    dispatchManager.dispatchJoinQuit(join);
                    dispatchManager.setAudienceChanged(true);
                }
                break;
            // A follow message is shown only when the follower or the followed user is the room
            // anchor. For example, if the anchor uid is "100", a follow of "100" by "200" passes,
            // while "200" following "300" is dropped.
            case 17: {
                if (author == null || chat == null || !(chat instanceof ChatFocus)) {
                    break;
                }
                ChatFocus chatfocus = (ChatFocus) chat;
                // Both mAuthorBean and mFollowing must be non-null here.
                if (TextUtils.equals(chatfocus.mAuthorBean.getUid(), author.uid) || TextUtils.equals(chatfocus.mFollowing.getUid(), author.getUid())) {
                    dispatchManager.dispatchChatText(chatfocus);
                }
                break;
            }
            // For ChatLevel beans, rank type 1 goes to dispatchChat and any other rank type
            // becomes a text line. Type 159 beans are built as ChatFansGroupMemberLevel and go
            // through the same instanceof tests.
            case 36:
            case 159:
                if (chat instanceof ChatLevel) {
                    ChatLevel level = (ChatLevel) chat;
                    if (level.mRankType == 1) {
                        dispatchManager.dispatchChat(chat);
                    } else if(level.mRankType == 2) {
                        dispatchManager.dispatchChatText((BaseChatText) chat);
                    } else {
                        dispatchManager.dispatchChatText((BaseChatText) chat);
                    }
                } else if (chat instanceof BaseChatText) {
                    dispatchManager.dispatchChatText((BaseChatText) chat);
                }
                break;
            case 37:
                if (chat instanceof ChatKickOut) {
                    // The kicked uid is recorded before routing, so the kicked user's text is
                    // filtered even when that user is the current user.
                    ChatKickOut kickchat = (ChatKickOut) chat;
                    if (kickchat != null && kickchat.mAuthorBean != null) {
                        kickedUserUids.add(kickchat.mAuthorBean.getUid());
                    }
                    // The current user's own kick goes to dispatchChat as a whole message. Anyone
                    // else's kick is shown as a join/quit event plus a text line. getUserId must
                    // be non-null here.
                    if (kickchat.mAuthorBean != null && UserUtils.getUserId().equals(kickchat.mAuthorBean.getUid())) {
                        dispatchManager.dispatchChat(chat);
                    } else {
                        dispatchManager.dispatchJoinQuit((IJoinQuit) kickchat);
                        dispatchManager.dispatchChatText((BaseChatText) kickchat);
                    }
                }
                break;
            // Link-quit messages go both to dispatchChat and to the text path.
            case 58:
                if (chat instanceof BaseChatText) {
                    dispatchManager.dispatchChat(chat);
                    dispatchManager.dispatchChatText((BaseChatText) chat);
                }
                LivingLog.writeLog("wzt-zego", "TYPE_LIANMAI_QUIT");
                break;
            // Every gift reaches dispatchGift. The text line depends on repeat support: for
            // example, three gifts sharing repeatId "r1" produce one text line and three
            // dispatchGift calls. Gifts without a uid or gift bean get no text line.
            case 60: {
                if (chat instanceof ChatGift) {
                    ChatGift chatgift = (ChatGift) chat;
                    // mAuthorBean must be non-null here, or the uid lookup throws and the message
                    // is lost in onEventAsync's catch.
                    if (!TextUtils.isEmpty(chatgift.mAuthorBean.getUid()) && chatgift.mGiftBean != null) {
                        if (chatgift.mGiftBean.relativeInfo == null || !chatgift.mGiftBean.relativeInfo.isSupportRepeatSendGift()) {
                            dispatchManager.dispatchChatText((BaseChatText) chatgift);
                        } else {
                            if (!sentRepeatGiftIds.contains(chatgift.mGiftBean.relativeInfo.repeatId)) {
                                dispatchManager.dispatchChatText((BaseChatText) chatgift);
                                sentRepeatGiftIds.add(chatgift.mGiftBean.relativeInfo.repeatId);
                            }
                        }
                    }
                    dispatchManager.dispatchGift(chatgift);
                }
                break;
            }
            // These types carry no text and are passed whole to dispatchChat.
            case 104:
            case 105: {
                dispatchManager.dispatchChat(chat);
                break;
            }
            case 110: {
                dispatchManager.dispatchChat(chat);
                break;
            }
            case 119: {
                dispatchManager.dispatchChat(chat);
                break;
            }
            // Messages with empty text are dropped. Type 123 always goes to dispatchChat. Type 131
            // goes to dispatchChat at pos 1 and becomes a text line at pos 2; any other pos is
            // dropped.
            case 123:
            case 131:
                if (TextUtils.isEmpty(chat.text)) {
                    break;
                }
                if (chat instanceof ChatActiveNotice) {
                    ChatActiveNotice notice = (ChatActiveNotice) chat;
                    if (notice.pos == 1 || chat.type == 123) {
                        dispatchManager.dispatchChat(chat);
                    } else if (notice.pos == 2) {
                        dispatchManager.dispatchChatText(notice);
                    }
                }
                break;

            // Pass-through types. Type 160 reaches here after skipping the sync version check
            // above.
            case 160:
            case 161:
            case 162:
            case 171:
            case 172:
            case 176:
            case 209:
            case 245:
            case 249:
            case 255:
            case 266:
            case 267:
            case 268:
            case 270:
            case 300:
            case 302:
                dispatchManager.dispatchChat(chat);
                break;
            // Types 168 and 170 reach these cases only when skipLinkMessages is false, since all
            // three earlier filters drop them otherwise.
            case 168:
                dispatchManager.dispatchChat(chat);
                break;
            case 170:
                dispatchManager.dispatchChat(chat);
                break;
            case 200:{
                if (chat instanceof BaseChatText) {
                    BaseChatText textChat = (BaseChatText) chat;
                    dispatchManager.dispatchChatText(textChat);
                }
                break;
            }
            // Only the stored role icon is updated. The message is not dispatched.
            case 221: {
                if (chat instanceof ChatRefreshUserInfo) {
                    ChatRefreshUserInfo info = (ChatRefreshUserInfo) chat;
                    UserUtilsLite.setRoleIcon(info.role_icon);
                }
            }
            break;
            // Instead of being dispatched, this type posts a refresh request on the UI bus. Its
            // content is not read.
            case 236: {
                ProomViewEvent viewEvent = new ProomViewEvent();
                viewEvent.needRefresh = true;
                EventBusManager.getInstance().getUiBus().post(viewEvent);
                break;
            }
            // Notices come both from IM and from type 260 pushes rebuilt as type 240. A showLevel
            // of -1 disables the level gate. With showLevel 10, a level 8 user gets nothing.
            case 240: {
                if (chat instanceof ChatNotice) {
                    ChatNotice notice = (ChatNotice) chat;
                    // notices limited to a minimum user level
                    if (notice.showLevel > -1 && UserUtils.getLevel() < notice.showLevel) {
                        return;
                    }
                }
                if (chat instanceof BaseChatText) {
                    dispatchManager.dispatchChatText((BaseChatText) chat);
                }
                break;
            }
            // Both types are passed whole to dispatchChat and then logged.
            case 258:
            case 259: {
                dispatchManager.dispatchChat(chat);
                LivingLog.writeLog("wzt-zego", "TYPE_LIANMAI_QUIT");
                break;
            }
            case 263:
                dispatchManager.dispatchChat(chat);
                break;
            // Messages from kicked users are dropped. A silenced message is never dispatched; if
            // it was sent by the current user, a toast is shown, using a built-in fallback text
            // when the message's toast field is empty.
            case 308: {
                if (chat instanceof ChatMsg) {
                    ChatMsg chatMsg = (ChatMsg) chat;
                    if (chatMsg.mAuthorBean != null && kickedUserUids.contains(chatMsg.mAuthorBean.uid)) {
                        return;
                    }
                    if (chatMsg.is_silence == 1) {
                        if (chatMsg.mAuthorBean != null && TextUtils.equals(chatMsg.mAuthorBean.uid, UserUtils.getUserId()) && mHandler != null) {
                            // dispatchChat may run on the IM background thread, so the toast is
                            // posted to the main-looper handler.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToastText(BaseApplication.getContext(), !TextUtils.isEmpty(chatMsg.toast) ? chatMsg.toast : "您已被禁言");
                                }
                            });
                        }
                        break;
                    }
                    dispatchManager.dispatchChatText(chatMsg);
                }
                break;
            }
            // Handled the same way as the ChatAudiences bus subscriber: start maixuManager, then
            // dispatch a join/quit event.
            case 1401: {
                if (chat instanceof ChatAudiences) {
                    ChatAudiences audience = (ChatAudiences) chat;
                    if (maixuManager != null) {
                        maixuManager.start(roomId, audience.maixuWaittime * 1000L, "public_room", publicRoomId);
                    }
                    dispatchManager.dispatchJoinQuit((IJoinQuit) audience);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 加入聊天室
     */
    public void joinRoom() {
        // Joins with whatever roomId holds, even null or "". joinRoomIfValid is the variant that
        // skips empty ids.
        IMManager.getInstance().joinChatRoom(roomId);
        String logMsg = "joinRoom relateId = " + roomId;
        HLog.write(imLogTag, logMsg);
    }

    /**
     * Does nothing when roomId is null or "", such as after leaveRoom or before setStateBean. It
     * writes no log line.
     */
    public void joinRoomIfValid() {
        if (!TextUtils.isEmpty(roomId)) {
            IMManager.getInstance().joinChatRoom(roomId);
        }
    }

    /**
     * 退出聊天室
     */
    public void quitRoom() {
        // The log line is written before the quit call, so it is recorded even if the IM call
        // fails.
        String logMsg = "quitRoom relateId = " + roomId;
        HLog.write(imLogTag, logMsg);
        IMManager.getInstance().quitChatRoom(roomId);
    }

    /**
     * TextUtils.equals is null-safe: null matches null, but "" does not match null.
     */
    private boolean isCurrentRoom(String roomId) {
        if (!TextUtils.equals(roomId, this.roomId)) {
            return false;
        }
        return true;
    }

    /**
     * Joins the chatroom, then caches the anchor under the same roomId. leaveRoom removes that
     * cache entry.
     */
    public void joinLiveRoom() {
        joinRoom();
        ChatJsonUtils.joinLiveCache(roomId, author);
    }

    /**
     * The quit and cache removal must run before roomId is cleared, because they use the old id.
     * Afterwards roomId is "", so joinRoomIfValid does nothing until setStateBean supplies a new
     * room.
     */
    public void leaveRoom() {
        quitRoom();
        ChatJsonUtils.removeLiveCache(roomId);
        if (stateBean != null) {
            stateBean.reset();
        }
        roomId = "";
        sentRepeatGiftIds.clear();
        kickedUserUids.clear();
    }

    public void unregisterNetworkListener() {
        // This only unregisters from NetworkStateManager. Nothing in this class registers with it.
        NetworkStateManager.getInstance().unregister2(this);
    }

    /**
     * Runs on the main thread and copies the bean's verType into the state bean's count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VerEventBusBean event) {
        if (event != null && stateBean != null) {
            stateBean.count = event.verType;
        }
    }

    /**
     * Runs on the main thread. Branches select on mType. Most branches require a logged-in user,
     * and only some check the room id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage event) {
        LivingLog.logWarn(logTag, "peer result type: " + event.mType);
        // Link-related push types. Only PRoomLinkBean instances are handled; other beans with
        // these types are ignored.
        if (event.mType == 165
                || event.mType == 170
                || event.mType == 168
                || event.mType == 163
                || event.mType == 164
                || event.mType == 167
                || event.mType == 172
                || event.mType == 175
                || event.mType == 166
        ) {
            if (ProomData.skipLinkMessages && (event.mType == 172
                    || event.mType == 168
                    || event.mType == 170)) {
                return;
            }

            if (event instanceof PRoomLinkBean) {
                PRoomLinkBean chat = (PRoomLinkBean) event;
                // The push's liveid must equal roomId and the state bean must be a LiveStateBean.
                if (!(stateBean instanceof LiveStateBean) || !TextUtils.equals(roomId, chat.liveid)) {
                    return;
                }
                // The sync key is updated, but its result is ignored. Unlike dispatchChat, a
                // rejected version does not stop the notification.
                if (chat != null && !TextUtils.isEmpty(chat.sync) && chat.version != 0) {
                    MultiSyncPull.Companion.getInstance().updateKey(chat.sync, roomId, chat.version);
                }
                ((LiveStateBean)stateBean).notifyPRoomLink(chat);
                HLog.write(logTag, "proom push " + chat.mType + ":" + chat.toString());
            }
        } else if (event.mType == 178) {
            if (event instanceof PushActiveDialogBean) {
                PushActiveDialogBean bean = (PushActiveDialogBean) event;
                if (!UserUtils.isLogin()) {
                    return;
                }
                String version = AppEnv.getVersionName();
                if (!TextUtils.isEmpty(bean.client_version)) {
                    // Versions are compared part by part as numbers. A push that names a
                    // client_version above this app's version is skipped, e.g. "5.2.0" against a
                    // required "5.3.0".
                    if (ChatPushSupport.compareVersion(version, bean.client_version) < 0) {
                        return;
                    }
                }
                // An empty liveid or "0" applies to any room. Any other value must equal roomId.
                if (!TextUtils.isEmpty(bean.liveid) && !"0".equals(bean.liveid) && !TextUtils.equals(bean.liveid, this.roomId)) {
                    return;
                }
                // stateBean must be set when this push arrives.
                stateBean.notifyPushActive(bean);
            }
        } else if (event.mType == 235) {
            if (event instanceof PRoomCardBean) {
                PRoomCardBean chat = (PRoomCardBean) event;
                if (!UserUtils.isLogin()) {
                    return;
                }
                if (stateBean instanceof LiveStateBean) {
                    ((LiveStateBean)stateBean).notifyPRoomCard(chat);
                    HLog.write(logTag, "proom push " + chat.mType + ":" + chat.toString());
                }
            }
        } else if(event.mType == 238){
            if (event instanceof PRoomCollectBean) {
                PRoomCollectBean chat = (PRoomCollectBean) event;
                if (!UserUtils.isLogin()) {
                    return;
                }

                if (!isCurrentRoom(chat.relativeId)) {
                    return;
                }
                
                LivingLog.writeLog(logTag, chat.toString());

                BaseChatText msg = new ChatMsg();
                msg.type = event.mType;
                msg.mRelateId = chat.relativeId;
                msg.roomId = chat.roomNumber;
                msg.text = chat.mText;
                msg.mAuthorBean = new AuchorBean();
                msg.mAuthorBean.uid = chat.userid;
                dispatchManager.dispatchChatText(msg);
            }
        } else if(event.mType == 237){
            if (event instanceof PRoomSubscribeBean) {
                PRoomSubscribeBean chat = (PRoomSubscribeBean) event;
                if (!UserUtils.isLogin()) {
                    return;
                }

                if (!isCurrentRoom(chat.relativeId)) {
                    return;
                }

                LivingLog.writeLog(logTag, chat.toString());

                ChatMsg msg = new ChatMsg();
                msg.type = event.mType;
                msg.mRelateId = roomId;
                msg.roomId = chat.roomNumber;
                msg.text = chat.mText;
                msg.isSender = false;
                msg.mAuthorBean = new AuchorBean();
                msg.mAuthorBean.uid = chat.userid;
                dispatchManager.dispatchChatText(msg);
            }
        } else if (event.mType == 36) {
            if (event instanceof PushUserLevelBean) {
                PushUserLevelBean chat = (PushUserLevelBean) event;
                if (!UserUtils.isLogin()) {
                    return;
                }
                LivingLog.writeLog(logTag, chat.toString());
                ChatMsg msg = new ChatMsg();
                msg.type = event.mType;
                msg.mRelateId = roomId;
                msg.roomId = roomId;
                msg.text = chat.mText;
                msg.isSender = false;
                msg.mAuthorBean = new AuchorBean();
                msg.mAuthorBean.uid = UserUtils.getUserId();
                dispatchManager.dispatchChatText(msg);
            }
        } else if (event.mType == 246 || event.mType == 247) {
            if (event instanceof PushUserContrlBean) {
                PushUserContrlBean contrlBean = (PushUserContrlBean) event;
                if (!isCurrentRoom(String.valueOf(contrlBean.liveid))) {
                    return;
                }
                ChatMsg contrlMsg = new ChatMsg();
                contrlMsg.type = contrlBean.mType;
                contrlMsg.text = contrlBean.mText;
                contrlMsg.roomId = String.valueOf(contrlBean.liveid);
                dispatchManager.dispatchChatText(contrlMsg);
            }
        } else if (event.mType == 250) {
            if (event instanceof PRoomH5Message) {
                PRoomH5Message chat = (PRoomH5Message) event;
                if (!UserUtils.isLogin()) {
                    return;
                }
                LivingLog.writeLog(logTag, "TYPE_LIVE_H5");

                if(stateBean instanceof LiveStateBean){
                    ((LiveStateBean)stateBean).notifyPRoomH5(chat);
                    LivingLog.writeLog(logTag, "proom push " + chat.mType + ":" + chat.toString());
                }
            }
        } else if (event.mType == 260) {
            if (event instanceof PRoomCommonMessage) {
                PRoomCommonMessage chat = (PRoomCommonMessage) event;
                if (!UserUtils.isLogin()) {
                    return;
                }
                LivingLog.writeLog(logTag, "proom push " + chat.mType + ":" + chat.toString());
                ChatNotice bean = new ChatNotice();
                bean.type = 240;
                if (chat.extendObj != null) {
                    if (!bean.parseExtends(chat.mType, chat.extendObj)) {
                        return;
                    }

                    // Rooms listed in exclude_live_ids never see this notice.
                    if (bean.exclude_live_ids != null && bean.exclude_live_ids.contains(roomId)) {
                        LivingLog.writeLog(logTag, "exclude liveid");
                        return;
                    }
                    bean.text = chat.extendObj.optString("text");
                    bean.sync = chat.extendObj.optString("sync");
                    bean.version = chat.extendObj.optLong("version", 0);
                    // roomId is stamped with the current room, so the room test in dispatchChat
                    // always passes for this bean.
                    bean.roomId = roomId;
                    bean.prasetime = System.currentTimeMillis();
                    dispatchChat(bean);
                }
            }
        } else if (event.mType == 269 || event.mType == 271) {
            PiaoPingPushBean chat = (PiaoPingPushBean) event;
            if (!UserUtils.isLogin()) {
                return;
            }
            LivingLog.writeLog(logTag, "proom push " + chat.mType + ":" + chat.toString());
            ChatPiaopingBean bean = new ChatPiaopingBean();
            switch (event.mType) {
                case 269:
                    bean.type = 268;
                    break;
                case 271:
                    bean.type = 270;
                    break;
            }
            if (chat != null && chat.extendObj != null) {
                if (!bean.parseExtends(chat.mType, chat.extendObj)) {
                    return;
                }
                bean.text = chat.mText;
                // When the push has no text of its own, "content" from extendObj is used instead.
                if (TextUtils.isEmpty(bean.text)) {
                    bean.text = chat.extendObj.optString("content");
                }
                bean.sync = chat.extendObj.optString("sync");
                bean.version = chat.extendObj.optLong("version", 0);
                // As with type 260, the bean takes the current roomId and then goes through
                // dispatchChat's sync and expiry checks.
                bean.roomId = roomId;
                bean.prasetime = System.currentTimeMillis();
                dispatchChat(bean);
            }
        }else if (event.mType == 261) {
            if (event instanceof PRoomH5Message) {
                PRoomH5Message chat = (PRoomH5Message) event;
                if(stateBean instanceof LiveStateBean){
                    ((LiveStateBean)stateBean).notifyPRoomH5(chat);
                }
            }
        } else if (event.mType == 304) {
            if (event != null) {
                NoblePushBean noblePushBean = (NoblePushBean)event;
                if(stateBean instanceof LiveStateBean){
                    ((LiveStateBean)stateBean).notifyNoble(noblePushBean);
                }
            }

        }
    }

    /**
     * Any Integer posted on the IM bus is forwarded on the main thread. stateBean must already be
     * set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer integer) {
        stateBean.notifyInteger(integer);
    }
    /**
     * Reads type, time, roomid, text and extends from the JSON, creates the bean class for the
     * type, copies the common fields, then lets the bean parse its extends. After an exception the
     * value returned is whatever chat held at that point, possibly null.
     */
    private BaseChat parseChat(final String msg) {
        BaseChat chat = null;
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject json = new JSONObject(msg);
                int type = json.optInt("type");
                String time = json.optString("time");
                String roomid = json.optString("roomid");
                String body = json.optString("text");
                JSONObject extends1 = json.optJSONObject("extends");
                // extends may arrive compressed, and UnZipMsgUtils.unzip returns the object to
                // read. A null result leaves sync, version and parseExtends unset.
                extends1 = UnZipMsgUtils.unzip(extends1);
                // The extends "expire" value is multiplied by 1000, so 30 gives an offset of
                // 30000. Without extends the offset is 0, which means the message never expires in
                // dispatchChat.
                long expire = extends1 != null ? extends1.optLong("expire") * 1000 : 0;
                if (ProomData.skipLinkMessages && (type == 172 || type == 168
                        || type == 170)) {
                    return null;
                }
                // Several types share one class; for example 60 and 110 both build ChatGift. A
                // type missing from this table yields null and is dropped.
                switch (type) {
                    case 3:
                    case 33:
                    case 34:
                    case 51:
                        chat = new ChatStatus();
                        break;
                    case 9:
                    case 308:
                        chat = new ChatMsg();
                        break;
                    case 10:
                    case 16:
                    case 193:
                        chat = new ChatJoinQuit();
                        break;
                    case 14:
                        chat = new ChatJoinSelf();
                        break;
                    case 17:
                        chat = new ChatFocus();
                        break;
                    case 18:
                        chat = new ChatForgid();
                        break;
                    case 29:
                        chat = new ChatEarnings();
                        break;
                    case 31:
                        chat = new ChatGongmu();
                        break;
                    case 36:
                    case 95:
                        chat = new ChatLevel();
                        break;
                    case 37:
                        chat = new ChatKickOut();
                        break;
                    case 41:
                        chat = new ChatSystemForbid();
                        break;
                    case 43:
                        chat = new ChatSilence();
                        break;
                    case 55:
                    case 57:
                    case 58:
                    case 62:
                    case 98:
                    case 103:
                        chat = new ChatLink();
                        break;
                    case 60:
                    case 110:
                        chat = new ChatGift();
                        break;
                    case 66:
                        chat = new ChatSimiPay();
                        break;
                    case 68:
                        chat = new ChatGiftWorld();
                        break;
                    case 73:
                    case 80:
                    case 92:
                        chat = new ChatTips();
                        break;
                    case 81:
                        chat = new ChatGiftDelay();
                        break;
                    case 84:
                        chat = new ChatShareVideo();
                        break;
                    case 87:
                    case 88:
                    case 89:
                    case 90:
                    case 91:
                        chat = new ChatRedPacket();
                        break;
                    case 94:
                        chat = new ChatMusicSwitch();
                        break;
                    case 104:
                    case 105:
                        chat = new ChatWebAppChange();
                        break;
                    case 119:
                        chat = new ChatLiveAnnouncement();
                        break;
                    case 123:
                    case 131:
                        // Only these notice types, and type 174, pass the raw text to the
                        // constructor.
                        chat = new ChatActiveNotice(body);
                        break;
                    case 134:
                        chat = new ChatExceedRank();
                        break;
                    case 154:
                        chat = new ChatStream();
                        break;
                    case 159: {
                        chat = new ChatFansGroupMemberLevel();
                        break;
                    }
                    case 160:
                    case 168:
                    case 170:
                    case 171:
                    case 172:
                    case 176:
                    case 245:
                        chat = new ChatPRoomBean();
                        break;
                    case 161:
                        chat = new ChatPRoomBroadcastBean();
                        break;
                    case 162:
                        chat = new ChatStatus();
                        break;
                    case 174:
                        chat = new ChatH5PKUpdate(body);
                        break;
                    case 181:
                        chat = new ChatActiveDialog();
                        break;
                    case 195:
                        chat = new ChatAccessDay();
                        break;
                    case 209:
                        chat = new ChatPRoomInComeBean();
                        break;
                    case 217:
                        chat = new ChatLottery();
                        break;
                    case 236:
                        chat = new ChatEvent();
                        break;
                    case 240: {
                        chat = new ChatNotice();
                        break;
                    }
                    case 249:
                        chat = new RankChatBean();
                        break;
                    case 255:
                        chat = new SwitchMusicBean();
                        break;
                    case 258: {
                        chat = new DesignationCardChat();
                        break;
                    }
                    case 259:
                        chat = new DynamicSeatChat();
                        break;
                    case 263:
                        chat = new RoomEmotionBean();
                        break;
                    case 266:
                        chat = new ProomBossSeatBean();
                        break;
                    case 267:
                        chat = new ChatBagHotCardBean();
                        break;
                    case 268:
                    case 270:
                        chat = new ChatPiaopingBean();
                        break;
                    case 300:
                        chat = new ChatSyncBean();
                        break;
                    case 302: {
                        chat = new ChatSyncNowBean();
                        break;
                    }
                    default: {
                        chat = null;
                    }
                    break;
                }
                if (chat == null) {
                    return null;
                }
                //common info
                long timestamp = NumberUtils.parseLongOr(time, 0L);
                chat.type = type;
                chat.time = timestamp;
                chat.roomId = roomid;
                chat.text = body;
                chat.server_expire_offset = expire;
                if (extends1 != null) {
                    chat.sync = extends1.optString("sync");
                    chat.version = extends1.optLong("version", 0);
                    // A bean that rejects its extends is discarded entirely, even though its
                    // common fields are already set.
                    if (!chat.parseExtends(type, extends1)) {
                        return null;
                    }
                }
            } catch (Exception e) {
                HLog.write(logTag, "chat msg parse error!" + e.getMessage());
            }
        }
        return chat;
    }

    /**
     * Created once in the constructor on the main looper. It is used only to post toasts from
     * dispatchChat.
     */
    private Handler mHandler;
}
