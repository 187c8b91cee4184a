/*
 * Carries a single int code between Android components through a Parcel: writeToParcel writes it
 * as one int, and the Parcel constructor, which CREATOR calls, reads it back.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloseMusicFragmentBean implements Parcelable{
    public static final int TYPE_CHOOSE_MUSIC=1;
    public static final int TYPE_DEL_MV=2;
    /**
     * Expected to hold TYPE_CHOOSE_MUSIC or TYPE_DEL_MV, though the constructor accepts any int
     * without checking it.
     */
    public int type;

    public CloseMusicFragmentBean(int type){
        this.type=type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
    }

    protected CloseMusicFragmentBean(Parcel in) {
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<CloseMusicFragmentBean> CREATOR = new Parcelable.Creator<CloseMusicFragmentBean>() {
        @Override
        public CloseMusicFragmentBean createFromParcel(Parcel source) {
            return new CloseMusicFragmentBean(source);
        }

        @Override
        public CloseMusicFragmentBean[] newArray(int size) {
            return new CloseMusicFragmentBean[size];
        }
    };
}
