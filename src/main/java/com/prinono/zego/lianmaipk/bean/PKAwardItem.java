/*
 * One row of the PK award list (uid, nickname, date, award_diff), parcelled in the order date,
 * uid, nickname, award_diff.
 */
package com.prinono.zego.lianmaipk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName PKAwardItem
 * @Description PK奖励列表的Item对象
 */
public class PKAwardItem implements Parcelable {

    public String uid;
    public String nickname;
    //时间
    public String date;
    public int award_diff;

    public PKAwardItem() {
        super();
    }

    /**
     * Concatenates date then uid with no separator, so date "D" and uid "7" give "D7"; a null part
     * becomes the text "null".
     */
    public String getKey() {
        return date + uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here puts date first, unlike the declaration order, and the Parcel
        // constructor must read in this same order.
        dest.writeString(this.date);
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeInt(this.award_diff);
    }

    protected PKAwardItem(Parcel in) {
        this.date = in.readString();
        this.uid = in.readString();
        this.nickname = in.readString();
        this.award_diff = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PKAwardItem> CREATOR = new Parcelable.Creator<PKAwardItem>() {
        @Override
        public PKAwardItem createFromParcel(Parcel source) {
            return new PKAwardItem(source);
        }

        @Override
        public PKAwardItem[] newArray(int size) {
            return new PKAwardItem[size];
        }
    };
}
