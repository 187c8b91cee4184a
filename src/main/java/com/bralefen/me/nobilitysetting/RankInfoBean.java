/*
 * Parcelable entry for one ranked user: id, score, an is_hide int, a followed flag and a nested
 * AuchorBean. writeToParcel and the protected constructor handle the five fields in the same
 * order. CREATOR rebuilds instances through the helpers, and RankBean uses this CREATOR to read
 * its list.
 */
package com.bralefen.me.nobilitysetting;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class RankInfoBean implements Parcelable {
    public String uid;
    public int score;
    public int is_hide;
    public boolean isFollowed;
    public AuchorBean user;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeInt(this.score);
        dest.writeInt(this.is_hide);
        // Followed state is written as a byte, 1 or 0. Any nonzero byte reads back as true.
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        // The nested user is written last, and the constructor reads it last using AuchorBean's
        // class loader.
        dest.writeParcelable(this.user, flags);
    }

    public RankInfoBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected RankInfoBean(Parcel in) {
        this.uid = in.readString();
        this.score = in.readInt();
        this.is_hide = in.readInt();
        this.isFollowed = in.readByte() != 0;
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    /**
     * createFromParcel and newArray delegate to the two helper methods, which build from the
     * parcel and allocate the array.
     */
    public static final Parcelable.Creator<RankInfoBean> CREATOR = new Parcelable.Creator<RankInfoBean>() {
        public RankInfoBean createRankInfoBean(Parcel source) {
            return new RankInfoBean(source);
        }

        public RankInfoBean[] newRankInfoBeanArray(int size) {
            return new RankInfoBean[size];
        }

        @Override
        public RankInfoBean createFromParcel(Parcel source) {
            return createRankInfoBean(source);
        }

        @Override
        public RankInfoBean[] newArray(int size) {
            return newRankInfoBeanArray(size);
        }
    };
}
