/*
 * Models one entry of the ranking list held by the moment data bean: uid, score, user, watch
 * count, a follow flag and a type. Writing and reading follow one fixed order, so any new field
 * must be added at the same position in both writeToParcel and the Parcel constructor.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class SunShineMomentItemRankBean implements Parcelable {
    public String uid;
    public int score;
    public AuchorBean user;
    public int watches;
    public boolean isFollowed;
    /**
     * Starts at 0 for instances built with the no-argument constructor. The Parcel constructor
     * overwrites it with whatever value was written.
     */
    public int type = 0;

    public SunShineMomentItemRankBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeInt(this.score);
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.watches);
        // Stored as a single byte, 1 or 0. Reading maps any non-zero byte back to true.
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
    }

    protected SunShineMomentItemRankBean(Parcel in) {
        this.uid = in.readString();
        this.score = in.readInt();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.watches = in.readInt();
        this.isFollowed = in.readByte() != 0;
        this.type = in.readInt();
    }

    public static final Creator<SunShineMomentItemRankBean> CREATOR = new Creator<SunShineMomentItemRankBean>() {
        @Override
        public SunShineMomentItemRankBean createFromParcel(Parcel source) {
            return new SunShineMomentItemRankBean(source);
        }

        @Override
        public SunShineMomentItemRankBean[] newArray(int size) {
            return new SunShineMomentItemRankBean[size];
        }
    };

    /**
     * Meant for logging. The user is printed through its own toString, or as null when absent.
     */
    @Override
    public String toString() {
        return "SunShineMomentItemRankBean{" +
                "uid='" + uid + '\'' +
                ", score=" + score +
                ", user=" + user +
                ", watches=" + watches +
                ", isFollowed=" + isFollowed +
                ", type=" + type +
                '}';
    }
}
