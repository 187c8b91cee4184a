/*
 * An empty Parcelable used as an event marker. writeToParcel writes nothing and the Parcel
 * constructor reads nothing, so a parcel round trip yields a fresh instance whose type alone
 * carries meaning.
 */
package com.bralefen.main.message.chatlist;

import android.os.Parcel;
import android.os.Parcelable;

public class SecretaryUpdateEventBean implements Parcelable {

    public SecretaryUpdateEventBean() {
    }

    protected SecretaryUpdateEventBean(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<SecretaryUpdateEventBean> CREATOR = new Creator<SecretaryUpdateEventBean>() {
        @Override
        public SecretaryUpdateEventBean createFromParcel(Parcel in) {
            return new SecretaryUpdateEventBean(in);
        }

        @Override
        public SecretaryUpdateEventBean[] newArray(int size) {
            return new SecretaryUpdateEventBean[size];
        }
    };
}
