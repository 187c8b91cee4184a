/*
 * One song entry in a ranking, holding ids, names, text and paths, plus screen state: playing
 * status, list membership and loading progress. Only the six text fields are parcelled after
 * BaseBean's, so the state fields and dbBean return to their defaults after unparcelling. A stored
 * MusicDBBean can also be turned into a Song.
 */
package com.bralefen.music.bean.ranking;

import android.os.Parcel;

import com.bralefen.music.bean.MusicDBBean;
import com.lidroid.xutils.BaseBean;

import java.io.Serializable;

public class Song extends BaseBean implements Serializable {
    public String songid;
    public String songname;
    public String singer;
    public String content;
    public String lyricspath;
    public String voicepath;
    public int playingStatus = 0;
    public boolean inList = false;
    /**
     * -1 in both counters means no loading progress is known yet.
     */
    public long loadingTotal = -1;
    public long loadingCurrent = -1;
    public MusicDBBean dbBean;


    public Song() {
    }

    protected Song(Parcel in) {
        // BaseBean's fields come first, matching the super call that starts writeToParcel.
        super(in);
        songid = in.readString();
        songname = in.readString();
        singer = in.readString();
        content = in.readString();
        lyricspath = in.readString();
        voicepath = in.readString();
    }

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

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(songid);
        parcel.writeString(songname);
        parcel.writeString(singer);
        parcel.writeString(content);
        parcel.writeString(lyricspath);
        parcel.writeString(voicepath);
    }

    /**
     * Copies id, name, singer, content, lyrics path and music path from dbBean. The dbBean field
     * itself is not set, and a null argument throws NullPointerException.
     */
    public Song(MusicDBBean dbBean) {
        this.songid = dbBean.id;
        this.songname = dbBean.musicName;
        this.singer = dbBean.singer;
        this.content = dbBean.content;
        this.lyricspath = dbBean.lyricsPath;
        this.voicepath = dbBean.musicPath;
    }
}
