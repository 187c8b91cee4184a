/*
 * Pairs one Song with its list of Singer entries for parcelling. It also gives the first singer's
 * name, or an empty string when there is none.
 */
package com.bralefen.kmusic.bean.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class Songs extends BaseBean  implements  Parcelable{
    public Song song;
    public List<Singer> singer = new ArrayList<>();

    public Songs() {
    }

    protected Songs(Parcel in) {
        // readParcelable reads the class name that writeParcelable stored, so Song's class loader
        // is needed to find Song.CREATOR. A null song round-trips as null.
        song = in.readParcelable(Song.class.getClassLoader());
        singer = in.createTypedArrayList(Singer.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(song, flags);
        dest.writeTypedList(singer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Songs> CREATOR = new Creator<Songs>() {
        @Override
        public Songs createFromParcel(Parcel in) {
            return new Songs(in);
        }

        @Override
        public Songs[] newArray(int size) {
            return new Songs[size];
        }
    };

    /**
     * Returns an empty string when the list is null or empty or its first entry is null. With the
     * list [null, X] it returns an empty string and never looks at X.
     */
    public String getFirstSingerName() {
        if (singer != null  && singer.size() > 0 && singer.get(0) != null) {
            return singer.get(0).name;
        }
        return "";
    }
}
