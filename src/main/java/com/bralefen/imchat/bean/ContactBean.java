package com.bralefen.imchat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 私信联系人：表 ContactBean 的一行，也随 Parcel 在页面间传递
 */
public class ContactBean implements Parcelable {
    public static final Creator<ContactBean> CREATOR = new Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel in) {
            return new ContactBean(in);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };
    /**
     * 官方账号的 verifiedType
     */
    public static final int VERIFIED_OFFICIAL = 1;

    private int id;
    private String userid;
    private String nickname;
    private String avatar;
    private int level;
    private int isFriend;
    private int blocked;
    private int replied;
    private String pinyin;
    private String firstchar;
    private long datetime;
    private String snippet;
    private int unreadCount;
    private int msgCount;
    private String other;
    private int latestStatus;
    private long msgid;
    private int verifiedType;

    public ContactBean() {
    }

    protected ContactBean(Parcel in) {
        id = in.readInt();
        userid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        level = in.readInt();
        isFriend = in.readInt();
        blocked = in.readInt();
        replied = in.readInt();
        pinyin = in.readString();
        firstchar = in.readString();
        datetime = in.readLong();
        snippet = in.readString();
        unreadCount = in.readInt();
        msgCount = in.readInt();
        other = in.readString();
        latestStatus = in.readInt();
        msgid = in.readLong();
        verifiedType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(userid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeInt(level);
        dest.writeInt(isFriend);
        dest.writeInt(blocked);
        dest.writeInt(replied);
        dest.writeString(pinyin);
        dest.writeString(firstchar);
        dest.writeLong(datetime);
        dest.writeString(snippet);
        dest.writeInt(unreadCount);
        dest.writeInt(msgCount);
        dest.writeString(other);
        dest.writeInt(latestStatus);
        dest.writeLong(msgid);
        dest.writeInt(verifiedType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * 与 AuchorBean 一致：去掉换行的昵称
     */
    public String getVerifiedName() {
        return nickname == null ? "" : nickname.replace("\n", "");
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFirstchar() {
        return firstchar;
    }

    public void setFirstchar(String firstchar) {
        this.firstchar = firstchar;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getLatestStatus() {
        return latestStatus;
    }

    public void setLatestStatus(int latestStatus) {
        this.latestStatus = latestStatus;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public boolean isOfficial() {
        return verifiedType == VERIFIED_OFFICIAL;
    }

    /**
     * 最近一条礼物消息的文案，存于 other 的 JSON 中
     */
    public String getGiftText() {
        if (TextUtils.isEmpty(other)) {
            return null;
        }
        try {
            return new JSONObject(other).optString("gifttext", null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactBean && TextUtils.equals(userid, ((ContactBean) o).userid);
    }

    @Override
    public int hashCode() {
        return userid == null ? 0 : userid.hashCode();
    }
}
