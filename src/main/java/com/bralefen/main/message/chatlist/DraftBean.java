/*
 * A Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing back. MessageUtils.postDraftEvent posts a new instance on the event bus, so only its
 * type carries meaning.
 */
package com.bralefen.main.message.chatlist;

import android.os.Parcel;
import android.os.Parcelable;

public class DraftBean implements Parcelable {

    public DraftBean() {	}
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected DraftBean(Parcel in) {
    }

    public static final Creator<DraftBean> CREATOR = new Creator() {
        public DraftBean createFromParcel(Parcel source) {
            return new DraftBean(source);
        }

        public DraftBean[] newArray(int size) {
            return new DraftBean[size];
        }
    };
}
