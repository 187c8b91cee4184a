/*
 * Routes live-room chat and push events from the EventBus to the room's UI dispatcher. It also
 * keeps the room's audience list, join state and sync versions current. onEventAsync receives each
 * BaseChat on a background thread. It drops stale or foreign-room messages, updates
 * liveState.audiences under a lock on that list, and forwards the rest through
 * HandleMessageDispatchManager or the ChatPushSupportListener. The main-thread handlers pass user,
 * version and push-message events to liveState. Callers must call setLiveState before joinRoom,
 * since roomId comes from the live state and joinRoom does nothing without it. They must also call
 * registerEventBus before any event arrives.
 */
package com.bralefen.detail.refactor;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatActiveDialog;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatAudiences;
import com.bralefen.bean.chat.ChatEarnings;
import com.bralefen.bean.chat.ChatFocus;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatJoinSelf;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatLevel;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatPRoomBean;
import com.bralefen.bean.chat.ChatParise;
import com.bralefen.bean.chat.ChatRedPacket;
import com.bralefen.bean.chat.ChatRefreshUserInfo;
import com.bralefen.bean.chat.ChatTips;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.detail.Comment.ListComparator;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.gift.GiftPenalty;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketHelper;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.ui.bean.ChangeInputMode;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.HandleMessageDispatchManager;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.push.ChatRoomPushReceiver;
import com.bralefen.push.PushActiveDialogBean;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.push.bean.PushTaskProgressBean;
import com.bralefen.push.chat.spannablehelper.TypeGiftHelper;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.user.Robot;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.MaixuManager;
import com.prinono.zego.SyncPull;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.LiveFollowRemindBean;
import com.prinono.zego.bean.VerEventBusBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements WeakHandler.IHandler so the delayed join retries posted on handler come back to
 * handleMessage.
 */
public class ChatPushSupport implements WeakHandler.IHandler {
    private MaixuManager maixuManager;
    private Activity activity;
    private String roomId;
    private BaseStateBean liveState;
    private ChatRoomPushReceiver pushReceiver;
    /**
     * Join progress as the code sets it: -1 after leaveRoom, 0 once an enter request has been
     * sent, 1 after a type-14 reply or a type-10 join carrying the user's own uid, and 2 when a
     * retry is wanted.
     */
    private int joinState = -1;
    /**
     * Only type-3 chats check this flag; while it is true they are ignored completely.
     */
    private boolean muted;
    private HandleMessageDispatchManager dispatchManager;
    private String tag = ChatPushSupport.class.getSimpleName();
    private TreeMap<String, String> joinParams;
    /**
     * Uids taken from type-37 kick messages. Text chats from these uids are dropped until the same
     * uid shows up again in a type-10 join.
     */
    private List<String> kickedUids = new ArrayList<>();
    /**
     * Rooms for which the self-join line has already been shown, or whose join came from a
     * "publicroom" source. leaveRoom removes the current room and resetRoom empties the set.
     */
    private Set<String> publicJoinedRooms = new HashSet<>();
    private AuchorBean anchor;
    private ListComparator comparator = new ListComparator();
    /**
     * repeatId values of repeat-sendable gifts already shown as a text line. The set is cleared
     * only by resetRoom, so each repeatId produces one text line per room session.
     */
    private Set<String> repeatGiftIds = new HashSet<>();
    /**
     * The user's own audience entry built on a type-14 reply. A later type-1401 full list re-adds
     * it if the server list lacks it.
     */
    private AuchorBean selfAuthor = null;
    private ChatPushSupportListener listener;
    private static final int JOIN_RETRY_WHAT = 2000;
    /**
     * Counts delayed join retries. joinRoom stops scheduling new ones at 3, and only leaveRoom
     * sets it back to 0.
     */
    private int retryCount = 0;
    /**
     * WeakHandler holding this instance as its callback target; it only carries JOIN_RETRY_WHAT
     * messages.
     */
    private Handler handler = new WeakHandler(this);

    public void setMaixuManager(MaixuManager maixuManager) {
        this.maixuManager = maixuManager;
    }


    /**
     * A state without an anchor is ignored, which leaves the previous roomId and anchor in place.
     */
    public void setLiveState(BaseStateBean state) {
        if (state == null || state.anchor == null) {
            return;
        }
        this.liveState = state;
        this.roomId = state.relateId;
        anchor = state.anchor;
    }

    public ChatPushSupport(Activity activity) {
        this.activity = activity;
    }

