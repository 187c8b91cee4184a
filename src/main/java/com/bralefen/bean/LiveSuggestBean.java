/*
 * Carries one live id on top of whatever BaseBean holds, and lets it travel through a Parcel.
 * writeToParcel and the Parcel constructor mirror each other: parent state first, then liveid.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class LiveSuggestBean extends BaseBean {

    public String liveid;

    @Override
    public String toString() {
        return "LiveSuggestBean{" +
                "liveid='" + liveid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor calls super(in) before reading liveid, so the parent must also
        // write first here; swapping either side shifts every later read.
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
    }

    public LiveSuggestBean() {
    }

    protected LiveSuggestBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
    }

    public static final Parcelable.Creator<LiveSuggestBean> CREATOR = new Parcelable.Creator<LiveSuggestBean>() {
        @Override
        public LiveSuggestBean createFromParcel(Parcel source) {
            return new LiveSuggestBean(source);
        }

        @Override
        public LiveSuggestBean[] newArray(int size) {
            return new LiveSuggestBean[size];
        }
    };
}
