/*
 * Parcelable event with a single int type, posted on the EventBus; CheckinResultActivity posts
 * TYPE_SIGNED each time it finishes.
 */
package com.bralefen.checkin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckinEvent implements Parcelable {

    public int type;

    /**
     * The constants are 1 and 3, but type accepts any int, so receivers compare against these
     * values.
     */
    public interface Type {

        int TYPE_FIRST = 1;

        int TYPE_SIGNED = 3;
    }

    public CheckinEvent(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
    }

    protected CheckinEvent(Parcel in) {
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<CheckinEvent> CREATOR = new Parcelable.Creator<CheckinEvent>() {
        @Override
        public CheckinEvent createFromParcel(Parcel source) {
            return new CheckinEvent(source);
        }

        @Override
        public CheckinEvent[] newArray(int size) {
            return new CheckinEvent[size];
        }
    };
}
