/*
 * A small event object that names what happened by an integer type and is parcelled as a single
 * int.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LotteryEvent implements Parcelable {


    /**
     * Defaults to 0, which matches no constant in Event; LotteryGiftDialog closes only on
     * DISMISS_TYPE events.
     */
    public int eventType = 0;

    public interface Event {
        public static final int DISMISS_TYPE = 1;
    }

    public LotteryEvent(int type){
        this.eventType = type;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.eventType);
    }

    protected LotteryEvent(Parcel in) {
        this.eventType = in.readInt();
    }

    public static final Creator<LotteryEvent> CREATOR = new Creator<LotteryEvent>() {
        @Override public LotteryEvent createFromParcel(Parcel source) {
            return new LotteryEvent(source);
        }

        @Override public LotteryEvent[] newArray(int size) {
            return new LotteryEvent[size];
        }
    };
}
