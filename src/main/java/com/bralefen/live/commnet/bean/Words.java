/*
 * Holds a flag, a sensitive-words string and a substitute-words string and parcels them with no
 * base class. ChatAuthorityBean nests it as a child Parcelable.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Words implements Parcelable {
    public boolean is_words;
    public String sensitive_words;
    public String substitute_words;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as one byte, 1 or 0, and any nonzero byte reads back as true. The two
        // strings follow in the order the Parcel constructor reads them.
        dest.writeByte(this.is_words ? (byte) 1 : (byte) 0);
        dest.writeString(this.sensitive_words);
        dest.writeString(this.substitute_words);
    }

    public Words() {
    }

    protected Words(Parcel in) {
        this.is_words = in.readByte() != 0;
        this.sensitive_words = in.readString();
        this.substitute_words = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Words> CREATOR = new Creator<Words>() {
        @Override
        public Words createFromParcel(Parcel source) {
            return new Words(source);
        }

        @Override
        public Words[] newArray(int size) {
            return new Words[size];
        }
    };
}
