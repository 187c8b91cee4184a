package com.bralefen.dialog.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 送出与收到的礼物总数, filled by name from the profile JSON's disRewardTotal block.
 */
public class MiniGiftBean implements Parcelable {

    public long totalsend;
    public long totalreceive;

    public MiniGiftBean() {
    }

    protected MiniGiftBean(Parcel in) {
        this.totalsend = in.readLong();
        this.totalreceive = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.totalsend);
        dest.writeLong(this.totalreceive);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MiniGiftBean> CREATOR = new Parcelable.Creator<MiniGiftBean>() {
        @Override
        public MiniGiftBean createFromParcel(Parcel source) {
            return new MiniGiftBean(source);
        }

        @Override
        public MiniGiftBean[] newArray(int size) {
            return new MiniGiftBean[size];
        }
    };
}
