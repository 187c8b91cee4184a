/*
 * Holds one page of a singer's songs together with paging data, and parcels itself after
 * BaseBean's own fields.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class SingerSongsBean extends BaseBean{
    public ArrayList<JsonSongBean> songs;
    public String offset;
    public boolean more;
    public String total;

    public SingerSongsBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's fields go first; the Parcel constructor's super(in) reads them first, so both
        // sides must keep this order.
        super.writeToParcel(dest, flags);
        // writeTypedList stores each JsonSongBean without its class name, so the reader must name
        // JsonSongBean.CREATOR. A null list is written as -1, which createTypedArrayList turns
        // back into null.
        dest.writeTypedList(this.songs);
        dest.writeString(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeString(this.total);
    }

    protected SingerSongsBean(Parcel in) {
        super(in);
        this.songs = in.createTypedArrayList(JsonSongBean.CREATOR);
        this.offset = in.readString();
        this.more = in.readByte() != 0;
        this.total = in.readString();
    }

    public static final Parcelable.Creator<SingerSongsBean> CREATOR = new Parcelable.Creator<SingerSongsBean>() {
        @Override
        public SingerSongsBean createFromParcel(Parcel source) {
            return new SingerSongsBean(source);
        }

        @Override
        public SingerSongsBean[] newArray(int size) {
            return new SingerSongsBean[size];
        }
    };
}
