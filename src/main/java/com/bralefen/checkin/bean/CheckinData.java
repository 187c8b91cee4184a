/*
 * Parcelable check-in status: cycle and total day counts, whether today is done, whether the gift
 * is open, the lucky-gift day, and the per-day entries. writeToParcel and the Parcel constructor
 * must keep the same field order after BaseBean's own part, because a Parcel carries no field
 * names. Booleans travel as a single byte, 1 or 0.
 */
package com.bralefen.checkin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 我的签到数据
 */
public class CheckinData extends BaseBean {

    public int cycledays;
    public String text;
    public boolean today;
    public int totaldays;
    public boolean openGift;
    public int luckygiftday;
    public List<CheckinItemBean> rewardlist;

    @Override
    public String toString() {
        return "CheckinData{"
                + "cycledays=" + cycledays
                + ", text='" + text + '\''
                + ", today=" + today
                + ", totaldays=" + totaldays
                + ", openGift=" + openGift
                + ", luckygiftday=" + luckygiftday
                + ", rewardlist=" + rewardlist
                + '}';
    }

    public CheckinData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.cycledays);
        dest.writeString(this.text);
        dest.writeByte(this.today ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totaldays);
        dest.writeByte(this.openGift ? (byte) 1 : (byte) 0);
        dest.writeInt(this.luckygiftday);
        // A null list is written as length -1, and createTypedArrayList then returns null, so a
        // null list stays null after the round trip.
        dest.writeTypedList(this.rewardlist);
    }

    protected CheckinData(Parcel in) {
        super(in);
        this.cycledays = in.readInt();
        this.text = in.readString();
        // Any nonzero byte reads back as true.
        this.today = in.readByte() != 0;
        this.totaldays = in.readInt();
        this.openGift = in.readByte() != 0;
        this.luckygiftday = in.readInt();
        this.rewardlist = in.createTypedArrayList(CheckinItemBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CheckinData> CREATOR = new Parcelable.Creator<CheckinData>() {
        @Override
        public CheckinData createFromParcel(Parcel source) {
            return new CheckinData(source);
        }

        @Override
        public CheckinData[] newArray(int size) {
            return new CheckinData[size];
        }
    };
}
