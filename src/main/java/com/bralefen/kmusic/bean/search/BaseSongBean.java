/*
 * Parcelable page of song results: an offset string, a more flag and a list of Songs entries. They
 * are written to and read back from a Parcel in one fixed order.
 */
package com.bralefen.kmusic.bean.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class BaseSongBean extends BaseBean {
    public String offset;
    public boolean more;
    public List<Songs> songs = new ArrayList<>();
    public BaseSongBean() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: offset, more as one byte,
     * then songs. A Parcel has no field names, so changing one side alone corrupts every later
     * read.
     */
    protected BaseSongBean(Parcel in) {
        offset = in.readString();
        more = in.readByte() != 0;
        // A list written as null comes back null here and replaces the default empty list.
        songs = in.createTypedArrayList(Songs.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offset);
        dest.writeByte((byte) (more ? 1 : 0));
        dest.writeTypedList(songs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BaseSongBean> CREATOR = new Parcelable.Creator<BaseSongBean>() {
        @Override
        public BaseSongBean createFromParcel(Parcel in) {
            return new BaseSongBean(in);
        }

        @Override
        public BaseSongBean[] newArray(int size) {
            return new BaseSongBean[size];
        }
    };
}
