package com.bralefen.imchat.chatadapter;

import android.content.Context;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.manager.DbManager;
import com.bralefen.utils.TimeUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import com.bralefen.imchat.chatadapter.holder.ChatBaseHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGIFHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGiftHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGiftVideoHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftImageHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftRedPacketsHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftTextHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRedPacketsTishiHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGIFHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGiftHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGiftVideoHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightImageHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightRedPacketsHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightTextHolder;
import com.bralefen.imchat.chatadapter.holder.ChatTishiHolder;
import com.bralefen.imchat.chatadapter.holder.GeneralTishii;
import com.bralefen.imchat.chatadapter.holder.LaHeiTiShiHolder;
import com.bralefen.imchat.chatadapter.holder.PengpengHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the row holder of the private chat list for a message view type (0..16, the adapter's
 * getViewTypeCount) and the adapter's display mode.
 */
public class ChatAdapterHelp {
    private Context context;
    private int chatType;

    public ChatAdapterHelp(Context context, int chatType) {
        this.context = context;
        this.chatType = chatType;
    }

    /**
     * Left rows are the other side's messages, right rows this user's; 2, 9, 12 and 13 are tip rows.
     * An unknown type shows as a tip row.
     */
    public ChatBaseHolder createHolder(int viewType, int displayMode) {
        switch (viewType) {
            case 0:
                return new ChatLeftTextHolder(context, displayMode, chatType);
            case 1:
                return new ChatRightTextHolder(context, displayMode, chatType);
            case 3:
                return new ChatLeftImageHolder(context, displayMode, chatType);
            case 4:
                return new ChatRightImageHolder(context, displayMode, chatType);
            case 5:
                return new ChatLeftGiftHolder(context, displayMode, chatType);
            case 6:
                return new ChatRightGiftHolder(context, displayMode, chatType);
            case 7:
                return new ChatLeftRedPacketsHolder(context, displayMode, chatType);
            case 8:
                return new ChatRightRedPacketsHolder(context, displayMode, chatType);
            case 9:
                return new ChatRedPacketsTishiHolder(context, displayMode, chatType);
            case 10:
                return new ChatLeftGIFHolder(context, displayMode, chatType);
            case 11:
                return new ChatRightGIFHolder(context, displayMode, chatType);
            case 12:
                return new GeneralTishii(context, displayMode, chatType);
            case 13:
                return new LaHeiTiShiHolder(context, displayMode, chatType);
            case 14:
                return new ChatLeftGiftVideoHolder(context, displayMode, chatType);
            case 15:
                return new ChatRightGiftVideoHolder(context, displayMode, chatType);
            case 16:
                return new PengpengHolder(context, displayMode, chatType);
            default:
                return new ChatTishiHolder(context, displayMode, chatType);
        }
    }

    /** Rows load 20 messages at a time. */
    private static final int PAGE_SIZE = 20;

    /**
     * The newest page of the chat with uid, oldest first; callBack gets the time of the last time
     * label shown.
     */
    public ArrayList<MessageChatEntry> loadMessages(String uid, MessageCallBack callBack) {
        ArrayList<MessageChatEntry> entries = buildEntries(findMessages(WhereBuilder.b("uid", "=", uid)));
        long lastTime = 0;
        for (MessageChatEntry entry : entries) {
            if (entry.showTime) {
                lastTime = entry.time;
            }
        }
        if (callBack != null) {
            callBack.onMessageTime(lastTime);
        }
        return entries;
    }

    /** The page before the message of lastId, oldest first. */
    public ArrayList<MessageChatEntry> loadMoreMessages(String uid, int lastId) {
        return buildEntries(findMessages(WhereBuilder.b("uid", "=", uid).and("id", "<", lastId)));
    }

    private List<MessageBean> findMessages(WhereBuilder where) {
        List<MessageBean> list = DbManager.getInstance().findBySelector(Selector.from(MessageBean.class)
                .where(where).orderBy("id", true).limit(PAGE_SIZE));
        List<MessageBean> messages = list == null ? new ArrayList<MessageBean>() : new ArrayList<MessageBean>(list);
        Collections.reverse(messages);
        return messages;
    }

