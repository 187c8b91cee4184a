package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享红包信息: the red packet a chat message carries (type 1/2 share packets, 3 the other kind).
 */
public class RedBean implements Parcelable {

    public String tsId;
    public int amount;
    public int shares;
    public int type;
    public String comment;
    /** The host's part of the packet, shown as the repeat number of the red packet gift. */
    public int hostAmount;

    public RedBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tsId);
        dest.writeInt(this.amount);
        dest.writeInt(this.shares);
        dest.writeInt(this.type);
        dest.writeString(this.comment);
        dest.writeInt(this.hostAmount);
    }

    protected RedBean(Parcel in) {
        this.tsId = in.readString();
        this.amount = in.readInt();
        this.shares = in.readInt();
        this.type = in.readInt();
        this.comment = in.readString();
        this.hostAmount = in.readInt();
    }

    public static final Creator<RedBean> CREATOR = new Creator<RedBean>() {
        @Override
        public RedBean createFromParcel(Parcel source) {
            return new RedBean(source);
        }

        @Override
        public RedBean[] newArray(int size) {
            return new RedBean[size];
        }
    };
}
