/*
 * Holds an id and url pair for an activity item and parcels them as two strings. TitleCardBean
 * extends it and appends its own field after these two.
 */
package com.bralefen.bean.equipments.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityItemBean implements Parcelable {
    public String id;
    public String url;
    public ActivityItemBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written before url, and the constructor reads them back in that order; a null
        // string survives the round trip as null.
        dest.writeString(this.id);
        dest.writeString(this.url);
    }

    protected ActivityItemBean(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<ActivityItemBean> CREATOR = new Parcelable.Creator<ActivityItemBean>() {
        @Override
        public ActivityItemBean createFromParcel(Parcel source) {
            return new ActivityItemBean(source);
        }

        @Override
        public ActivityItemBean[] newArray(int size) {
            return new ActivityItemBean[size];
        }
    };
}
