/*
 * One page of ranked songs, with a paging offset and a flag for whether more follow. It parcels
 * its own fields after BaseBean's and stores its songs as a typed list of Song, so Song.CREATOR
 * must match Song.writeToParcel.
 */
package com.bralefen.music.bean.ranking;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KMusicRanking extends BaseBean implements Serializable {
    public String offset;
    public boolean more;
    public List<Song> songs = new ArrayList<Song>();

    public KMusicRanking() {
    }

    protected KMusicRanking(Parcel in) {
        super(in);
        offset = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        more = in.readByte() != 0;
        // Replaces the preset empty list with a new list built through Song.CREATOR.
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    public static final Creator<KMusicRanking> CREATOR = new Creator<KMusicRanking>() {
        @Override
        public KMusicRanking createFromParcel(Parcel in) {
            return new KMusicRanking(in);
        }

        @Override
        public KMusicRanking[] newArray(int size) {
            return new KMusicRanking[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(offset);
        parcel.writeByte((byte) (more ? 1 : 0));
        parcel.writeTypedList(songs);
    }
}
