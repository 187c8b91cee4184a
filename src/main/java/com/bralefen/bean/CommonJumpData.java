/*
 * Describes a jump target as a type string plus a string-to-string map of parameters, and parcels
 * both. The map goes through writeMap and comes back through readHashMap, so the rebuilt data is a
 * HashMap; a null map round-trips as null.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class CommonJumpData implements Parcelable {
    public String type;
    public HashMap<String,String> data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeMap(data);
    }

    public CommonJumpData(Parcel in) {
        this.type = in.readString();
        // The system class loader from HashMap.class is enough here because the map holds only
        // Strings.
        this.data = in.readHashMap(HashMap.class.getClassLoader());
    }


    public CommonJumpData() {

    }

    public static final Creator<CommonJumpData> CREATOR = new Creator<CommonJumpData>() {
        @Override
        public CommonJumpData createFromParcel(Parcel source) {
            return new CommonJumpData(source);
        }

        @Override
        public CommonJumpData[] newArray(int size) {
            return new CommonJumpData[size];
        }
    };
}
