/*
 * Parcelable event that carries a single integer event type, with a fixed channel name constant
 * and a default event code of 1 in Event.
 */
package com.bralefen.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareHJEvent implements Parcelable {

    public static final String CHANNEL_NAME = "hj";

    public interface Event {
        int DEFAULT_EVENT = 1;//普通的event
    }

    /**
     * Both constructors overwrite this, so the 0 default is not seen on a built instance.
     */
    public int eventType = 0;

    public ShareHJEvent(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Reads back the single int that writeToParcel writes.
     */
    protected ShareHJEvent(Parcel in) {
        eventType = in.readInt();
    }

    public static final Creator<ShareHJEvent> CREATOR = new Creator<ShareHJEvent>() {
        @Override
        public ShareHJEvent createFromParcel(Parcel in) {
            return new ShareHJEvent(in);
        }

        @Override
        public ShareHJEvent[] newArray(int size) {
            return new ShareHJEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType);
    }
}