    /**
     * The isRegistered check makes repeated calls harmless; EventBus would otherwise reject a
     * second registration of the same subscriber.
     */
    public void registerEventBus() {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    public void setDispatchManager(HandleMessageDispatchManager dispatchManager) {
        this.dispatchManager = dispatchManager;
    }

    /**
     * Runs on an EventBus background thread, so audience changes are wrapped in synchronized
     * blocks on liveState.audiences. Messages of every type except 160 that carry a sync key and a
     * non-zero version for this room are compared with the version SyncPull already holds. A
     * message is dropped only when the stored version is strictly greater, so an equal version
     * passes and is stored again.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(final BaseChat chat) {

        // 丢弃版本号不高于已同步版本的消息
        if (chat.type != 160) {
            if (chat != null && !TextUtils.isEmpty(chat.sync)) {
                if (chat.version != 0 && TextUtils.equals(roomId, chat.roomId)) {
                    // For example, stored 12 and incoming 11 returns here, while stored 12 and
                    // incoming 12 continue and write 12 back.
                    if (SyncPull.getInstance().getVersion(chat.sync) > chat.version) {
                        return;
                    }
                    SyncPull.getInstance().updateVersions(roomId, new ConcurrentHashMap<String, Long>() {{
                        put(chat.sync, chat.version);
                    }});
                }
            }
        }
        // The world red-packet time is updated only when the decimal form of chat.time has exactly
        // ten digits; a thirteen-digit value is skipped.
        String chattime = String.valueOf(chat.time);
        if (chattime != null && chattime.length() == 10) {
            WorldRedPackageManager.updateMaxTime(chat.time);
        }
        // Stamps the receive time and publishes the gap between it and prasetime as a shared
        // static. Every message overwrites that value, whatever its type.
        chat.eventtime = System.currentTimeMillis();
        ChatMessageLossManager.lossBonus = chat.eventtime - chat.prasetime;

        // Each case either returns early to drop the message or forwards it. The casts on dispatch
        // calls choose which dispatch overload runs, because Java picks overloads by the static
        // type of the argument.
        switch (chat.type) {
            // Type 1 leaves and re-enters the current room with the stored joinParams.
            case 1:
                leaveRoom();
                joinRoom(joinParams);
                break;
            // Leaves the room first and then dispatches the message. The mute check comes before
            // the room check, so a muted client ignores this type for every room.
            case 3:
                if (muted) return;
                if (!isCurrentRoom(chat.roomId)) return;
                leaveRoom();
                dispatchManager.dispatch(chat);
                break;
            case 8:
                if (!isCurrentRoom(chat.roomId)) return;
                if (chat instanceof ChatParise) {
                    ChatParise p = (ChatParise) chat;
                    dispatchManager.dispatch(p);
                }
                break;
            // There is no break here, so type 9 continues into the shared text path below. The
            // user's own message returns early only when it has no labels; with labels it goes
            // through the room and kick checks like any other.
            case 9:
                if (chat instanceof ChatMsg) {
                    ChatMsg chatMsg = (ChatMsg) chat;
                    if (chatMsg != null && TextUtils.equals(chatMsg.mAuthorBean.getUid(), UserUtilsLite.getUserId())) {//如果是自己发的弹幕
                        if (!chatMsg.setlabels) {
                            //如果没有配置标签，自己的弹幕不需要再返回了
                            return;
                        }
                    }
                }
            // Text chat path: it needs the current room, a BaseChatText and an author not in
            // kickedUids. Other chat classes of these types are silently dropped.
            case 18:
            case 41:
            case 43:
                if (!isCurrentRoom(chat.roomId)) return;
                if (chat instanceof BaseChatText) {
                    BaseChatText textChat = (BaseChatText) chat;
                    if (textChat != null && textChat.mAuthorBean != null
                            && kickedUids.contains(textChat.mAuthorBean.uid)) {
                        return;
                    }
                    dispatchManager.dispatch(textChat);
                }
                break;
            // Join of another viewer. The author first leaves kickedUids, then is added to the
            // audience list unless already present by equals().
            case 10: {
                if (!isCurrentRoom(chat.roomId)) return;
                if (chat instanceof ChatJoinQuit) {
                    ChatJoinQuit m = (ChatJoinQuit) chat;
                    AuchorBean author = m.getAuchorBean();

                    // Only the first matching uid is removed. Because a kick adds a uid once per
                    // kick message, a uid kicked twice needs two joins to clear it.
                    if (author != null && kickedUids != null && kickedUids.size() > 0) {
                        int index = -1;
                        for (int i = 0; i < kickedUids.size(); i++) {
                            if (kickedUids.get(i).equals(author.uid)) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0){
                            kickedUids.remove(index);
                        }
                    }

                    synchronized (liveState.audiences) {
                        if (author != null && liveState.audiences.contains(author)) {
                            return;
                        }
                        if (author != null && TextUtils.equals(author.getUid(), UserUtils.getUserId())) {
                            joinState = 1;
                        }

                        // Guest authors (isYouke) and null authors return without any dispatch.
                        if (author != null && !author.isYouke) {
                            // With more than 100 entries, for example 101, authors for whom
                            // Robot.isLuckyString is true are not added to the list. Their join is
                            // still dispatched below; at 100 or fewer, every author is added.
                            if (liveState.audiences.size() > 100) {
                                if (!Robot.isLuckyString(author.getUid())) {
                                    liveState.audiences.add(author);
                                    sortAnchors();
                                    dispatchManager.notifyAudienceChanged(true);
                                }
                            } else {
                                liveState.audiences.add(author);
                                sortAnchors();
                                dispatchManager.notifyAudienceChanged(true);
                            }
                            // The join is sent twice, once to the join/quit listeners and once as
                            // a chat line.
                            dispatchManager.dispatch((IJoinQuit) m);
                            dispatchManager.dispatch((BaseChatText) m);
                        } else
                            return;
                    }
                }
            }
            break;
            // Reply to the user's own join. The maixu manager starts with no delay even before the
            // room check, so a reply for another room still starts it with the current roomId.
            case 14: {
                if (maixuManager != null) {
                    maixuManager.start(roomId, 0L);
                }
                if (!isCurrentRoom(chat.roomId)) return;
                joinState = 1;

                if (!UserUtils.isLogin()) {
                    return;
                }
                if (chat instanceof ChatJoinSelf) {
                    synchronized (liveState.audiences) {
                        ChatJoinSelf m = (ChatJoinSelf) chat;

                        // Builds a synthetic type-10 join for the user from the local user data
                        // plus the rank, noble, club and role icon sent by the server. It carries
                        // the join source from joinParams.
                        ChatJoinQuit chatJoinQuit = new ChatJoinQuit();
                        chatJoinQuit.mAuthorBean = CreateAuthorBeanHelper.createFromUser(true);
                        chatJoinQuit.mAuthorBean.rank = m.rank;
                        chatJoinQuit.mAuthorBean.isNewNoble = m.isNewNoble;
                        chatJoinQuit.mAuthorBean.club = m.club;
                        chatJoinQuit.mAuthorBean.role_icon = m.role_icon;
                        UserUtilsLite.setRoleIcon(m.role_icon);
                        chatJoinQuit.type = 10;
                        chatJoinQuit.memberCount = chat.memberCount;
                        if (joinParams != null && joinParams.size() > 0) {
                            chatJoinQuit.joinFrom = joinParams.get("join_from");
                            chatJoinQuit.NewJoinFrom = joinParams.get("new_join_from");
                        }
                        // A public-room join is recorded here in advance. That makes the check
                        // below fail, so the self-join line is not shown for such rooms.
                        if (TextUtils.equals(chatJoinQuit.joinFrom, "publicroom") || TextUtils.equals(chatJoinQuit.NewJoinFrom, "publicroom")) {
                            publicJoinedRooms.add(roomId);
                        }

                        // Stored before the duplicate check so that a later type-1401 refresh can
                        // still restore the entry even when this call returns early.
                        selfAuthor = chatJoinQuit.mAuthorBean;
                        if (liveState.audiences.contains(chatJoinQuit.mAuthorBean)) {
                            return;
                        }
                        liveState.audiences.add(chatJoinQuit.mAuthorBean);
                        sortAnchors();
                        dispatchManager.notifyAudienceChanged(true);


                        // Shows the self-join line once per room until leaveRoom removes the room
                        // from the set, so repeated type-14 replies produce one line.
                        if (!publicJoinedRooms.contains(roomId)) {
                            publicJoinedRooms.add(roomId);
                            dispatchManager.dispatch((IJoinQuit) chatJoinQuit);
                            dispatchManager.dispatch((BaseChatText) chatJoinQuit);
                        }
                    }
                }
            }
            break;
            // Quit: only an author already in the list is removed and dispatched, so a quit for an
            // unknown viewer produces no UI event.
            case 16: {
                if (!isCurrentRoom(chat.roomId)) return;
                if (chat instanceof IJoinQuit) {
                    IJoinQuit m = (IJoinQuit) chat;
                    AuchorBean author = m.getAuchorBean();
                    synchronized (liveState.audiences) {
                        if (author == null) return;
                        if (liveState.audiences.contains(author)) {
                            liveState.audiences.remove(author);
                            dispatchManager.dispatch(m);
                            dispatchManager.notifyAudienceChanged(true);
                        }
                    }//synchronized

                }
            }
            break;
            // Follow events are shown only when the follower or the followed user is this room's
            // anchor. Nothing is shown before setLiveState has provided an anchor.
            case 17: {
                if (!isCurrentRoom(chat.roomId)) return;

                if (anchor == null) {
                    return;
                }
                if (chat == null) {
                    return;
                }
                if (chat instanceof ChatFocus) {
                    ChatFocus chatFocus = (ChatFocus) chat;
                    if (TextUtils.equals(chatFocus.mAuthorBean.getUid(), anchor.uid) || TextUtils.equals(chatFocus.mFollowing.getUid(), anchor.getUid())) {
                        dispatchManager.dispatch(chatFocus);
                    }
                }
            }
            break;
            case 29:
                if (!isCurrentRoom(chat.roomId)) return;

                if (chat instanceof ChatEarnings) {
                    ChatEarnings chatProfit = (ChatEarnings) chat;
                    if (!TextUtils.isEmpty(chatProfit.text)) {
                        dispatchManager.dispatch(chatProfit);
                    }
                    // A shared-earnings event also produces a gift-style chat line from the earner
                    // to the anchor, even when its own text is empty.
                    if (chatProfit.isShareEarnings && anchor != null) {
                        dispatchManager.dispatch((BaseChatText) TypeGiftHelper.createGift(chatProfit.mAuthorBean, anchor));
                    }
                }
                break;
            // Gift. It is accepted for this room or for a PK whose liveid equals this roomId, so
            // gifts from the PK partner's side are also processed.
            case 30: {
                if (chat instanceof ChatGift) {
                    ChatGift giftChat = (ChatGift) chat;
                    if (!isCurrentRoom(giftChat.roomId) && !(giftChat.mPkInfo != null && TextUtils.equals(giftChat.mPkInfo.getLiveid(), roomId)))
                        return;
                    // Penalty gifts: a start event tells the listener, only when the user is the
                    // receiver, with uglyTime multiplied by 1000 as the duration, for example 5
                    // becomes 5000. It then returns, so that gift gets no chat line and no
                    // dispatchGift. An end event tells the listener and then continues as a normal
                    // gift.
                    GiftPenalty giftPenalty = GiftGroup.getGiftPenalty(giftChat);
                    if (giftPenalty != null) {
                        boolean isReceivedByMe = GiftGroup.isReceivedByMe(giftChat);
                        if (giftPenalty.isPenalty()) { //负面礼物开始
                            if (isReceivedByMe && listener != null) { //赠送给我的负面礼物
                                listener.onGiftPenalty(giftPenalty.effectModel, giftPenalty.uglyTime * 1000);
                            }
                            return;
                        } else if (giftPenalty.isUnPenalty()) {//负面礼物结束
                            if (isReceivedByMe && listener != null) {
                                listener.onGiftPenaltyEnd();
                            }
                        }
                    }
                    // Gifts with an empty sender uid skip the chat line and the rank update but
                    // still reach dispatchGift below.
                    if (!TextUtils.isEmpty(giftChat.mAuthorBean.getUid())) {
                        if (giftChat.mGiftBean != null) {
                            // For repeat-sendable gifts only the first message of each repeatId
                            // becomes a chat line. Later messages of the same repeatId go only to
                            // dispatchGift.
                            if (giftChat.mGiftBean.relativeInfo != null && giftChat.mGiftBean.relativeInfo.isSupportRepeatSendGift()) {
                                if (!repeatGiftIds.contains(giftChat.mGiftBean.relativeInfo.repeatId)) {
                                    dispatchManager.dispatch((BaseChatText) giftChat);
                                    repeatGiftIds.add(giftChat.mGiftBean.relativeInfo.repeatId);
                                }
                            } else {
                                dispatchManager.dispatch((BaseChatText) giftChat);
                            }
                        }

                        // A positive rank from the gift is copied onto the matching audience entry
                        // and the list is re-sorted, so sender ranking follows gifting.
                        if (liveState.audiences.contains(giftChat.mAuthorBean)) {
                            if (giftChat.mAuthorBean.rank > 0) {
                                liveState.audiences.get(liveState.audiences.indexOf(giftChat.mAuthorBean)).rank = giftChat.mAuthorBean.rank;
                                sortAnchors();
                                dispatchManager.dispatch((IJoinQuit) giftChat);
                            }
                        }
                    }
                    dispatchManager.dispatchGift(giftChat);
                }
            }
            break;
            case 31:
            case 87:
            case 89:
            case 90:
            case 91:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 33:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 34:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 36:
            case 159:
                if (!isCurrentRoom(chat.roomId)) return;
                // Rank type 1 goes to the BaseChat overload; any other rank type goes to the text
                // overload. Non-ChatLevel text chats of these types also go to the text overload.
                if (chat instanceof ChatLevel) {
                    ChatLevel msg = (ChatLevel) chat;
                    if (msg.mRankType == 1) {
                        dispatchManager.dispatch(chat);
                    } else if (msg.mRankType == 2) {
                        dispatchManager.dispatch((BaseChatText) chat);
                    } else {
                        dispatchManager.dispatch((BaseChatText) chat);
                    }
                } else if (chat instanceof BaseChatText) {
                    dispatchManager.dispatch((BaseChatText) chat);
                }
                break;
            case 37:
                if (!isCurrentRoom(chat.roomId)) return;

                // Kick: the uid is recorded in kickedUids whether or not it is the user's own.
                if (chat instanceof ChatKickOut) {
                    ChatKickOut m = (ChatKickOut) chat;
                    if (m != null && m.mAuthorBean != null) {
                        kickedUids.add(m.mAuthorBean.getUid());
                    }
                    // A kick of another viewer removes the first audience entry with that uid and
                    // is shown as both a quit and a chat line. A kick of the user is passed on
                    // only through the BaseChat overload.
                    if (!UserUtils.getUserId().equals(m.mAuthorBean.getUid())) {
                        synchronized (liveState.audiences) {
                            AuchorBean removeAncher = null;
                            for (AuchorBean item : liveState.audiences) {
                                if (item != null && !TextUtils.isEmpty(item.uid)
                                        && m != null && m.mAuthorBean != null
                                        && item.uid.equals(m.mAuthorBean.getUid())
                                ) {
                                    removeAncher = item;
                                    break;
                                }
                            }
                            if (removeAncher != null && liveState.audiences != null) {
                                liveState.audiences.remove(removeAncher);
                            }
                        }
                        dispatchManager.dispatch((IJoinQuit) m);
                        dispatchManager.dispatch((BaseChatText) m);
                    } else {
                        dispatchManager.dispatch(chat);
                    }
                }
                break;
            case 51:
                if (!isCurrentRoom(chat.roomId)) return;

                dispatchManager.dispatch(chat);
                break;
            case 55:
            case 103:
                if (!isCurrentRoom(chat.roomId)) return;

                // Connect-request, kick and quit types send the same message to both overloads.
                // Type 58 sends the BaseChat one first, the reverse of 55, 57 and 103.
                if (chat instanceof BaseChatText) {
                    dispatchManager.dispatch((BaseChatText) chat);
                    dispatchManager.dispatch(chat);
                }
                LivingLog.e("wzt-zego", "TYPE_LIANMAI_APPLY_CONNECT");
                break;
            case 57:
                if (!isCurrentRoom(chat.roomId)) return;

                if (chat instanceof BaseChatText) {
                    dispatchManager.dispatch((BaseChatText) chat);
                    dispatchManager.dispatch(chat);
                }
                LivingLog.e("wzt-zego", "TYPE_LIANMAI_KICK");
                break;
            case 58:
                if (!isCurrentRoom(chat.roomId)) return;

                if (chat instanceof BaseChatText) {
                    dispatchManager.dispatch(chat);
                    dispatchManager.dispatch((BaseChatText) chat);
                }
                LivingLog.e("wzt-zego", "TYPE_LIANMAI_QUIT");
                break;
            case 62:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                LivingLog.e("wzt-zego", "TYPE_LIANMAI_ZHUBO_OFFLINE");
                break;
            case 66:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 68:
                dispatchManager.dispatch(chat);
                break;
            case 73:
                if (!isCurrentRoom(chat.roomId)) return;
                if (TextUtils.isEmpty(chat.text)) {
                    return;
                }
                dispatchManager.dispatch(chat);
                break;
            case 80:
                if (!isCurrentRoom(chat.roomId)) return;
                // Only send_gift_rank values 1 to 3 are shown; for example 0 or 4 are dropped.
                if (chat instanceof ChatTips) {
                    ChatTips tips = (ChatTips) chat;
                    if ((tips.send_gift_rank > 3) || (tips.send_gift_rank < 1)) return;
                    dispatchManager.dispatch(chat);
                }
                break;
            case 81:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 84:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 88:
                if (!isCurrentRoom(chat.roomId)) return;

                if (chat instanceof ChatRedPacket) {
                    ChatRedPacket chatRedPacket = (ChatRedPacket) chat;
                    // The share bean is built from the red packet data before dispatch, so
                    // receivers get both fields filled.
                    if (chatRedPacket != null && chatRedPacket.mRedPacketBean != null) {
                        chatRedPacket.mShareRedBean = RedPacketHelper.buildRedBean(chatRedPacket.mRedPacketBean);
                        dispatchManager.dispatch((BaseChat) chatRedPacket);
                    }
                }
                break;
            case 94:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 98:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                LivingLog.e("wzt-zego", "TYPE_LIANMAI_SWITCHSTREAM");
                break;
            case 104:
            case 105:
                dispatchManager.dispatch(chat);
                break;
            case 107:
            case 111:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 110:
                dispatchManager.dispatch(chat);
                break;
            case 119:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            // Types 123 and 131 have no room check and need non-empty text. Type 123 always uses
            // the BaseChat overload. Type 131 uses it for pos 1, the ChatActiveNotice overload for
            // pos 2, and drops any other pos.
            case 123:
            case 131:
                if (TextUtils.isEmpty(chat.text)) {
                    return;
                }
                if (chat instanceof ChatActiveNotice) {
                    ChatActiveNotice notice = (ChatActiveNotice) chat;
                    if (notice.pos == 1 || chat.type == 123) {
                        dispatchManager.dispatch(chat);
                    } else if (notice.pos == 2) {
                        dispatchManager.dispatch(notice);
                    }
                }
                break;
            case 127:
                dispatchManager.dispatch(chat);
                break;
            case 134:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 144:
                dispatchManager.dispatch(chat);
                break;
            case 149:
                dispatchManager.dispatch(chat);
                break;
            case 154:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 160:
            case 161:
            case 162:
            case 171:
            case 172:
            case 176:
            case 209:
                dispatchManager.dispatch(chat);
                break;
            // A link layout for another live room goes to the listener instead of the dispatcher.
            // Without a listener, it is dispatched like a link for this room.
            case 168:
                if (chat instanceof ChatPRoomBean) {
                    ChatPRoomBean pRoomBean = (ChatPRoomBean) chat;
                    if (!TextUtils.equals(roomId, pRoomBean.link.getExtra().liveid) && listener != null) {
                        listener.onPRoomLinkChanged(pRoomBean.link);
                        return;
                    }
                }
                dispatchManager.dispatch(chat);
                break;
            case 170:
                if (chat instanceof ChatPRoomBean) {
                    ChatPRoomBean pRoomBean = (ChatPRoomBean) chat;
                    // The listener can drop a link refresh by returning true; without a listener
                    // every type-170 message is dispatched.
                    if (listener != null && listener.shouldInterceptLink(pRoomBean.link)) {
                        //列表刷新拦截
                        return;
                    }
                }
                dispatchManager.dispatch(chat);
                break;
            case 174:
                dispatchManager.dispatch(chat);
                break;
            case 181: {
                if (!isCurrentRoom(chat.roomId))
                    return;

                if (!UserUtils.isLogin()) {
                    return;
                }

                // Non-dialog chats of this type skip the version gate and are dispatched directly.
                if (chat instanceof ChatActiveDialog) {
                    ChatActiveDialog dialog = (ChatActiveDialog) chat;
                    PushActiveDialogBean pushActiveDialogBean = dialog.pushActiveDialogBean;
                    String appVersion = AppEnv.getVersionName();
                    // Versions are compared part by part as numbers. The dialog is skipped when
                    // the app version is below client_version.
                    if (!TextUtils.isEmpty(pushActiveDialogBean.client_version)
                            && compareVersion(appVersion, pushActiveDialogBean.client_version) < 0) {//客户端版本小于后端下发的版本
                        return;
                    }
                }
                dispatchManager.dispatch(chat);
            }
            break;
            case 182:
                dispatchManager.dispatch(chat);
                break;
            // Viewer update without changing the list. The audience-changed signal is sent only
            // while the list holds at most 100 entries, but the message is always dispatched.
            case 193:
                if (!isCurrentRoom(chat.roomId)) return;
                if (chat instanceof ChatJoinQuit) {
                    ChatJoinQuit m = (ChatJoinQuit) chat;
                    synchronized (liveState.audiences) {
                        if (liveState.audiences.size() <= 100) {
                            dispatchManager.notifyAudienceChanged(true);
                        }
                        dispatchManager.dispatch((IJoinQuit) m);
                        dispatchManager.dispatch((BaseChatText) m);
                    }
                }
                break;
            case 195:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 199:
                if (!isCurrentRoom(chat.roomId)) return;
                if (chat instanceof BaseChatText) {
                    dispatchManager.dispatch((BaseChatText) chat);
                }
                break;
            case 200:
                if (!isCurrentRoom(chat.roomId)) return;
                if (chat instanceof BaseChatText) {
                    BaseChatText textChat = (BaseChatText) chat;
                    dispatchManager.dispatch(textChat);
                }
                break;
            case 217:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            case 220:
                dispatchManager.dispatch(chat);
                break;
            // Only updates the stored role icon for this room; nothing is dispatched.
            case 221: {
                if (chat instanceof ChatRefreshUserInfo) {
                    if (!isCurrentRoom(chat.roomId)) return;
                    ChatRefreshUserInfo share = (ChatRefreshUserInfo) chat;
                    UserUtilsLite.setRoleIcon(share.role_icon);
                }
            }
            break;
            // Full audience list from the server. It replaces the local list inside the lock, then
            // the list is sorted, dispatched and announced.
            case 1401: {
                if (!isCurrentRoom(chat.roomId)) return;
                if (chat instanceof ChatAudiences) {
                    ChatAudiences audiences = (ChatAudiences) chat;
                    AudienceFileter.removeSevenDayFirst(audiences);
                    synchronized (liveState.audiences) {
                        liveState.audiences.clear();
                        for (AuchorBean item : audiences.audiences) {
                            // Guests and the anchor are left out, and duplicates by equals() are
                            // skipped.
                            if (!item.isYouke && (anchor == null || !TextUtils.equals(item.getUid(), anchor.getUid()))) {
                                if (!liveState.audiences.contains(item)) {
                                    liveState.audiences.add(item);
                                }
                                // While an enter request is outstanding (joinState 0), the user's
                                // own uid is taken out of the server list.
                                if (joinState == 0) {
                                    if (TextUtils.equals(item.uid, UserUtils.getUserId())) {
                                        liveState.audiences.remove(item);
                                    }
                                }
                            }
                        }
                        // selfAuthor is appended whenever it is missing, which can also put back
                        // the entry removed in the loop above.
                        if (UserUtils.isLogin() && selfAuthor != null && !liveState.audiences.contains(selfAuthor)) {//补上自己
                            liveState.audiences.add(selfAuthor);
                        }
                        sortAnchors();
                        dispatchManager.dispatch((IJoinQuit) audiences);
                        dispatchManager.notifyAudienceChanged(true);
                    }
                    // The wait time is multiplied by 1000L so the product is computed as a long;
                    // for example 30 becomes 30000.
                    if (maixuManager != null) {
                        maixuManager.start(roomId, audiences.maixuWaittime * 1000L);
                    }
                }
            }
            break;
            case 1402:
                if (!isCurrentRoom(chat.roomId)) return;
                dispatchManager.dispatch(chat);
                break;
            // Join failure. Errno 1614 is only passed on. Any other errno sets joinState to 2 so
            // joinRoom schedules delayed retries.
            case 10001:
                if (!isCurrentRoom(chat.roomId)) return;
                if (chat.errno != 1614) {
                    joinState = 2;
                    joinRoom(joinParams);
                } else {
                    dispatchManager.dispatch(chat);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Follow updates from user events: type 3 marks followed, type 4 unfollowed, type 28 refreshes
     * the user card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean msg) {
        switch (msg.type) {
            case 3:
                if (liveState != null) {
                    liveState.updateFollowed(true, msg);
                }
                break;
            case 4:
                if (liveState != null) {
                    liveState.updateFollowed(false, msg);
                }
                break;
            case 28: {
                if (liveState != null) {
                    liveState.notifyCardRefresh();
                }
                break;
            }
        }
    }


    /**
     * Stores the params and mirrors them into liveState.extras even when it then returns for an
     * empty roomId. A later call after setLiveState can therefore rely on them.
     */
    public void joinRoom(TreeMap<String, String> joinParams) {
        this.joinParams = joinParams;
        if (liveState != null) {
            liveState.extras = joinParams;
        }
        if (TextUtils.isEmpty(roomId)) return;
        // The receiver is created once with the roomId of the first join and reused afterwards. No
        // shown method sets it back to null.
        if (pushReceiver == null) {
            pushReceiver = new ChatRoomPushReceiver(roomId);
        }
        // The retry decision must be read before joinState is reset to 0 below.
        boolean retry = joinState == 2;
        joinState = 0;
        if (joinParams == null || joinParams.size() == 0) {
            pushReceiver.enterRoom(roomId);
        } else {
            pushReceiver.enterRoomWithParams(roomId, joinParams);

        }
        // Any pending retry is cancelled first, so at most one delayed retry is waiting at a time.
        handler.removeMessages(JOIN_RETRY_WHAT);
        // Trace of a failed join: type 10001 sets joinState 2, and this call raises retryCount to
        // 1 and posts a retry in 2000 ms. handleMessage sets 2 again, which raises the count to 2
        // and then to 3. The call after that posts nothing, so enter is sent four times in total.
        if (retry && retryCount < 3) {
            retryCount += 1;
            handler.sendEmptyMessageDelayed(JOIN_RETRY_WHAT, 2000L);
            joinState = 0;
        }
        LivingLog.e(tag, "relateId join = " + pushReceiver + " - " + roomId);
        ChatMessageLossManager.roomId = roomId;
    }

    /**
     * Does nothing before the first joinRoom has created a receiver. After a leave, joinState is
     * -1 and the retry budget is back to 3.
     */
    public void leaveRoom() {
        if (pushReceiver != null) {
            pushReceiver.leaveRoom();
            joinState = -1;
            retryCount = 0;
            publicJoinedRooms.remove(roomId);

            LivingLog.e(tag, "relateId quit = " + pushReceiver + " - " + roomId);
            ChatMessageLossManager.reset();
        }
    }


    /**
     * TextUtils.equals treats two nulls as equal, so with no roomId set, messages without a roomId
     * count as current.
     */
    private boolean isCurrentRoom(String askRoomId) {
        if (TextUtils.equals(askRoomId, roomId)) {
            return true;
        }
        return false;
    }

    /**
     * Sorts the shared audience list in place with ListComparator; callers in the switch run it
     * after adding entries or changing a rank.
     */
    private void sortAnchors() {
        Collections.sort(liveState.audiences, comparator);
    }

    /**
     * Returns -1, 0 or 1 by comparing dot-separated parts as numbers, with missing parts counted
     * as 0. For example "1.10" vs "1.9" gives 1, "2.0" vs "2" gives 0, and "3.1-beta" vs "3.1"
     * gives 0 because the suffix is cut off.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // The loop runs to the longer array's length, and versionPart pads the shorter one with
        // zeros.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long diff = versionPart(x, i) - versionPart(y, i);
            if (diff != 0) {
                return diff < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length) return 0;
        // Trims, then cuts from the first non-digit to the end. A part like "7b" becomes 7, and a
        // part starting with a letter becomes empty and counts as 0.
        String digits = parts[i].trim().replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Runs on the handler's thread after the 2000 ms delay. It forces joinState to 2 whatever the
     * current state, so joinRoom treats the call as a retry.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case JOIN_RETRY_WHAT:
                joinState = 2;
                joinRoom(joinParams);
                break;
        }
    }

    /**
     * Re-enters with the last stored params and then records the room and anchor in the chat
     * cache.
     */
    public void rejoinRoom() {
        joinRoom(joinParams);
        ChatJsonUtils.joinLiveCache(roomId, anchor);
    }

    /**
     * The cache entry is removed with the old roomId before roomId is emptied. After this,
     * joinRoom returns early until setLiveState supplies a new room.
     */
    public void resetRoom() {
        leaveRoom();
        ChatJsonUtils.removeLiveCache(roomId);
        if (liveState != null) {
            liveState.reset();
        }
        roomId = "";
        publicJoinedRooms.clear();
        repeatGiftIds.clear();
    }

    /**
     * Nulls the activity reference and releases the receiver, but keeps the receiver object, so a
     * later joinRoom would reuse it.
     */
    public void release() {
        activity = null;
        // Only the network listener and the receiver's retry thread are released here. The
        // EventBus registration needs unregisterEventBus.
        NetworkStateManager.getInstance().unregister2(this);
        if (pushReceiver != null) {
            pushReceiver.release();
        }
    }

    public void setJoinParams(TreeMap<String, String> joinParams) {
        this.joinParams = joinParams;
    }


    /**
     * Copies the event's verType into liveState.count; null events and a missing live state are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VerEventBusBean event) {
        if (event == null) {
            return;
        }
        if (liveState != null) {
            liveState.count = event.verType;
        }
    }

    /**
     * Handles push messages on the main thread. Simulated pushes of type 32 go to liveState, and
     * link-mic types only update sync versions. PK info goes to the listener, task progress is
     * stored for the user, link-room pushes reach a LiveStateBean, and active dialogs go to
     * liveState after checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage event) {
        if (event instanceof PushSimuBean) {
            final PushSimuBean bean = (PushSimuBean) event;
            if (bean.mType == 32) {
                liveState.notifyPushSimu(bean);
            }
        } else if (event.mType == 53
                || event.mType == 54
                || event.mType == 56
                || event.mType == 62
                || event.mType == 74
                || event.mType == 76
                || event.mType == 106) {
            if (liveState instanceof LiveStateBean) {
                LiveStateBean liveStateBean = (LiveStateBean) liveState;
                if (event instanceof PushLianmaiBean) {
                    final PushLianmaiBean bean = (PushLianmaiBean) event;
                    // The version is stored only for a LiveStateBean state and a push for this
                    // room with a sync key and a non-zero version.
                    if (bean != null && !TextUtils.isEmpty(bean.sync) && bean.version != 0 && TextUtils.equals(roomId, bean.liveid)) {
                        SyncPull.getInstance().updateVersions(roomId, new ConcurrentHashMap<String, Long>() {{
                            put(bean.sync, bean.version);
                        }});
                    }
                }
            }
        } else if (event.mType == 111) {
            if (event instanceof LinkPkGetPkInfoBean) {
                LinkPkGetPkInfoBean bean = (LinkPkGetPkInfoBean) event;
                if (listener != null) {
                    listener.onPkInfoUpdated(bean);
                }
            }
        } else if (event.mType == 93) {
            if (event instanceof PushTaskProgressBean) {
                PushTaskProgressBean progressBean = (PushTaskProgressBean) event;
                // Only task type 3 addressed to the logged-in user updates the stored finish,
                // limit and sun values.
                if (progressBean.type == 3 && TextUtils.equals(progressBean.receiverId, UserUtils.getUserId())) {
                    UserUtils.setSunTaskFinish(progressBean.finish);
                    UserUtils.setSunTaskLimit(progressBean.limit);
                    UserUtils.setSunTaskSun(progressBean.sun);
                }
            }
        } else if (event.mType == 165 || event.mType == 170
                || event.mType == 168 || event.mType == 163
                || event.mType == 164 || event.mType == 167
                || event.mType == 172 || event.mType == 175
                || event.mType == 166) {
            if (event instanceof PRoomLinkBean) {
                final PRoomLinkBean bean = (PRoomLinkBean) event;
                if (liveState instanceof LiveStateBean && TextUtils.equals(roomId, bean.liveid)) {//判断是否当前房间
                    // The check reads the version stored under "link_mic" while the update writes
                    // under bean.sync. The notify below runs even when the version check fails.
                    if (bean != null && !TextUtils.isEmpty(bean.sync) && bean.version != 0 && SyncPull.getInstance().getVersion("link_mic") <= bean.version)
                        SyncPull.getInstance().updateVersions(roomId, new ConcurrentHashMap<String, Long>() {{
                            put(bean.sync, bean.version);
                        }});
                    ((LiveStateBean) liveState).notifyPRoomLink(bean);
                    LogManager.getInstance().e("proom push " + bean.mType + ":" + bean.toString());
                }
            }
        } else if (event.mType == 178) {
            if (event instanceof PushActiveDialogBean) {
                PushActiveDialogBean bean = (PushActiveDialogBean) event;

                if (!UserUtils.isLogin()) {
                    return;
                }

                String appVersion = AppEnv.getVersionName();
                if (!TextUtils.isEmpty(bean.client_version)
                        && compareVersion(appVersion, bean.client_version) < 0) {//客户端版本小于后端下发的版本
                    return;
                }
                // An empty liveid or "0" lets the dialog through in any room; any other liveid
                // must equal the current roomId.
                if (!TextUtils.isEmpty(bean.liveid) && !"0".equals(bean.liveid)) {
                    if (!TextUtils.equals(bean.liveid, roomId)) {
                        return;
                    }
                }
                liveState.notifyPushActive(bean);
            }
        }
    }

    /**
     * Forwards an Integer event to liveState without checking for null, so it expects setLiveState
     * to have run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer activityReadCount) {
        liveState.notifyInteger(activityReadCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeInputMode changeInputMode) {
        int changeType = changeInputMode.mode;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LiveFollowRemindBean liveFollowRemindBean) {
        if (liveFollowRemindBean == null) {
            return;
        }
        // Only liveTs equal to 1 triggers a follow refresh, and only when the state is a
        // LiveStateBean.
        if (liveFollowRemindBean.liveTs != 1) {
            return;
        }
        if (liveState instanceof LiveStateBean) {
            liveState.notifyFollowRefresh();
        }
    }


    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setListener(ChatPushSupportListener listener) {
        this.listener = listener;
    }

    public interface ChatPushSupportListener {
        /**
         * duration is the penalty's uglyTime multiplied by 1000 by the caller; it is called only
         * when the user receives the gift.
         */
        void onGiftPenalty(GiftEffectModel effectModel, int duration);

        void onGiftPenaltyEnd();

        void onPkInfoUpdated(LinkPkGetPkInfoBean bean);

        void onPRoomLinkChanged(LiveMicLayoutBean layoutBean);

        /**
         * Returning true drops a type-170 link message before it reaches the dispatcher.
         */
        boolean shouldInterceptLink(LiveMicLayoutBean layoutBean);
    }

}
