/*
 * Describes one feed entry's standing in a scored ranking: its position, its score, the gap to the
 * rank above, the user and a watch count. These are copied to and from a Parcel field by field, in
 * one fixed order.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class SunShineMomentFeedsBean implements Parcelable {
    public int pos;
    public int score;
    public int gap_score;//距离上一名的分数
    public AuchorBean user;
    public int watches;

    public SunShineMomentFeedsBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pos);
        dest.writeInt(this.score);
        dest.writeInt(this.gap_score);
        // The nested user is written with its class name, so readParcelable can rebuild it with
        // AuchorBean's class loader. Parcel reads are positional, so this order must match the
        // constructor below.
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.watches);
    }

    protected SunShineMomentFeedsBean(Parcel in) {
        this.pos = in.readInt();
        this.score = in.readInt();
        this.gap_score = in.readInt();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.watches = in.readInt();
    }

    public static final Creator<SunShineMomentFeedsBean> CREATOR = new Creator<SunShineMomentFeedsBean>() {
        @Override
        public SunShineMomentFeedsBean createFromParcel(Parcel source) {
            return new SunShineMomentFeedsBean(source);
        }

        @Override
        public SunShineMomentFeedsBean[] newArray(int size) {
            return new SunShineMomentFeedsBean[size];
        }
    };
}
