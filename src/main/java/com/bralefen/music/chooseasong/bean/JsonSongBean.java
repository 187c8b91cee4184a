/*
 * Wraps one Song so it can travel in a Parcel, and serves as the element type of SingerSongsBean's
 * song list.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.kmusic.bean.search.Song;

public class JsonSongBean implements Parcelable {
    public Song song;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.song, flags);
    }

    public JsonSongBean() {
    }

    protected JsonSongBean(Parcel in) {
        // readParcelable needs Song's class loader to rebuild the nested object; a null song
        // written by writeToParcel comes back as null.
        this.song = in.readParcelable(Song.class.getClassLoader());
    }

    public static final Parcelable.Creator<JsonSongBean> CREATOR = new Parcelable.Creator<JsonSongBean>() {
        @Override
        public JsonSongBean createFromParcel(Parcel source) {
            return new JsonSongBean(source);
        }

        @Override
        public JsonSongBean[] newArray(int size) {
            return new JsonSongBean[size];
        }
    };
}
