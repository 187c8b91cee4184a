/*
 * One reward entry, used both in check-in replies and in opened-gift lists, with a type string,
 * amount, crit value, name, description and icon URL. It parcels its six fields directly, with no
 * base-class part, in the same order as the Parcel constructor reads them.
 */
package com.bralefen.checkin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckinRewardBean implements Parcelable {

    public String typ;
    public int val; // 数量
    public int crit; // 暴击值
    public String name; // 奖励名称
    public String text; // 奖励名称描述
    public String iconurl; // 图标

    @Override
    public String toString() {
        return "CheckinRewardBean{"
                + "typ='" + typ + '\''
                + ", val=" + val
                + ", crit=" + crit
                + ", name='" + name + '\''
                + ", text='" + text + '\''
                + ", iconurl='" + iconurl + '\''
                + '}';
    }

    public CheckinRewardBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.typ);
        dest.writeInt(this.val);
        dest.writeInt(this.crit);
        dest.writeString(this.name);
        dest.writeString(this.text);
        dest.writeString(this.iconurl);
    }

    protected CheckinRewardBean(Parcel in) {
        this.typ = in.readString();
        // val is the number CheckinResultActivity shows with a plus sign; for example, 20 is shown
        // as "+20".
        this.val = in.readInt();
        this.crit = in.readInt();
        this.name = in.readString();
        this.text = in.readString();
        this.iconurl = in.readString();
    }

    /**
     * createTypedArrayList in the other beans uses this creator to rebuild their reward lists.
     */
    public static final Parcelable.Creator<CheckinRewardBean> CREATOR = new Parcelable.Creator<CheckinRewardBean>() {
        @Override
        public CheckinRewardBean createFromParcel(Parcel source) {
            return new CheckinRewardBean(source);
        }

        @Override
        public CheckinRewardBean[] newArray(int size) {
            return new CheckinRewardBean[size];
        }
    };
}
