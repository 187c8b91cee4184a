/*
 * Holds two strings and moves them through an Android Parcel. writeToParcel writes admin and then
 * type, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldControlItemBean implements Parcelable {

    public String admin;
    public String type;

    public static final Parcelable.Creator<FieldControlItemBean> CREATOR = new Parcelable.Creator<FieldControlItemBean>() {
        @Override
        public FieldControlItemBean createFromParcel(Parcel source) {
            return createBeanFromParcel(source);
        }

        @Override
        public FieldControlItemBean[] newArray(int size) {
            return createBeanArray(size);
        }

        public FieldControlItemBean createBeanFromParcel(Parcel source) {
            return new FieldControlItemBean(source);
        };

        public FieldControlItemBean[] createBeanArray(int size) {
            return new FieldControlItemBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(admin);
        dest.writeString(type);
    }

    public FieldControlItemBean() {

    }

    /**
     * The reads must follow the write order in writeToParcel, admin before type; swapping either
     * side would put each value into the other field.
     */
    protected FieldControlItemBean(Parcel in) {
        admin = in.readString();
        type = in.readString();
    }
}
