/*
 * Holds one chat message: its sender and receiver ids, text, urls, send status, read flag, trace
 * and sequence ids, error code and display data. Instances move between components as a
 * Parcelable, and writeToParcel and the Parcel constructor must read and write the same fields in
 * the same order. getUrl1, getUrl2 and getContent turn null into "", while the other getters
 * return fields as they are. For gift, red packet and video gift types, getTextjson reads url2
 * instead of textjson.
 */
package com.bralefen.imchat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MessageBean implements Parcelable {
    /**
     * Android looks up this public static field by name to rebuild parcelled instances.
     * createFromParcel hands the work to the Parcel constructor.
     */
    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };
    public static final int ERR_BLACKED = 1615;
    public static final int ERR_DEFAULT = 0;
    public static final int ERR_LIMIT = 1656;
    public static final int ERR_REFUSED = 1628;
    public static final int ERR_SHIELD = 1639;
    /**
     * Values of the status field. A message starts as STATUS_SENDING (0) and later becomes success
     * (1), fail (2) or recall (3).
     */
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_RECALL = 3;
    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SUCCESS = 1;
    private static long sCurMinGroupMsgTime;
    /**
     * Values of the type field. The constructors default to TYPE_TEXT, and getTextjson switches
     * its source on six of these.
     */
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_BACK_REDBAG = 502;
    public static final int TYPE_FANGSAORAO = 101;
    public static final int TYPE_FINISH_REDBAG = 503;
    public static final int TYPE_GIFT = 6;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_OPEN_REDBAG = 501;
    public static final int TYPE_PENPENG_PEIDUI = 10;
    public static final int TYPE_REDBAG = 5;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_TIP = 20;
    public static final int TYPE_TIP_ERROR = 21;
    public static final int TYPE_TIP_LIMIT = 22;
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_VEDIO = 4;
    public static final int TYPE_VIDEOGIFT = 9;
    private String avatar;
    private String content;
    private long date;
    private String desc;
    private String groupid;
    private int id;
    private boolean isAnchor;
    public boolean isMystery;
    private String messageid;
    private boolean outgoing;
    private String other;
    private String owner;
    private String seqid;
    private int status;
    private String textjson;
    private String traceid;
    private String uid;
    private String url1;
    private String url2;
    private String username;
    private String verifiedtype;
    private int errorcode;
    private int type;
    private boolean read;

    /**
     * A new message is an outgoing-unknown text message with id 0, status 0 (sending) and read
     * false, until setters change it.
     */
    public MessageBean() {
        this.isAnchor = false;
        this.type = TYPE_TEXT;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and booleans come back from
     * single bytes where any non-zero byte means true. isMystery is not in the parcel, so it reads
     * back as false.
     */
    protected MessageBean(Parcel in) {
        boolean anchor;
        boolean isRead = true;
        this.isAnchor = false;
        this.type = TYPE_TEXT;
        this.id = in.readInt();
        this.outgoing = in.readByte() != 0;
        if (in.readByte() != 0) {
            anchor = true;
        } else {
            anchor = false;
        }
        this.isAnchor = anchor;
        this.content = in.readString();
        this.date = in.readLong();
        this.uid = in.readString();
        this.type = in.readInt();
        this.url1 = in.readString();
        this.url2 = in.readString();
        this.status = in.readInt();
        if (in.readByte() == 0) {
            isRead = false;
        }
        this.read = isRead;
        this.owner = in.readString();
        this.desc = in.readString();
        this.traceid = in.readString();
        this.messageid = in.readString();
        this.other = in.readString();
        this.seqid = in.readString();
        this.textjson = in.readString();
        this.errorcode = in.readInt();
        this.username = in.readString();
        this.avatar = in.readString();
        this.verifiedtype = in.readString();
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getMessageid() {
        return this.messageid;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Null or empty becomes "", so callers can call string methods on the result without a null
     * check.
     */
    public String getUrl1() {
        return TextUtils.isEmpty(this.url1) ? "" : this.url1;
    }

    public void setUrl1(String url) {
        this.url1 = url;
    }

    public String getUrl2() {
        return TextUtils.isEmpty(this.url2) ? "" : this.url2;
    }

    public void setUrl2(String url) {
        this.url2 = url;
    }

    public static Creator<MessageBean> getCREATOR() {
        return CREATOR;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Like the url getters, an unset content reads as "" rather than null.
     */
    public String getContent() {
        if (TextUtils.isEmpty(this.content)) {
            return "";
        }
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return this.owner;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isOutgoing() {
        return this.outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public boolean isAnchor() {
        return this.isAnchor;
    }

    public void setIsAnchor(boolean isAnchor) {
        this.isAnchor = isAnchor;
    }

    public boolean isRead() {
        return this.read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getTraceid() {
        return this.traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public String getOther() {
        return this.other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setSeqid(String seqid) {
        this.seqid = seqid;
    }

    public String getSeqid() {
        return this.seqid;
    }

    public void setTextjson(String textjson) {
        this.textjson = textjson;
    }

    // Gift, red packet and video gift messages keep their json in url2
    public String getTextjson() {
        // For a TYPE_GIFT (6) message with textjson "a" and url2 "b", this returns "b". For
        // TYPE_TEXT (1) it returns "a". setTextjson alone never changes the value read for the six
        // listed types.
        if (this.type == TYPE_GIFT || this.type == TYPE_REDBAG || this.type == TYPE_OPEN_REDBAG || this.type == TYPE_BACK_REDBAG || this.type == TYPE_FINISH_REDBAG || this.type == TYPE_VIDEOGIFT) {
            return this.url2;
        }
        return this.textjson;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public int getErrorcode() {
        return this.errorcode;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getVerifiedtype() {
        return this.verifiedtype;
    }

    public void setVerifiedtype(String verifiedtype) {
        this.verifiedtype = verifiedtype;
    }

    @Override
    public MessageBean clone() {
        // Copies every instance field one by one, including isMystery, which the parcel leaves
        // out. Strings are shared references, which is harmless since they are immutable.
        // Object.clone is never called, so no CloneNotSupportedException can arise.
        MessageBean clone = new MessageBean();
        clone.id = this.id;
        clone.outgoing = this.outgoing;
        clone.isAnchor = this.isAnchor;
        clone.content = this.content;
        clone.date = this.date;
        clone.uid = this.uid;
        clone.type = this.type;
        clone.url1 = this.url1;
        clone.url2 = this.url2;
        clone.status = this.status;
        clone.read = this.read;
        clone.owner = this.owner;
        clone.desc = this.desc;
        clone.traceid = this.traceid;
        clone.messageid = this.messageid;
        clone.other = this.other;
        clone.seqid = this.seqid;
        clone.textjson = this.textjson;
        clone.errorcode = this.errorcode;
        clone.username = this.username;
        clone.avatar = this.avatar;
        clone.verifiedtype = this.verifiedtype;
        clone.isMystery = this.isMystery;
        return clone;
    }

    @Override
    public String toString() {
        // Lists the fields of the parcel, but not isMystery. content and textjson appear in full.
        return "MessageBean{id=" + this.id + ", outgoing=" + this.outgoing + ", isAnchor=" + this.isAnchor + ", content='" + this.content + '\'' + ", date=" + this.date + ", uid='" + this.uid + '\'' + ", type=" + this.type + ", url1='" + this.url1 + '\'' + ", url2='" + this.url2 + '\'' + ", status=" + this.status + ", read=" + this.read + ", owner='" + this.owner + '\'' + ", desc='" + this.desc + '\'' + ", traceid='" + this.traceid + '\'' + ", messageid='" + this.messageid + '\'' + ", other='" + this.other + '\'' + ", seqid='" + this.seqid + '\'' + ", textjson='" + this.textjson + '\'' + ", errorcode=" + this.errorcode + ", username='" + this.username + '\'' + ", avatar='" + this.avatar + '\'' + ", verifiedtype='" + this.verifiedtype + '\'' + '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 for true and 0 for false, matching the non-zero
        // test in the Parcel constructor.
        byte anchorByte;
        byte readByte = 1;
        dest.writeInt(this.id);
        dest.writeByte(this.outgoing ? (byte) 1 : (byte) 0);
        if (this.isAnchor) {
            anchorByte = 1;
        } else {
            anchorByte = 0;
        }
        dest.writeByte(anchorByte);
        // Strings may be null, and writeString/readString carry null across unchanged. A null url1
        // therefore still reads back as "" through getUrl1.
        dest.writeString(this.content);
        dest.writeLong(this.date);
        dest.writeString(this.uid);
        dest.writeInt(this.type);
        dest.writeString(this.url1);
        dest.writeString(this.url2);
        dest.writeInt(this.status);
        if (!this.read) {
            readByte = 0;
        }
        dest.writeByte(readByte);
        dest.writeString(this.owner);
        dest.writeString(this.desc);
        dest.writeString(this.traceid);
        dest.writeString(this.messageid);
        dest.writeString(this.other);
        dest.writeString(this.seqid);
        dest.writeString(this.textjson);
        dest.writeInt(this.errorcode);
        dest.writeString(this.username);
        dest.writeString(this.avatar);
        // This is the last field. Adding a field means appending it here and at the same place in
        // the Parcel constructor.
        dest.writeString(this.verifiedtype);
    }
}
