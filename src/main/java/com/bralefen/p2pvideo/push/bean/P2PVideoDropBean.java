package com.bralefen.p2pvideo.push.bean;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * 1v1 视频通话结束：时长（秒）、通话收入与礼物收入
 */
public class P2PVideoDropBean extends BasePushMessage {

    public String inviteid;
    public int version;
    public String reason;
    public int duration;
    public int totalChat;
    public int totalGift;

    public P2PVideoDropBean() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        inviteid = jsonObject.optString("invitedid");
        version = jsonObject.optInt("version");
        reason = jsonObject.optString("reason");
        duration = jsonObject.optInt("duration");
        totalChat = jsonObject.optInt("totalChat");
        totalGift = jsonObject.optInt("totalGift");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.inviteid);
        dest.writeInt(this.version);
        dest.writeString(this.reason);
        dest.writeInt(this.duration);
        dest.writeInt(this.totalChat);
        dest.writeInt(this.totalGift);
    }

    protected P2PVideoDropBean(Parcel in) {
        super(in);
        this.inviteid = in.readString();
        this.version = in.readInt();
        this.reason = in.readString();
        this.duration = in.readInt();
        this.totalChat = in.readInt();
        this.totalGift = in.readInt();
    }

    public static final Creator<P2PVideoDropBean> CREATOR = new Creator<P2PVideoDropBean>() {
        @Override
        public P2PVideoDropBean createFromParcel(Parcel source) {
            return new P2PVideoDropBean(source);
        }

        @Override
        public P2PVideoDropBean[] newArray(int size) {
            return new P2PVideoDropBean[size];
        }
    };
}