    private ArrayList<MessageChatEntry> buildEntries(List<MessageBean> messages) {
        ArrayList<MessageChatEntry> entries = new ArrayList<MessageChatEntry>();
        long lastTime = 0;
        for (MessageBean message : messages) {
            MessageChatEntry entry = buildEntry(message, lastTime);
            if (entry != null) {
                if (entry.showTime) {
                    lastTime = entry.time;
                }
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * The row of a message. Its time label shows when it is more than 5 minutes from
     * lastMessageTime, the last label shown.
     */
    public MessageChatEntry buildEntry(MessageBean message, long lastMessageTime) {
        if (message == null) {
            return null;
        }
        MessageChatEntry entry = new MessageChatEntry();
        entry.msgId = message.getId();
        entry.messageId = message.getMessageid();
        // The tip rows show their words under traceId.
        entry.traceId = message.getContent();
        entry.uid = message.getUid();
        entry.msgType = message.getType();
        entry.outgoing = message.isOutgoing();
        entry.isSend = message.isOutgoing();
        entry.isRead = message.isRead();
        entry.status = message.getStatus();
        entry.sendStatus = message.getStatus();
        entry.text = message.getContent();
        entry.content = message.getContent();
        entry.extraJson = message.getTextjson();
        entry.localPath = message.getUrl1();
        // A picture's address: a local path, or the url of the uploaded file's JSON.
        entry.originalUrl = ImApi.getInstance().getOriginalUrl(message.getUrl1());
        // A picture's JSON; a gift row reads its experience under the same name.
        entry.thumbUrl = message.getType() == MessageBean.TYPE_IMAGE ? message.getUrl2() : "";
        // The row's users: the other side (avatar, profile, Pengpeng card) and this user.
        entry.peerUid = entry.otherUid = entry.chatId = entry.imageUrl = entry.jumpUid = message.getUid();
        entry.selfUid = message.getOwner();
        // A picture: url2 is its JSON (url, width, height), shown at that size; the holders take
        // the height from thumbWidth and the width from thumbHeight.
        entry.title = message.getUrl2();
        entry.imageParam = new MessageChatEntry.ImageParam();
        entry.imageParam.path = FrescoImageLoader.addFileScheme(entry.originalUrl);
        entry.imageParam.imageJson = message.getUrl2();
        JsonObject size = JSONUtils.fromJson(JsonObject.class, message.getUrl2());
        if (size != null && size.has("width") && size.has("height")) {
            entry.thumbWidth = size.get("height").getAsFloat();
            entry.thumbHeight = size.get("width").getAsFloat();
        }
        // A gift, red packet or video gift: the message's JSON.
        entry.gift = JSONUtils.fromJson(GiftModel.class, message.getTextjson());
        entry.redPacket = ImRedPacketHelper.parseRedPacket(message.getTextjson());
        entry.videoInfo = JSONUtils.fromJson(MessageChatEntry.VideoInfo.class, message.getTextjson());
        entry.videoGift = JSONUtils.fromJson(MessageChatEntry.VideoGift.class, message.getTextjson());
        entry.time = message.getDate();
        entry.date = message.getDate();
        entry.showTime = Math.abs(entry.time - lastMessageTime) > 300000L;
        entry.viewType = viewTypeOf(message);
        // The holders' names: the row kind they bind (two names), the send state and error code
        // of a sent row, its emoji text, and its time label.
        entry.unreadCount = entry.viewType;
        entry.type = entry.viewType;
        entry.sendState = message.getStatus();
        entry.mediaType = message.getErrorcode();
        entry.spannableContent = EmojiHelper.getInstance().buildInlineSpannable(message.getContent());
        entry.isSelected = entry.showTime;
        entry.tag = TimeUtils.formatDayRelativeClock(entry.time);
        entry.timeText = entry.tag;
        // The block tip (row 13) links its words before viewType to blocking the sender (100)
        // and the rest to reporting them (101).
        entry.position = entry.viewType;
        entry.lineCount = entry.content.length();
        return entry;
    }

    /** The createHolder view type of a message: left rows incoming, right rows outgoing. */
    private int viewTypeOf(MessageBean message) {
        boolean out = message.isOutgoing();
        if (message.getStatus() == MessageBean.STATUS_RECALL) {
            return 2;
        }
        switch (message.getType()) {
            case MessageBean.TYPE_TEXT:
                return out ? 1 : 0;
            case MessageBean.TYPE_IMAGE:
                return out ? 4 : 3;
            case MessageBean.TYPE_REDBAG:
                return out ? 8 : 7;
            case MessageBean.TYPE_GIFT:
                return out ? 6 : 5;
            case 8:
                return out ? 11 : 10;
            case MessageBean.TYPE_VIDEOGIFT:
                return out ? 15 : 14;
            case MessageBean.TYPE_PENPENG_PEIDUI:
                return 16;
            case MessageBean.TYPE_TIP:
            case MessageBean.TYPE_TIP_ERROR:
            case MessageBean.TYPE_TIP_LIMIT:
                return 12;
            case MessageBean.TYPE_FANGSAORAO:
                return 13;
            case MessageBean.TYPE_OPEN_REDBAG:
            case MessageBean.TYPE_BACK_REDBAG:
            case MessageBean.TYPE_FINISH_REDBAG:
                return 9;
            default:
                return 2;
        }
    }
}
