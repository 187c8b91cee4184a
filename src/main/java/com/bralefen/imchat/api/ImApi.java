package com.bralefen.imchat.api;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.contacts.helper.ContactUtil;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.dealing.ImDealing;
import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.model.OfficalMessageEntry;
import com.bralefen.imchat.pickimage.ImageHelper;
import com.bralefen.main.message.chatlist.MessageContactBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushDatePlayBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.TimeUtils;
import com.engine.utils.JSONUtils;
import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImApi {
    private static ImApi instance;
    public byte[] lock = new byte[0];

    private ImApi() {
    }

    /**
     * Every call takes the class lock, even after the instance exists.
     */
    public static ImApi getInstance() {
        synchronized (ImApi.class) {
            if (instance == null) {
                instance = new ImApi();
            }
        }
        return instance;
    }

    /**
     * Stamps the date with server-corrected milliseconds and derives traceid from it. Two messages
     * filled in the same millisecond therefore get the same traceid. An existing seqid is kept.
     */
    public MessageBean fillMessageFields(MessageBean m) {
        long servertime = getInstance().getServerTime();
        String traceid = MD5Util.md5String("bralefen" + String.valueOf(servertime));
        m.setDate(servertime);
        if (TextUtils.isEmpty(m.getSeqid())) {
            m.setSeqid(UserUtils.getUid() + "|" + servertime);
        }
        m.setTraceid(traceid);
        return m;
    }

    public void sendText(String uid, String text, boolean isMystery) {
        sendMessage(uid, text, MessageBean.TYPE_TEXT, "", "", isMystery);
    }

    protected void sendMessage(String uid, String text, int type, String url1, String url2, boolean isMystery) {
        MessageBean m = new MessageBean();
        m.setRead(true);
        m.setUid(uid);
        // Red packet and gift text is JSON kept in textjson, with a fixed placeholder as
        // content.
        if (type == MessageBean.TYPE_REDBAG) {
            m.setTextjson(text);
            m.setContent(ImConst.REDBAG_CONTENT);
        } else if (type == MessageBean.TYPE_GIFT) {
            m.setTextjson(text);
            m.setContent(ImConst.GIFT_CONTENT);
        } else {
            m.setContent(text);
        }
        m.setOutgoing(true);
        m.setType(type);
        m.setUrl1(url1);
        m.setUrl2(url2);
        m.setStatus(MessageBean.STATUS_SENDING);
        m.setOwner(UserUtils.getUid());
        m.isMystery = isMystery;
        fillMessageFields(m);
        // Stored first, so the chat row has an id to resend, delete or revoke by.
        DbManager.getInstance().saveBindingId(m);
        ImDealing.getInstance().sendMessage(m);
    }

    /**
     * Builds the same message as sendMessage but sends nothing. It leaves date, seqid, traceid and
     * isMystery unset.
     */
    public MessageBean buildMessage(String fromUid, String toUid, String text, int type, String url1, String url2) {
        MessageBean m = new MessageBean();
        m.setRead(true);
        m.setUid(toUid);
        if (type == MessageBean.TYPE_REDBAG) {
            m.setTextjson(text);
            m.setContent(ImConst.REDBAG_CONTENT);
        } else if (type == MessageBean.TYPE_GIFT) {
            m.setTextjson(text);
            m.setContent(ImConst.GIFT_CONTENT);
        } else {
            m.setContent(text);
        }
        m.setOutgoing(true);
        m.setType(type);
        m.setUrl1(url1);
        m.setUrl2(url2);
        m.setStatus(MessageBean.STATUS_SENDING);
        m.setOwner(UserUtils.getUid());
        return m;
    }

    // Stores server time in ms together with the local elapsed time at that moment
    public void saveServerTime(long servertime) {
        // Takes seconds and ignores zero or negative values. For example, 1000 at elapsed 52000
        // stores "1000000;52000".
        if (servertime > 0) {
            PreferenceManagerIM.setStringValue("server_elapsed_time", (1000 * servertime) + ";" + SystemClock.elapsedRealtime());
        }
    }

    /**
     * Adds the time elapsed since the save to the saved server time. With "1000000;52000" saved
     * and elapsed now 60000, it returns 1008000. Falls back to the device clock if nothing is
     * saved, parsing fails, or the result is not positive.
     */
    public long getServerTime() {
        long currentTime = 0;
        try {
            String[] time = PreferenceManagerIM.getStringValue("server_elapsed_time").split(";");
            if (time.length == 2) {
                long differ = SystemClock.elapsedRealtime() - Long.valueOf(time[1]).longValue();
                currentTime = Long.valueOf(time[0]).longValue() + differ;
            }
        } catch (Exception e) {
        }
        if (currentTime <= 0) {
            return System.currentTimeMillis();
        }
        return currentTime;
    }

    /**
     * Marks the stored contact of uid as followed (isFriend 1) or not (0) after a follow request.
     */
    public void setFollowState(String uid, boolean followed) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ContactBean contact = new ContactBean();
        contact.setIsFriend(followed ? 1 : 0);
        DbManager.getInstance().updateByWhere(contact, WhereBuilder.b("userid", "=", uid), "isFriend");
    }
    public void sendTextMessage(String uid, String text) {
        sendText(uid, text, false);
    }

    /** The stored contact of uid, or null. */
    public ContactBean getContact(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        List<ContactBean> list = DbManager.getInstance().findByWhere(ContactBean.class, WhereBuilder.b("userid", "=", uid));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Stores the anchor as a contact, or refreshes its name, avatar and level. */
    public void saveContact(AuchorBean anchor) {
        if (anchor == null || TextUtils.isEmpty(anchor.getUid())) {
            return;
        }
        ContactBean contact = getContact(anchor.getUid());
        if (contact == null) {
            contact = new ContactBean();
            contact.setUserid(anchor.getUid());
        }
        contact.setNickname(anchor.nickname);
        // the contact list groups and sorts its rows by these
        contact.setFirstchar(ContactUtil.getIndexLetter(anchor.nickname));
        contact.setPinyin(ContactUtil.getSortKeyOrDefault(anchor.nickname));
        contact.setAvatar(anchor.avatar);
        contact.setLevel(anchor.level);
        DbManager.getInstance().saveOrUpdate(contact);
    }

    public List<ContactBean> getContactList() {
        List<ContactBean> list = DbManager.getInstance().findAll(ContactBean.class);
        return list == null ? new ArrayList<ContactBean>() : list;
    }

    /** Contacts the user does not follow (isFriend 0): the strangers' chats. */
    public List<ContactBean> getUnfollowedContacts() {
        List<ContactBean> list = DbManager.getInstance().findByWhere(ContactBean.class, WhereBuilder.b("isFriend", "=", 0));
        return list == null ? new ArrayList<ContactBean>() : list;
    }

    private volatile List<MessageContactBean> sessionCache;

    /**
     * The rows of a message list, newest first. Every stored chat contact is a TYPE_CHAT row; with
     * foldStrangers the contacts not followed make one TYPE_UNFOCUS_MSG row instead, showing the
     * latest of them with their unread total. withNotices adds the office row (the latest official
     * push) and the secretary row. The list is kept for getCachedSessionList. isDynamic, from and
     * loadMore tell the asking page and its paging; they leave the rows as they are.
     */
    public List<MessageContactBean> getMessageContactList(boolean withNotices, boolean foldStrangers, boolean isDynamic,
                                                          String from, boolean loadMore) {
        List<MessageContactBean> rows = new ArrayList<MessageContactBean>();
        Set<String> strangerIds = new HashSet<String>();
        if (foldStrangers) {
            for (ContactBean contact : getUnfollowedContacts()) {
                strangerIds.add(contact.getUserid());
            }
        }
        MessageContactBean strangers = null;
        for (ContactBean contact : getContactList()) {
            long time = toMillis(contact.getDatetime());
            if (strangerIds.contains(contact.getUserid())) {
                if (strangers == null) {
                    strangers = new MessageContactBean();
                    strangers.type = MessageContactBean.TYPE_UNFOCUS_MSG;
                    rows.add(strangers);
                }
                strangers.unReadNum += contact.getUnreadCount();
                if (strangers.contactBean == null || time > strangers.time) {
                    strangers.contactBean = contact;
                    strangers.time = time;
                }
            } else {
                MessageContactBean row = new MessageContactBean();
                row.type = MessageContactBean.TYPE_CHAT;
                row.contactBean = contact;
                row.time = time;
                row.unReadNum = contact.getUnreadCount();
                rows.add(row);
            }
        }
        if (withNotices) {
            List<PushOfficialBean> official = PushDataManager.getInstance().getLatest(PushOfficialBean.class);
            if (official != null && !official.isEmpty()) {
                MessageContactBean row = new MessageContactBean();
                row.type = MessageContactBean.TYPE_OFFICE;
                row.pushBean = official.get(0);
                row.time = toMillis(row.pushBean.mTime);
                row.unReadNum = (int) PushDataManager.getInstance().countOfficial();
                rows.add(row);
            }
            MessageContactBean secretary = new MessageContactBean();
            secretary.type = MessageContactBean.TYPE_SECRETARY;
            secretary.unReadNum = (int) PushDataManager.getInstance().countSecretaryUnread();
            rows.add(secretary);
        }
        Collections.sort(rows, new Comparator<MessageContactBean>() {
            @Override
            public int compare(MessageContactBean a, MessageContactBean b) {
                return Long.compare(b.time, a.time);
            }
        });
        sessionCache = rows;
        return rows;
    }

    public List<MessageContactBean> findSessionList(boolean withNotices, boolean foldStrangers, boolean isDynamic,
                                                    String from, boolean loadMore) {
        return getMessageContactList(withNotices, foldStrangers, isDynamic, from, loadMore);
    }

    /** The rows of the last list built, or null before the first one (and after a reset). */
    public List<MessageContactBean> getCachedSessionList() {
        return sessionCache;
    }

    public void resetSessionCache() {
        sessionCache = null;
    }

    /** Times stored in seconds are turned into milliseconds, so rows of both kinds sort together. */
    private static long toMillis(long time) {
        return time < 9999999999L ? time * 1000L : time;
    }

    /** Contacts whose nickname, pinyin or user id contains text. */
    public List<ContactBean> searchContacts(String text) {
        String like = "%" + text + "%";
        return DbManager.getInstance().findByWhere(ContactBean.class, WhereBuilder.b("nickname", "like", like)
                .or("pinyin", "like", like).or("userid", "like", like));
    }

    public boolean isBlocked(String uid) {
        return DbManager.getInstance().isExist(ContactBean.class, WhereBuilder.b("userid", "=", uid).and("blocked", "=", 1));
    }

    public boolean isContactsRequested() {
        return PreferenceManagerIM.getBooleanValue("contacts_requested_" + UserUtils.getUid(), false);
    }

    public void setContactsRequested(boolean requested) {
        PreferenceManagerIM.setBooleanValue("contacts_requested_" + UserUtils.getUid(), requested);
    }

    /** A draft lives in the contact as its snippet, with latest status 4. */
    public void saveDraft(String uid, String draft) {
        ContactBean contact = getContact(uid);
        if (contact == null) {
            contact = new ContactBean();
            contact.setUserid(uid);
            contact.setFirstchar(ContactUtil.getIndexLetter(null));
        }
        contact.setSnippet(draft);
        contact.setLatestStatus(4);
        contact.setDatetime(getServerTime());
        DbManager.getInstance().saveOrUpdate(contact);
    }

    /** Drops the draft; the contact then shows no snippet until the next message. */
    public void clearDraft(String uid, int lastMessageId) {
        ContactBean contact = getContact(uid);
        if (contact == null || contact.getLatestStatus() != 4) {
            return;
        }
        contact.setSnippet("");
        contact.setLatestStatus(0);
        DbManager.getInstance().updateColumns(contact, "snippet", "latestStatus");
    }

    public MessageBean getDraft(String uid) {
        ContactBean contact = getContact(uid);
        if (contact == null || contact.getLatestStatus() != 4) {
            return null;
        }
        MessageBean m = new MessageBean();
        m.setUid(uid);
        m.setContent(contact.getSnippet());
        m.setStatus(4);
        return m;
    }

    /** The customer service conversation. */
    private static final String SERVICE_UID = "26398756";

    /** Unread messages summed over all contacts. */
    public int getUnreadCount() {
        int count = 0;
        for (ContactBean contact : getContactList()) {
            count += contact.getUnreadCount();
        }
        return count;
    }

    public int getUnreadCountOf(String uid) {
        ContactBean contact = getContact(uid);
        return contact == null ? 0 : contact.getUnreadCount();
    }

    /** Contacts that have a chat. */
    public int getChatCount() {
        return getContactList().size();
    }

    /** Marks every message of uid read and zeroes its contact's unread count. */
    public void setMsgRead(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        MessageBean m = new MessageBean();
        m.setRead(true);
        DbManager.getInstance().updateByWhere(m, WhereBuilder.b("uid", "=", uid).and("read", "=", false), "read");
        ContactBean contact = getContact(uid);
        if (contact != null && contact.getUnreadCount() != 0) {
            contact.setUnreadCount(0);
            DbManager.getInstance().updateColumns(contact, "unreadCount");
        }
    }

    public void clearAllUnread() {
        MessageBean m = new MessageBean();
        m.setRead(true);
        DbManager.getInstance().updateByWhere(m, WhereBuilder.b("read", "=", false), "read");
        ContactBean contact = new ContactBean();
        contact.setUnreadCount(0);
        DbManager.getInstance().updateByWhere(contact, WhereBuilder.b("unreadCount", ">", 0), "unreadCount");
    }

    public void markAllRead() {
        clearAllUnread();
    }

    /** Drops the contact of uid with all its messages. */
    public void deleteChat(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        DbManager.getInstance().deleteByWhere(MessageBean.class, WhereBuilder.b("uid", "=", uid));
        DbManager.getInstance().deleteByWhere(ContactBean.class, WhereBuilder.b("userid", "=", uid));
    }

    /** Official push messages of the current user. */
    public void clearOfficeMessages() {
        DbManager.getInstance().deleteByWhere(PushOfficialBean.class, WhereBuilder.b("selfId", "=", UserUtils.getUserId()));
    }

    public void clearServiceMessages() {
        deleteChat(SERVICE_UID);
    }

    /** The push groups that the secretary row gathers, of the current user. */
    public void clearSecretaryMessages() {
        Class<?>[] groups = {PushCommentBean.class, PushNotificationBean.class, PushFollowerBean.class,
                PushAreaControllerBean.class, PushPrivilegeBean.class, PushDatePlayBean.class};
        for (Class<?> group : groups) {
            DbManager.getInstance().deleteByWhere(group, WhereBuilder.b("selfId", "=", UserUtils.getUserId()));
        }
    }

    /** The stored message of id, or null. */
    public MessageBean getMessage(int id) {
        List<MessageBean> list = DbManager.getInstance().findByWhere(MessageBean.class, WhereBuilder.b("id", "=", id));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Sends the stored message of id again, as a new send of the same row. */
    private void resendMessage(int id) {
        MessageBean m = getMessage(id);
        if (m == null) {
            return;
        }
        m.setStatus(MessageBean.STATUS_SENDING);
        fillMessageFields(m);
        DbManager.getInstance().updateColumns(m, "status", "date", "traceid");
        ImDealing.getInstance().sendMessage(m);
    }

    public void resendText(int id) {
        resendMessage(id);
    }

    public void resendGif(int id) {
        resendMessage(id);
    }

    /** An image is sent again from its source file (url1), with a new thumbnail. */
    public void resendImage(int id) {
        MessageBean m = getMessage(id);
        if (m == null || TextUtils.isEmpty(m.getUrl1())) {
            return;
        }
        m.setStatus(MessageBean.STATUS_SENDING);
        DbManager.getInstance().updateColumns(m, "status");
        ImageHelper.ImageParam param = ImageHelper.getInstance().createThumbnail(m.getUrl1());
        ImageMsgDealing.getInstance().enqueue(new ImageMsgDealing.SendImageTask(m, m.getUrl1(), param.width, param.height));
    }

    public boolean deleteMessage(int id) {
        if (getMessage(id) == null) {
            return false;
        }
        DbManager.getInstance().deleteByWhere(MessageBean.class, WhereBuilder.b("id", "=", id));
        return true;
    }

    /**
     * Deletes the newest message of a chat; its contact then shows the message before it
     * (previousId), or nothing when previousId is -1.
     */
    public boolean deleteLastMessage(int id, int previousId) {
        MessageBean m = getMessage(id);
        if (m == null || !deleteMessage(id)) {
            return false;
        }
        ContactBean contact = getContact(m.getUid());
        if (contact != null) {
            MessageBean previous = previousId == -1 ? null : getMessage(previousId);
            contact.setSnippet(previous == null ? "" : previous.getContent());
            DbManager.getInstance().updateColumns(contact, "snippet");
        }
        return true;
    }

    public void revokeMessage(int id) {
        MessageBean m = getMessage(id);
        if (m != null) {
            ImDealing.getInstance().recallMessage(m);
        }
    }

    /** A tip row (type 101) in the chat with uid, stored as a read incoming message. */
    public MessageBean insertTipMessage(String uid, String text) {
        MessageBean m = new MessageBean();
        m.setUid(uid);
        m.setContent(text);
        m.setType(MessageBean.TYPE_FANGSAORAO);
        m.setRead(true);
        m.setOutgoing(false);
        m.setStatus(MessageBean.STATUS_SUCCESS);
        m.setOwner(UserUtils.getUid());
        m.setDate(getServerTime());
        DbManager.getInstance().saveBindingId(m);
        return m;
    }

    /** The thumbnail url of an image's url JSON ({"url":...}); a plain path is returned as it is. */
    public String getThumbUrl(String urlJson) {
        return urlOf(urlJson, "url");
    }

    /** The full-size url of an image's url JSON (original_url, else url). */
    public String getOriginalUrl(String urlJson) {
        String url = urlOf(urlJson, "original_url");
        return TextUtils.isEmpty(url) || url.equals(urlJson) ? urlOf(urlJson, "url") : url;
    }

    private String urlOf(String urlJson, String key) {
        if (TextUtils.isEmpty(urlJson) || !urlJson.trim().startsWith("{")) {
            return urlJson;
        }
        try {
            return new JSONObject(urlJson).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * A page of 20 official messages of the current user at or before lastTime, skipping the
     * offset newest ones, oldest first. innertype 1 is a video card titled from title, any other
     * a text card titled from mTitle.
     */
    public ArrayList<OfficalMessageEntry> getOfficialMessages(int offset, long lastTime) {
        List<PushOfficialBean> beans = DbManager.getInstance().findBySelector(Selector.from(PushOfficialBean.class)
                .where(WhereBuilder.b("selfId", "=", UserUtils.getUserId()).and("mTime", "<=", lastTime))
                .orderBy("mTime", true).limit(20).offset(offset));
        ArrayList<OfficalMessageEntry> entries = new ArrayList<OfficalMessageEntry>();
        if (beans == null) {
            return entries;
        }
        for (PushOfficialBean bean : beans) {
            OfficalMessageEntry entry = new OfficalMessageEntry();
            entry.contents = bean.contents;
            entry.scheme = bean.scheme;
            entry.mText = bean.mText;
            entry.cover = bean.cover;
            entry.innertype = bean.innertype;
            entry.viewType = bean.innertype == 1 ? 1 : 0;
            entry.title = bean.innertype == 1 ? bean.title : bean.mTitle;
            entry.status = bean.status;
            entry.showTime = TimeUtils.formatDayRelativeClock(bean.mTime);
            entries.add(0, entry);
        }
        return entries;
    }

    /**
     * After a gift sent on a video: a stored outgoing video-gift row (type 9) in the chat with uid,
     * url1 the video's relateid, url2 its json (read as getTextjson): the gift with the video's
     * relateId and cover image; nothing is sent.
     */
    public MessageBean insertGiftFeed(String uid, GiftModel gift, BaseFocusFeed feed, String msg) {
        JsonObject json = JSONUtils.fromJson(JsonObject.class, JSONUtils.toJson(gift));
        json.addProperty("relateId", feed.relateid);
        json.addProperty("image", feed.image);
        MessageBean m = buildMessage(UserUtils.getUid(), uid, msg, MessageBean.TYPE_VIDEOGIFT, feed.relateid, json.toString());
        m.setStatus(MessageBean.STATUS_SUCCESS);
        m.setDate(getServerTime());
        DbManager.getInstance().saveBindingId(m);
        return m;
    }
}
