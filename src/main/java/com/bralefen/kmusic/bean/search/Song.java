/*
 * Parcelable song record holding string metadata and two flags. The parcel layout is BaseBean's
 * own data first, then ten strings, then chosen and isSelected as single bytes. The Parcel
 * constructor must read in exactly that order, because a Parcel stores only values in sequence.
 */
package com.bralefen.kmusic.bean.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class Song extends BaseBean implements Parcelable {

    public String musicid;
    public String songname;
    public String album;
    public String lyrics;
    public String origin;
    public String accompaniment;
    public String cover;
    public String duration;
    public String choices;
    public String selects;
    public boolean chosen;

    /**
     * Travels through the parcel like chosen, as a 1 or 0 byte, so it survives a round trip.
     */
    public boolean isSelected;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written before the subclass fields so that super(in) in the Parcel constructor consumes
        // the same bytes first.
        super.writeToParcel(dest, flags);
        dest.writeString(musicid);
        dest.writeString(songname);
        dest.writeString(album);
        dest.writeString(lyrics);
        dest.writeString(origin);
        dest.writeString(accompaniment);
        dest.writeString(cover);
        dest.writeString(duration);
        dest.writeString(choices);
        dest.writeString(selects);
        dest.writeByte((byte) (chosen ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    public Song() {
    }

    protected Song(Parcel in) {
        super(in);
        musicid = in.readString();
        songname = in.readString();
        album = in.readString();
        lyrics = in.readString();
        origin = in.readString();
        accompaniment = in.readString();
        cover = in.readString();
        duration = in.readString();
        choices = in.readString();
        selects = in.readString();
        // Any nonzero byte reads as true, while writeToParcel only ever writes 1 or 0.
        chosen = in.readByte() != 0;
        isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Songs reaches this CREATOR when it reads its song through readParcelable with this class's
     * loader.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
