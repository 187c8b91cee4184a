package com.bralefen.p2pvideo.push.bean;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * 1v1 视频邀请被主播拒绝（type 188）
 */
public class P2PVideoRefusedBean extends BasePushMessage {

    public String inviteid;
    public int version;
    public String reason;

    public P2PVideoRefusedBean() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        inviteid = jsonObject.optString("invitedid");
        version = jsonObject.optInt("version");
        reason = jsonObject.optString("reason");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.inviteid);
        dest.writeInt(this.version);
        dest.writeString(this.reason);
    }

    protected P2PVideoRefusedBean(Parcel in) {
        super(in);
        this.inviteid = in.readString();
        this.version = in.readInt();
        this.reason = in.readString();
    }

    public static final Creator<P2PVideoRefusedBean> CREATOR = new Creator<P2PVideoRefusedBean>() {
        @Override
        public P2PVideoRefusedBean createFromParcel(Parcel source) {
            return new P2PVideoRefusedBean(source);
        }

        @Override
        public P2PVideoRefusedBean[] newArray(int size) {
            return new P2PVideoRefusedBean[size];
        }
    };
}
