/*
 * Groups a title card with the mounts, border and medal items and parcels each as a nested
 * Parcelable. The reading constructor must consume the entries in the exact sequence that
 * writeToParcel produces them.
 */
package com.bralefen.bean.equipments.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityBean implements Parcelable {
    public TitleCardBean title;
    public ActivityItemBean mounts;
    public ActivityItemBean border;
    public ActivityItemBean medal;

    public ActivityBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is mounts, border, medal, title, which differs from declaration order. The
        // constructor reads in the same sequence, so reordering only one side misassigns the
        // fields.
        dest.writeParcelable(this.mounts, flags);
        dest.writeParcelable(this.border, flags);
        dest.writeParcelable(this.medal, flags);
        dest.writeParcelable(this.title, flags);
    }

    protected ActivityBean(Parcel in) {
        this.mounts = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.border = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.medal = in.readParcelable(ActivityItemBean.class.getClassLoader());
        // writeParcelable records the concrete class, so title is rebuilt through
        // TitleCardBean.CREATOR and keeps its text.
        this.title = in.readParcelable(TitleCardBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ActivityBean> CREATOR = new Parcelable.Creator<ActivityBean>() {
        @Override
        public ActivityBean createFromParcel(Parcel source) {
            return new ActivityBean(source);
        }

        @Override
        public ActivityBean[] newArray(int size) {
            return new ActivityBean[size];
        }
    };
}
