/*
 * Carries an icon update notice, made of a sync flag, an icon version and a live-room id, between
 * Android components as a Parcel. writeToParcel and the Parcel constructor must handle the fields
 * in the same order: the string first, then the two longs.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 辣手活动图标更新信息
 *
 */

public class ActivityIconBean implements Parcelable {
    /**
     * 是否同步
     */
    public String sync;
    /**
     * 图标版本号
     */
    public long version;
    /**
     * 直播间id
     */
    public long liveid;

    public ActivityIconBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sync);
        dest.writeLong(this.version);
        dest.writeLong(this.liveid);
    }

    /**
     * Reads back in write order; reordering either side would silently swap version and liveid,
     * since both are longs.
     */
    protected ActivityIconBean(Parcel in) {
        this.sync = in.readString();
        this.version = in.readLong();
        this.liveid = in.readLong();
    }

    public static final Creator<ActivityIconBean> CREATOR = new Creator<ActivityIconBean>() {
        @Override
        public ActivityIconBean createFromParcel(Parcel source) {
            return new ActivityIconBean(source);
        }

        @Override
        public ActivityIconBean[] newArray(int size) {
            return new ActivityIconBean[size];
        }
    };
}
