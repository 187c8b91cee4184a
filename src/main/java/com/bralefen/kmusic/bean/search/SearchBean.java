/*
 * Holds search results as an offset string, a more flag and a list of Songs. They are parcelled in
 * the same field order as BaseSongBean, and KSearchMusicCallBack hands this type to its onSuccess.
 */
package com.bralefen.kmusic.bean.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class SearchBean extends BaseBean {
    public String offset;
    public boolean more;
    public List<Songs> songs = new ArrayList<>();

    public SearchBean() {
    }

    /**
     * Read order must mirror writeToParcel exactly: string, byte, typed list.
     */
    protected SearchBean(Parcel in) {
        offset = in.readString();
        more = in.readByte() != 0;
        // Each element is rebuilt through Songs.CREATOR, and a list written as null comes back as
        // null, not empty.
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

    public static final Parcelable.Creator<SearchBean> CREATOR = new Parcelable.Creator<SearchBean>() {
        @Override
        public SearchBean createFromParcel(Parcel in) {
            return new SearchBean(in);
        }

        @Override
        public SearchBean[] newArray(int size) {
            return new SearchBean[size];
        }
    };
}
