package com.bralefen.p2pvideo.push.bean;

import android.os.Parcel;

import com.bralefen.p2pvideo.bean.P2PVideoSyncPullBean;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * 1v1 视频邀请被主播接受（type 187）：双方的推流 sn 与开始时间
 */
public class P2PVideoAcceptedBean extends BasePushMessage {

    public String inviteid;
    public int version;
    public String user_sn;
    public String author_sn;
    public long start_time;

    public P2PVideoAcceptedBean() {
    }

    /**
     * 由同步拉取到的 1v1 状态生成，与推送到达时相同
     */
    public P2PVideoAcceptedBean(P2PVideoSyncPullBean.ChatOneToOne chat, String inviteid) {
        this.inviteid = inviteid;
        this.version = chat.version;
        this.user_sn = chat.user_sn;
        this.author_sn = chat.author_sn;
        this.start_time = chat.start_time;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        inviteid = jsonObject.optString("invitedid");
        version = jsonObject.optInt("version");
        user_sn = jsonObject.optString("user_sn");
        author_sn = jsonObject.optString("author_sn");
        start_time = jsonObject.optLong("start_time");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.inviteid);
        dest.writeInt(this.version);
        dest.writeString(this.user_sn);
        dest.writeString(this.author_sn);
        dest.writeLong(this.start_time);
    }

    protected P2PVideoAcceptedBean(Parcel in) {
        super(in);
        this.inviteid = in.readString();
        this.version = in.readInt();
        this.user_sn = in.readString();
        this.author_sn = in.readString();
        this.start_time = in.readLong();
    }

    public static final Creator<P2PVideoAcceptedBean> CREATOR = new Creator<P2PVideoAcceptedBean>() {
        @Override
        public P2PVideoAcceptedBean createFromParcel(Parcel source) {
            return new P2PVideoAcceptedBean(source);
        }

        @Override
        public P2PVideoAcceptedBean[] newArray(int size) {
            return new P2PVideoAcceptedBean[size];
        }
    };
}
