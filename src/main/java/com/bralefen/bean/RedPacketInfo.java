package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 直播间红包信息
 */
public class RedPacketInfo implements Parcelable {

    public String comment;
    public int shares;
    public int amount;
    public String feedid;
    public String sender;
    public String ts_id;
    public int rp_limit_val;
    public int val;
    public int rp_status;

    public RedPacketInfo() {
    }

    /**
     * A red packet without ts_id can be neither opened nor shared.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(ts_id);
    }

    /**
     * A null json gives null.
     */
    public static RedPacketInfo fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        RedPacketInfo red = new RedPacketInfo();
        red.comment = json.optString("comment");
        red.shares = json.optInt("shares");
        red.amount = json.optInt("amount");
        red.feedid = json.optString("feedid");
        red.sender = json.optString("sender");
        red.ts_id = json.optString("ts_id");
        red.rp_limit_val = json.optInt("rp_limit_val");
        red.val = json.optInt("val");
        red.rp_status = json.optInt("rp_status");
        return red;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.comment);
        dest.writeInt(this.shares);
        dest.writeInt(this.amount);
        dest.writeString(this.feedid);
        dest.writeString(this.sender);
        dest.writeString(this.ts_id);
        dest.writeInt(this.rp_limit_val);
        dest.writeInt(this.val);
        dest.writeInt(this.rp_status);
    }

    protected RedPacketInfo(Parcel in) {
        this.comment = in.readString();
        this.shares = in.readInt();
        this.amount = in.readInt();
        this.feedid = in.readString();
        this.sender = in.readString();
        this.ts_id = in.readString();
        this.rp_limit_val = in.readInt();
        this.val = in.readInt();
        this.rp_status = in.readInt();
    }

    public static final Creator<RedPacketInfo> CREATOR = new Creator<RedPacketInfo>() {
        @Override
        public RedPacketInfo createFromParcel(Parcel source) {
            return new RedPacketInfo(source);
        }

        @Override
        public RedPacketInfo[] newArray(int size) {
            return new RedPacketInfo[size];
        }
    };
}
