package com.bralefen.tagging.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable message carrying a type, a list of tag strings and a uid so it can cross Intents or
 * Bundles. The constructor sets only type, so the list and uid stay null until a caller fills
 * them. writeToParcel and the Parcel constructor must keep the same order (int, string list,
 * string), or fields are read into the wrong slots.
 */
public class ChangeMakingsTag implements Parcelable {
    public int type;

    public List<String> makingsTagList;
    public String uid;

    /**
     * Values intended for the type field; other ints are stored and parcelled as given.
     */
    public static int TYPE_ME = 1;
    public static int TYPE_OTHER = 0;

    public ChangeMakingsTag(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // A null list is written as a marker and read back as null by createStringArrayList, so
        // null survives the round trip.
        dest.writeStringList(this.makingsTagList);
        dest.writeString(this.uid);
    }

    protected ChangeMakingsTag(Parcel in) {
        this.type = in.readInt();
        // The list comes back as a new ArrayList, not the sender's instance.
        this.makingsTagList = in.createStringArrayList();
        this.uid = in.readString();
    }

    public static final Parcelable.Creator<ChangeMakingsTag> CREATOR = new Parcelable.Creator<ChangeMakingsTag>() {
        @Override
        public ChangeMakingsTag createFromParcel(Parcel source) {
            return new ChangeMakingsTag(source);
        }

        @Override
        public ChangeMakingsTag[] newArray(int size) {
            return new ChangeMakingsTag[size];
        }
    };
}
