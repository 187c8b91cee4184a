/*
 * Parcelable pair of a change type and an isChanged flag, with a readable toString;
 * TYPE_HOME_CHANGE is the one type constant defined here.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DataChangeBean implements Parcelable {
    public int type;
    public boolean isChanged;
    /**
     * Value 1 is the only type code named in this class; other ints are not rejected.
     */
    public static final int TYPE_HOME_CHANGE = 1;

    public DataChangeBean() {
    }

    public DataChangeBean(int type, boolean isChanged) {
        this.type = type;
        this.isChanged = isChanged;
    }

    @Override
    public String toString() {
        // For example, new DataChangeBean(1, true) prints DataChangeBean{type=1, isChanged=true}.
        return "DataChangeBean{" +
                "type=" + type +
                ", isChanged=" + isChanged +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // The flag goes into the parcel as byte 1 or 0 after the type, and the parcel constructor
        // reads the same order.
        dest.writeByte(this.isChanged ? (byte) 1 : (byte) 0);
    }

    protected DataChangeBean(Parcel in) {
        this.type = in.readInt();
        // Any non-zero byte reads back as true.
        this.isChanged = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DataChangeBean> CREATOR = new Parcelable.Creator<DataChangeBean>() {
        @Override
        public DataChangeBean createFromParcel(Parcel source) {
            return new DataChangeBean(source);
        }

        @Override
        public DataChangeBean[] newArray(int size) {
            return new DataChangeBean[size];
        }
    };
}
