package com.bralefen.p2pvideo.push.bean;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * 1v1 视频邀请被发起方取消（type 185）
 */
public class P2PVideoUserCancelBean extends BasePushMessage {

    public String inviteid;
    public int version;

    public P2PVideoUserCancelBean() {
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

    protected P2PVideoUserCancelBean(Parcel in) {
        super(in);
        this.inviteid = in.readString();
        this.version = in.readInt();
    }

    public static final Creator<P2PVideoUserCancelBean> CREATOR = new Creator<P2PVideoUserCancelBean>() {
        @Override
        public P2PVideoUserCancelBean createFromParcel(Parcel source) {
            return new P2PVideoUserCancelBean(source);
        }

        @Override
        public P2PVideoUserCancelBean[] newArray(int size) {
            return new P2PVideoUserCancelBean[size];
        }
    };
}
