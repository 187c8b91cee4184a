/*
 * Parcelable reply of the open-gift request, holding the check-in day, a text, the gift rewards
 * and a red-dot flag. CheckinResultActivity puts the day in its title, passes the whole object to
 * the gift list container, and sets the cached red dot when reddot is true. Fields follow
 * BaseBean's part in the same order in both directions.
 */
package com.bralefen.checkin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 签到礼包开启结果数据
 */
public class CheckinOpenGiftResultData extends BaseBean {

    public int day;
    public String text;
    public List<CheckinRewardBean> gifts;
    public boolean reddot;

    @Override
    public String toString() {
        return "CheckinOpenGiftResultData{"
                + "day=" + day
                + ", text='" + text + '\''
                + ", gifts=" + gifts
                + ", reddot=" + reddot
                + '}';
    }

    public CheckinOpenGiftResultData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.day);
        dest.writeString(this.text);
        dest.writeTypedList(this.gifts);
        // reddot is written last and read last; moving it on only one side would shift every later
        // read.
        dest.writeByte(this.reddot ? (byte) 1 : (byte) 0);
    }

    protected CheckinOpenGiftResultData(Parcel in) {
        super(in);
        this.day = in.readInt();
        this.text = in.readString();
        this.gifts = in.createTypedArrayList(CheckinRewardBean.CREATOR);
        this.reddot = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CheckinOpenGiftResultData> CREATOR = new Parcelable.Creator<CheckinOpenGiftResultData>() {
        public CheckinOpenGiftResultData createFromParcel(Parcel source) {
            return new CheckinOpenGiftResultData(source);
        }

        public CheckinOpenGiftResultData[] newArray(int size) {
            return new CheckinOpenGiftResultData[size];
        }
    };
}
