/*
 * Creates BaseChat objects from push events and from raw chat JSON. createFromEvent routes by
 * event action. Actions 100 and 103 carry chat JSON that goes through fromJson, and some message
 * types are then thinned by ChatMessageLossManager. Actions 1 and 10001 become ChatStatus markers,
 * and every chat that comes out is stamped with the event's metadata. fromJson picks a concrete
 * subclass from the JSON "type", copies the common fields and lets the subclass's parseExtends
 * reject the message. One static interceptor, set through setIntercept, sees the chats that had an
 * extends object and passed parsing.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.chip.ChatChipGift;
import com.bralefen.lashou.bean.LashouActivityBean;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.push.bean.ChatEventMessage;
import com.bralefen.utils.NumberUtils;

import org.json.JSONObject;

public class ChatFactory<T> {
    private static final boolean enabled = true;
    /**
     * Process-wide hook shared by all callers. null means no interception, and setIntercept
     * replaces any earlier value.
     */
    private static ChatIntercept intercept;

    /**
     * Returns null for action 202, for unknown actions, for an empty or unparseable payload and
     * for a message the loss manager drops. Any other result gets errno, errmsg, roomId, member
     * count and record id from the event, plus the local creation time.
     */
    public static BaseChat createFromEvent(ChatEventMessage chatEvent) {
        BaseChat ret = null;
        switch (chatEvent.action) {
            case 202:
                return null;
            case 100:
            case 103:
                // Without content there is nothing to hand to fromJson.
                if (chatEvent.content == null) return null;
                ret = fromJson(chatEvent.content.toString());
                if (ret == null) return null;

                // Type-specific thinning. Each drop returns before its tick call, so onLowTick,
                // onSampleTick and onThirdTick only count messages that were kept.
                switch (ret.type) {
                    case 9:
                        if (ret instanceof ChatMsg) {
                            ChatMsg msg = (ChatMsg) ret;
                            // Only plain chat with giftLevel 0 can be dropped by author level;
                            // messages with a gift level always pass this check.
                            if (msg.giftLevel == 0
                                    && ChatMessageLossManager.shouldDropByLevel(msg.mAuthorBean.level)) {
                                return null;
                            }
                        }
                        ChatMessageLossManager.onLowTick(chatEvent.createTime);
                        break;
                    case 10:
                    case 16: {
                        if (ret instanceof ChatJoinQuit) {
                            ChatJoinQuit joinQuit = (ChatJoinQuit) ret;
                            // Join or quit notices from users with a TuHao medal of at least 1, or
                            // from official accounts, are never dropped; the rest depend on level
                            // and uid.
                            if (joinQuit.mAuthorBean.getTuHaoMedal() < 1
                                    && !joinQuit.mAuthorBean.isOfficial()
                                    && ChatMessageLossManager.shouldDropForUser(joinQuit.mAuthorBean.level, joinQuit.mAuthorBean.getUid())) {
                                return null;
                            }
                        }
                        ChatMessageLossManager.onSampleTick(chatEvent.createTime);
                        break;
                    }
                    // Type 193 also parses to ChatJoinQuit, but it skips the drop check and only
                    // records a sample tick.
                    case 193:
                        ChatMessageLossManager.onSampleTick(chatEvent.createTime);
                        break;
                    case 8:
                        if (ret instanceof ChatParise) {
                            ChatParise parise = (ChatParise) ret;
                            // ChatParise keeps its author in mAuchorBean, not mAuthorBean. The
                            // drop is decided by shouldDropByRate for that author's level.
                            if (ChatMessageLossManager.shouldDropByRate(parise.mAuchorBean.level)) {
                                return null;
                            }
                        }
                        ChatMessageLossManager.onThirdTick(chatEvent.createTime);
                        break;
                    default:
                        break;
                }
                break;
            // Action 1 gives a status chat whose action is ChatSdkStatus.codeOne and whose type
            // equals the event action, which is 1.
            case 1:
                ret = new ChatStatus();
                ret.action = ChatSdkStatus.codeOne;
                ret.type = chatEvent.action;
                break;
            // Action 10001 gives a ChatStatus of type 10001. The roomId set here is written again
            // with the same value below.
            case 10001:
                ret = new ChatStatus();
                ret.type = chatEvent.action;
                ret.roomId = chatEvent.roomId;
                break;
            default:
                // other event types, including 2 and 3, produce no chat
                return null;
        }
        if (ret == null) return null;
        ret.errno = chatEvent.errno;
        ret.errmsg = chatEvent.errmsg;
        ret.roomId = chatEvent.roomId;
        ret.memberCount = chatEvent.totalNum;
        ret._id = chatEvent.recordId;
        // prasetime is the local wall-clock time when this chat was built. It is separate from the
        // payload's own time field.
        ret.prasetime = System.currentTimeMillis();
        return ret;
    }

    /**
     * Returns null for an unknown type, malformed JSON, any exception while building the chat, or
     * a false result from parseExtends. A null or empty string falls through to the final return,
     * which is also null.
     */
    public static BaseChat fromJson(String jsonStr) {
        BaseChat chat = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // Missing fields get defaults: type 0, which hits the default branch and yields
                // null, and an empty string for time, roomid and text.
                int type = json.optInt("type");
                String time = json.optString("time");
                String roomid = json.optString("roomid");
                String msg = json.optString("text");
                // extends is null when absent or not an object. In that case parseExtends is
                // skipped and the chat is kept with the top-level fields only.
                JSONObject extend = json.optJSONObject("extends");

                // Several types share one class (10, 16 and 193 all become ChatJoinQuit), so a
                // subclass that cares must branch on the type passed to parseExtends. Types 174,
                // 123 and 131 receive the text in their constructor, before the common fields are
                // set.
                switch (type) {
                    case 9:
                        chat = new ChatMsg();
                        break;
                    case 209:
                        chat = new ChatPRoomInComeBean();
                        break;
                    case 3:
                    case 33:
                    case 34:
                    case 51:
                    case 162:
                        chat = new ChatStatus();
                        break;
                    case 66:
                        chat = new ChatSimiPay();
                        break;
                    case 160:
                    case 168:
                    case 170:
                    case 171:
                    case 172:
                    case 176:
                        chat = new ChatPRoomBean();
                        break;
                    case 161:
                        chat = new ChatPRoomBroadcastBean();
                        break;
                    case 221:
                        chat = new ChatRefreshUserInfo();
                        break;
                    case 87:
                    case 88:
                    case 89:
                    case 90:
                    case 91:
                        chat = new ChatRedPacket();
                        break;
                    case 73:
                    case 80:
                    case 92:
                        chat = new ChatTips();
                        break;
                    case 55:
                    case 57:
                    case 58:
                    case 62:
                    case 98:
                    case 103:
                        chat = new ChatLink();
                        break;
                    case 36:
                    case 95:
                        chat = new ChatLevel();
                        break;
                    case 199:
                        chat = new ChatShareTips();
                        break;
                    case 200:
                        chat = new ChatShareJoin();
                        break;
                    case 29:
                        chat = new ChatEarnings();
                        break;
                    case 14:
                        chat = new ChatJoinSelf();
                        break;
                    case 31:
                        chat = new ChatGongmu();
                        break;
                    case 10:
                    case 16:
                    case 193:
                        chat = new ChatJoinQuit();
                        break;
                    case 43:
                        chat = new ChatSilence();
                        break;
                    case 37:
                        chat = new ChatKickOut();
                        break;
                    case 18:
                        chat = new ChatForgid();
                        break;
                    case 30:
                    case 110:
                        chat = new ChatGift();
                        break;
                    case 107:
                    case 111:
                        chat = new ChatPk();
                        break;
                    case 8:
                        chat = new ChatParise();
                        break;
                    case 17:
                        chat = new ChatFocus();
                        break;
                    case 81:
                        chat = new ChatGiftDelay();
                        break;
                    case 84:
                        chat = new ChatShareVideo();
                        break;
                    case 104:
                    case 105:
                        chat = new ChatWebAppChange();
                        break;
                    case 94:
                        chat = new ChatMusicSwitch();
                        break;
                    case 174:
                        chat = new ChatH5PKUpdate(msg);
                        break;
                    case 41:
                        chat = new ChatSystemForbid();
                        break;
                    case 119:
                        chat = new ChatLiveAnnouncement();
                        break;
                    case 68:
                        chat = new ChatGiftWorld();
                        break;
                    case 145:
                    case 146:
                        chat = new ChatWorldRedPacket();
                        break;
                    case 127:
                        chat = new LashouActivityBean();
                        break;
                    case 123:
                    case 131:
                        chat = new ChatActiveNotice(msg);
                        break;
                    case 149:
                        chat = new ChatProomShift();
                        break;
                    case 154:
                        chat = new ChatStream();
                        break;
                    case 159:
                        chat = new ChatFansGroupMemberLevel();
                        break;
                    case 144:
                        chat = new ChatChipGift();
                        break;
                    case 134:
                        chat = new ChatExceedRank();
                        break;
                    case 181:
                        chat = new ChatActiveDialog();
                        break;
                    case 182:
                        chat = new ChatBattleMessage();
                        break;
                    case 195:
                        chat = new ChatAccessDay();
                        break;
                    case 217:
                        chat = new ChatLottery();
                        break;
                    case 220:
                        chat = new ChatFansGroupTaskProgress();
                        break;
                    default:
                        return null;
                }
                if (chat == null) return null;
                // time is parsed with a fallback of 0L.
                long ts = NumberUtils.parseLongOr(time, 0L);
                // The common fields are set before parseExtends, so subclasses can read type and
                // time there; ChatPk copies time into its PK info.
                chat.type = type;
                chat.time = ts;
                chat.roomId = roomid;
                chat.text = msg;
                // sync and version come from extends before subclass parsing, and version falls
                // back to 0 when absent.
                if (extend != null) {
                    chat.sync = extend.optString("sync");
                    chat.version = extend.optLong("version", 0L);
                }
                if (extend != null) {
                    boolean parsed = chat.parseExtends(type, extend);
                    // A false result rejects the whole message, for example a ChatBattleMessage
                    // without a board.
                    if (!parsed) return null;
                }
                // Only chats that had extends and passed parsing reach the interceptor.
                if (extend != null && intercept != null) {
                    intercept.intercept(chat);
                }
                return chat;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return chat;
    }

    public static void setIntercept(ChatIntercept intercept) {
        ChatFactory.intercept = intercept;
    }
}
