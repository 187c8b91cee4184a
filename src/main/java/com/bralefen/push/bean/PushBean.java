/*
 * Holds the envelope of one push (id, type, trace id, text, time and recipient uid) and hands it
 * to a typed message body. Callers must assign mBasePushMessage first. parse then copies the
 * envelope fields onto that body and lets the body read its own keys from the same JSON, so the
 * body's parse runs with these values already in place. The bean also travels through an Android
 * Parcel, with the body written inside it as a nested Parcelable.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.user.UserUtilsLite;

import org.json.JSONObject;

public class PushBean implements Parcelable {

    public PushBean() {
    }

    public int mType;
    public int _id;
    public String mTraceid;
    public String mText;

    public BasePushMessage mBasePushMessage;
    public long mTime;
    /**
     *  服务器推送时间
     */
    public long server_sent_time;
    /**
     *  服务器推送 时间差
     */
    public long server_expire_offset;
    /**
     * 	收件人uid
     */
    public String mUserid;

    @Override
    public String toString() {
        return "PushBean{" +
                "_id=" + _id +
                ", mType=" + mType +
                ", mTraceid='" + mTraceid + '\'' +
                ", mText='" + mText + '\'' +
                ", mTime=" + mTime +
                '}';
    }

    /**
     * Does nothing when either the JSON or the body is null, so the body must be set before this
     * call. Sender and receiver both start as mUserid. A body's own parse may later replace
     * sendUserId, as PushCommentBean does with the operator's uid.
     */
    public void parse(JSONObject jsonObject) {
        if (jsonObject == null || mBasePushMessage == null) {
            return;
        }

        mBasePushMessage.mType = mType;
        mBasePushMessage.mTraceid = mTraceid;
        mBasePushMessage.mText = mText;
        mBasePushMessage.mTime = mTime;
        mBasePushMessage.selfId = UserUtilsLite.getUid();
        mBasePushMessage.sendUserId = mUserid;
        mBasePushMessage.receiverId = mUserid;

        // Dispatches to the concrete subclass's parse, which calls its base first and then reads
        // its own keys.
        mBasePushMessage.parse(jsonObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes values in a fixed order that PushBean(Parcel) reads back one for one.
     * server_sent_time, server_expire_offset and mUserid are not part of the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeInt(this.mType);
        dest.writeString(this.mTraceid);
        dest.writeString(this.mText);
        dest.writeLong(this.mTime);
        // writeParcelable records the body's concrete class, so the reader gets back the same
        // subclass through that subclass's CREATOR.
        dest.writeParcelable(this.mBasePushMessage, 0);
    }

    protected PushBean(Parcel in) {
        this._id = in.readInt();
        this.mType = in.readInt();
        this.mTraceid = in.readString();
        this.mText = in.readString();
        this.mTime = in.readLong();
        this.mBasePushMessage = in.readParcelable(BasePushMessage.class.getClassLoader());
    }

    public static final Creator<PushBean> CREATOR = new Creator<PushBean>() {
        @Override
        public PushBean createFromParcel(Parcel source) {
            return new PushBean(source);
        }

        @Override
        public PushBean[] newArray(int size) {
            return new PushBean[size];
        }
    };
}
