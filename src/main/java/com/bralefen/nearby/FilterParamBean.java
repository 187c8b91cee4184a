/*
 * Parcelable holder for three integer filter values, gender, timediff and type, each -1 until
 * assigned.
 */
package com.bralefen.nearby;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterParamBean implements Parcelable {
    public int gender = -1;
    public int timediff = -1;
    public int type = -1;

    public FilterParamBean() {
    }


    /**
     * Reads the fields in the exact order writeToParcel writes them; adding or reordering a field
     * means changing both methods together.
     */
    protected FilterParamBean(Parcel in) {
        gender = in.readInt();
        timediff = in.readInt();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gender);
        dest.writeInt(timediff);
        dest.writeInt(type);
    }

    /**
     * Required by Parcelable to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<FilterParamBean> CREATOR = new Creator<FilterParamBean>() {
        @Override
        public FilterParamBean createFromParcel(Parcel in) {
            return new FilterParamBean(in);
        }

        @Override
        public FilterParamBean[] newArray(int size) {
            return new FilterParamBean[size];
        }
    };
}
