package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的基类：PushBean 填入头部字段，子类在 parse 中解析各自的内容
 */
public class BasePushMessage implements Parcelable {

    public int mnID;
    public int mType;
    public String mTraceid;
    public String mTitle;
    public String mText;
    public long mTime;
    public String selfId;
    public String sendUserId;
    public String receiverId;
    /**
     * 推送批次，随通知展示与点击上报
     */
    public String batchid;
    /**
     * 推送的原始 JSON，供需要缓存或再次解析的消息使用
     */
    public JSONObject mPushJson;
    /**
     * 通知的标签，合并同类通知时使用
     */
    public String tag;
    /**
     * Row id, read (1) or unread (0) and deleted (1) flags of the message's table
     */
    public int _id;
    public int read;
    public int del;

    public BasePushMessage() {
    }

    public void parse(JSONObject jsonObject) {
        mPushJson = jsonObject;
        batchid = jsonObject.optString("batchid");
    }

    /**
     * 从 Parcel 恢复后，由保存的 JSON 重新生成对象字段
     */
    public void convert() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mnID);
        dest.writeInt(this.mType);
        dest.writeString(this.mTraceid);
        dest.writeString(this.mTitle);
        dest.writeString(this.mText);
        dest.writeLong(this.mTime);
        dest.writeString(this.selfId);
        dest.writeString(this.sendUserId);
        dest.writeString(this.receiverId);
        dest.writeString(this.batchid);
        dest.writeString(this.mPushJson == null ? null : this.mPushJson.toString());
        dest.writeString(this.tag);
        dest.writeInt(this._id);
        dest.writeInt(this.read);
        dest.writeInt(this.del);
    }

    protected BasePushMessage(Parcel in) {
        this.mnID = in.readInt();
        this.mType = in.readInt();
        this.mTraceid = in.readString();
        this.mTitle = in.readString();
        this.mText = in.readString();
        this.mTime = in.readLong();
        this.selfId = in.readString();
        this.sendUserId = in.readString();
        this.receiverId = in.readString();
        this.batchid = in.readString();
        String json = in.readString();
        if (json != null) {
            try {
                this.mPushJson = new JSONObject(json);
            } catch (JSONException e) {
                this.mPushJson = null;
            }
        }
        this.tag = in.readString();
        this._id = in.readInt();
        this.read = in.readInt();
        this.del = in.readInt();
    }

    public static final Creator<BasePushMessage> CREATOR = new Creator<BasePushMessage>() {
        @Override
        public BasePushMessage createFromParcel(Parcel source) {
            return new BasePushMessage(source);
        }

        @Override
        public BasePushMessage[] newArray(int size) {
            return new BasePushMessage[size];
        }
    };
}
