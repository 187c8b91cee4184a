/*
 * Holds three strings (start, end, pause) and three float durations, and moves them through an
 * Android Parcel. writeToParcel writes the strings and then the floats in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.bralefen.chip;

import android.os.Parcel;
import android.os.Parcelable;

public class ChipGiftAnimation implements Parcelable {

    public String start;
    public String end;
    public String pause;
    public float start_duration;
    public float pause_duration;
    public float end_duration;

    public ChipGiftAnimation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.start);
        dest.writeString(this.end);
        dest.writeString(this.pause);
        dest.writeFloat(this.start_duration);
        dest.writeFloat(this.pause_duration);
        dest.writeFloat(this.end_duration);
    }

    /**
     * Reads must follow writeToParcel field for field, since the parcel carries no names. Swapping
     * two reads here would put pause's string into end and shift every later value.
     */
    protected ChipGiftAnimation(Parcel in) {
        this.start = in.readString();
        this.end = in.readString();
        this.pause = in.readString();
        this.start_duration = in.readFloat();
        this.pause_duration = in.readFloat();
        this.end_duration = in.readFloat();
    }

    public static final Parcelable.Creator<ChipGiftAnimation> CREATOR = new Parcelable.Creator<ChipGiftAnimation>() {
        @Override
        public ChipGiftAnimation createFromParcel(Parcel source) {
            return new ChipGiftAnimation(source);
        }

        @Override
        public ChipGiftAnimation[] newArray(int size) {
            return new ChipGiftAnimation[size];
        }
    };
}
