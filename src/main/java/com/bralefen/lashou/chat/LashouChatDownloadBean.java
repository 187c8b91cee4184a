/*
 * Parcelable holder for an id and two strings named left and right. writeToParcel and the Parcel
 * constructor must keep the same order, id then left then right, because values are read back by
 * position; CREATOR rebuilds instances from a Parcel.
 */
package com.bralefen.lashou.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class LashouChatDownloadBean implements Parcelable {
    public String id;
    public String left;
    public String right;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.left);
        dest.writeString(this.right);
    }

    public LashouChatDownloadBean() {
    }

    protected LashouChatDownloadBean(Parcel in) {
        this.id = in.readString();
        this.left = in.readString();
        this.right = in.readString();
    }

    public static final Parcelable.Creator<LashouChatDownloadBean> CREATOR = new Parcelable.Creator<LashouChatDownloadBean>() {
        @Override
        public LashouChatDownloadBean createFromParcel(Parcel source) {
            return new LashouChatDownloadBean(source);
        }

        @Override
        public LashouChatDownloadBean[] newArray(int size) {
            return new LashouChatDownloadBean[size];
        }
    };
}
