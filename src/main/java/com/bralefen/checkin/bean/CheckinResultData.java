/*
 * Parcelable reply of the check-in request. CheckinResultActivity uses day for the title, giftbag
 * to choose between the gift-bag and reward layouts, iconurl and text for the gift panel, and the
 * first reward entry for the reward panel. Here totaldays is a string, unlike the int totaldays in
 * CheckinData.
 */
package com.bralefen.checkin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 签到结果数据
 */
public class CheckinResultData extends BaseBean {

    public int day;
    public boolean giftbag;
    public String totaldays;
    public String iconurl;
    public String text;
    public List<CheckinRewardBean> reward;

    @Override
    public String toString() {
        return "CheckinResultData{"
                + "day=" + day
                + ", giftbag=" + giftbag
                + ", totaldays='" + totaldays + '\''
                + ", iconurl='" + iconurl + '\''
                + ", text='" + text + '\''
                + ", reward=" + reward
                + '}';
    }

    public CheckinResultData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's part is written first and read first by super(in), so the order of the calls
        // here must match the constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.day);
        dest.writeByte(this.giftbag ? (byte) 1 : (byte) 0);
        dest.writeString(this.totaldays);
        dest.writeString(this.iconurl);
        dest.writeString(this.text);
        dest.writeTypedList(this.reward);
    }

    protected CheckinResultData(Parcel in) {
        super(in);
        this.day = in.readInt();
        this.giftbag = in.readByte() != 0;
        this.totaldays = in.readString();
        this.iconurl = in.readString();
        this.text = in.readString();
        this.reward = in.createTypedArrayList(CheckinRewardBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CheckinResultData> CREATOR = new Parcelable.Creator<CheckinResultData>() {
        public CheckinResultData createFromParcel(Parcel source) {
            return new CheckinResultData(source);
        }

        public CheckinResultData[] newArray(int size) {
            return new CheckinResultData[size];
        }
    };
}
