/*
 * Push message type that adds no fields of its own: parceling and unparceling both go straight to
 * BasePushMessage, and CREATOR lets Android rebuild an instance from a Parcel.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

public class BarH5Message extends BasePushMessage {

    public BarH5Message() {
    }
    protected BarH5Message(Parcel in) {
        super(in);
    }

    /**
     * createFromParcel reads in the same order writeToParcel wrote, because both sides go through
     * the superclass.
     */
    public static final Parcelable.Creator<BarH5Message> CREATOR = new Parcelable.Creator<BarH5Message>() {
        @Override
        public BarH5Message createFromParcel(Parcel in) {
            return new BarH5Message(in);

        }

        @Override
        public BarH5Message[] newArray(int size) {
            return new BarH5Message[size];

        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
