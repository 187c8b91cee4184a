/*
 * AuchorBean subclass that adds a status code and a live id, parcelled after everything the parent
 * writes.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FightAuthorBean extends AuchorBean {
    public int status;
    public String liveid;

    public FightAuthorBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes its part first, and FightAuthorBean(Parcel) calls super(in) first, so
        // both sides line up before status and liveid.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status);
        dest.writeString(this.liveid);
    }

    protected FightAuthorBean(Parcel in) {
        super(in);
        // Read as int then string, the same order as the writes above.
        this.status = in.readInt();
        this.liveid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This CREATOR builds FightAuthorBean, so an unparcelled object keeps the subclass and its two
     * extra fields.
     */
    public static final Parcelable.Creator<FightAuthorBean> CREATOR = new Parcelable.Creator<FightAuthorBean>() {
        @Override
        public FightAuthorBean createFromParcel(Parcel source) {
            return new FightAuthorBean(source);
        }

        @Override
        public FightAuthorBean[] newArray(int size) {
            return new FightAuthorBean[size];
        }
    };
}
