package com.bralefen.p2pvideo.push.bean;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * 1v1 视频接受后对方确认超时（type 191），author_msg 为给用户的提示
 */
public class P2PVideoAcceptedAckTimeOutBean extends BasePushMessage {

    public String inviteid;
    public int version;
    public String author_msg;

    public P2PVideoAcceptedAckTimeOutBean() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        inviteid = jsonObject.optString("invitedid");
        version = jsonObject.optInt("version");
        author_msg = jsonObject.optString("author_msg");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.inviteid);
        dest.writeInt(this.version);
        dest.writeString(this.author_msg);
    }

    protected P2PVideoAcceptedAckTimeOutBean(Parcel in) {
        super(in);
        this.inviteid = in.readString();
        this.version = in.readInt();
        this.author_msg = in.readString();
    }

    public static final Creator<P2PVideoAcceptedAckTimeOutBean> CREATOR = new Creator<P2PVideoAcceptedAckTimeOutBean>() {
        @Override
        public P2PVideoAcceptedAckTimeOutBean createFromParcel(Parcel source) {
            return new P2PVideoAcceptedAckTimeOutBean(source);
        }

        @Override
        public P2PVideoAcceptedAckTimeOutBean[] newArray(int size) {
            return new P2PVideoAcceptedAckTimeOutBean[size];
        }
    };
}
