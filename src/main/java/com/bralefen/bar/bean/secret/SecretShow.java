/*
 * Holds one secret question with its note, answer strings, id and create value, and moves them
 * through an Android Parcel. The BaseBean part is written first and then the five fields in a
 * fixed order. The Parcel constructor reads them back in that same order, and CREATOR rebuilds
 * instances from a parcel by calling it.
 */
package com.bralefen.bar.bean.secret;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class SecretShow extends BaseBean {

    public String id;
    public String question;
    public String note;
    public List<String> answers;
    public String create;

    public SecretShow() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state goes first so that super(in) in the reading constructor lines up
        // with it. Reordering any write here without the matching read shifts every later field.
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.question);
        dest.writeString(this.note);
        dest.writeStringList(this.answers);
        dest.writeString(this.create);
    }

    protected SecretShow(Parcel in) {
        super(in);
        this.id = in.readString();
        this.question = in.readString();
        this.note = in.readString();
        // Pairs with writeStringList, so a null answers list comes back as null rather than as an
        // empty list.
        this.answers = in.createStringArrayList();
        this.create = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The overridden createFromParcel and newArray just delegate to readShow and newShowArray,
     * which do the actual construction.
     */
    public static final Parcelable.Creator<SecretShow> CREATOR = new Parcelable.Creator<SecretShow>() {
        public SecretShow readShow(Parcel source) {
            return new SecretShow(source);
        }

        @Override
        public SecretShow createFromParcel(Parcel source) {
            return readShow(source);
        }

        public SecretShow[] newShowArray(int size) {
            return new SecretShow[size];
        }

        @Override
        public SecretShow[] newArray(int size) {
            return newShowArray(size);
        }
    };
}
