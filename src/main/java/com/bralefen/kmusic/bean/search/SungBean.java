/*
 * Holds sung-song results as an offset string, a more flag and a list of Songs. They are parcelled
 * in the same order as BaseSongBean, and KSungMusicCallBack delivers this type.
 */
package com.bralefen.kmusic.bean.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class SungBean extends BaseBean {
    public String offset;
    public boolean more;
    public List<Songs> songs = new ArrayList<>();
    public SungBean() {
    }

    /**
     * Must read offset, more and songs in the order writeToParcel writes them.
     */
    protected SungBean(Parcel in) {
        offset = in.readString();
        more = in.readByte() != 0;
        // A list written as null comes back null, replacing the default empty list.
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

    public static final Parcelable.Creator<SungBean> CREATOR = new Parcelable.Creator<SungBean>() {
        @Override
        public SungBean createFromParcel(Parcel in) {
            return new SungBean(in);
        }

        @Override
        public SungBean[] newArray(int size) {
            return new SungBean[size];
        }
    };
}
