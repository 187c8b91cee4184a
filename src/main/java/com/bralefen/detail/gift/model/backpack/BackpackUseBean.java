/*
 * Holds the parameters for using a backpack item: room and user ids, where the use comes from,
 * platform, verification code and several send options. Only six fields pass through the Parcel
 * (liveid, userid, useFrom, verifyCode, publicRoomId and platform), and they are written and read
 * in that order.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

public class BackpackUseBean implements Parcelable {
    public String liveid;
    public String userid;
    public String useFrom;
    public int platform;
    public String verifyCode;
    /**
     * Defaults are an empty channel, not sent to all, and the confirm flag stored as the string
     * "1".
     */
    public String receiveChannel = "";
    public boolean isSendToAll = false;
    public String isShowConfirmDialog = "1";

    public String shoutText;

    public String publicRoomId;

    public BackpackUseBean() {
    }

    protected BackpackUseBean(Parcel in) {
        this.liveid = in.readString();
        this.userid = in.readString();
        this.useFrom = in.readString();
        this.verifyCode = in.readString();
        this.publicRoomId = in.readString();
        this.platform = in.readInt();
    }

    public static final Creator<BackpackUseBean> CREATOR = new Creator<BackpackUseBean>() {
        @Override
        public BackpackUseBean createFromParcel(Parcel in) {
            return new BackpackUseBean(in);
        }

        @Override
        public BackpackUseBean[] newArray(int size) {
            return new BackpackUseBean[size];
        }
    };

    @Override
    public String toString() {
        return "BackpackUseBean{" +
                "liveid='" + liveid + '\'' +
                ", userid='" + userid + '\'' +
                ", useFrom='" + useFrom + '\'' +
                ", platform=" + platform +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.liveid);
        dest.writeString(this.userid);
        dest.writeString(this.useFrom);
        dest.writeString(this.verifyCode);
        dest.writeString(this.publicRoomId);
        dest.writeInt(this.platform);
    }

    /**
     * Known values for useFrom. The field holds the string itself, not an index.
     */
    public interface UseFrom {
        String liveStreamer      = "live_zhubo";
        String liveViewer        = "live_kanbo";
        String bralefenTaiStreamer = "huajiaotai_zhubo";
        String bralefenTaiViewer   = "huajiaotai_kanbo";
    }
}
