package com.bralefen.p2pvideo.push.bean;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * 1v1 视频邀请超时未应答（type 190）
 */
public class P2PVideoInviteTimeOutBean extends BasePushMessage {

    public String inviteid;
    public int version;

    public P2PVideoInviteTimeOutBean() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        inviteid = jsonObject.optString("invitedid");
        version = jsonObject.optInt("version");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.inviteid);
        dest.writeInt(this.version);
    }

    protected P2PVideoInviteTimeOutBean(Parcel in) {
        super(in);
        this.inviteid = in.readString();
        this.version = in.readInt();
    }

    public static final Creator<P2PVideoInviteTimeOutBean> CREATOR = new Creator<P2PVideoInviteTimeOutBean>() {
        @Override
        public P2PVideoInviteTimeOutBean createFromParcel(Parcel source) {
            return new P2PVideoInviteTimeOutBean(source);
        }

        @Override
        public P2PVideoInviteTimeOutBean[] newArray(int size) {
            return new P2PVideoInviteTimeOutBean[size];
        }
    };
}
