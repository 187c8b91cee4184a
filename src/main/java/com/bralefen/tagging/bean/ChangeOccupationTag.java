package com.bralefen.tagging.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable message pairing a type with one occupation label so it can be passed between
 * components. Only type is set by the public constructor, leaving the label null until assigned.
 * Writer and Parcel constructor share a fixed order, int then string, and both must change
 * together when a field is added.
 */
public class ChangeOccupationTag implements Parcelable {
    public int type;
    public String occupationLabel;

    /**
     * Same values as ChangeMakingsTag uses for its type field.
     */
    public static int TYPE_ME = 1;
    public static int TYPE_OTHER = 0;

    public ChangeOccupationTag(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // A null label is written and read back as null.
        dest.writeString(this.occupationLabel);
    }

    protected ChangeOccupationTag(Parcel in) {
        this.type = in.readInt();
        this.occupationLabel = in.readString();
    }

    public static final Parcelable.Creator<ChangeOccupationTag> CREATOR = new Parcelable.Creator<ChangeOccupationTag>() {
        @Override
        public ChangeOccupationTag createFromParcel(Parcel source) {
            return new ChangeOccupationTag(source);
        }

        @Override
        public ChangeOccupationTag[] newArray(int size) {
            return new ChangeOccupationTag[size];
        }
    };
}
