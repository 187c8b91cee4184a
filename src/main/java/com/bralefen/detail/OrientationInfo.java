/*
 * Carries an orientation value that ActivityRotateHelper posts on the event bus after each applied
 * switch, and parcels that single int.
 */
package com.bralefen.detail;

import android.os.Parcel;
import android.os.Parcelable;

public class OrientationInfo implements Parcelable {
    /**
     * Holds the helper's currentOrientation, which may be an ActivityInfo constant or the literal
     * 2.
     */
    public int requestOrietation;

    public OrientationInfo(int requestOrietation) {
        this.requestOrietation = requestOrietation;
    }

    protected OrientationInfo(Parcel in) {
        this.requestOrietation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestOrietation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrientationInfo> CREATOR = new Creator<OrientationInfo>() {
        @Override
        public OrientationInfo createFromParcel(Parcel in) {
            return new OrientationInfo(in);
        }

        @Override
        public OrientationInfo[] newArray(int size) {
            return new OrientationInfo[size];
        }
    };
}
