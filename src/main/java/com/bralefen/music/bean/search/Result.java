/*
 * One search hit with song ids, names, text and paths, plus screen state: playing status, list
 * membership, a background flag and loading progress. Parcelling carries only the six text fields
 * after BaseBean's, so the state fields and dbBean return to their defaults on the other side. The
 * last constructor turns a MusicDBBean into a Result.
 */
package com.bralefen.music.bean.search;

import android.os.Parcel;

import com.bralefen.music.bean.MusicDBBean;
import com.lidroid.xutils.BaseBean;

import java.io.Serializable;

public class Result extends BaseBean implements Serializable {

    public String songid;
    public String songname;
    public String singer;
    public String content;
    public String lyricspath;
    public String voicepath;
    public int playingStatus = 0;
    public boolean inList = false;
    public boolean isBackground = false;
    /**
     * -1 in both counters means no loading progress has been reported.
     */
    public long loadingTotal = -1;
    public long loadingCurrent = -1;
    public MusicDBBean dbBean;

    public Result() {
    }

    protected Result(Parcel in) {
        // Reads in the same order writeToParcel writes: BaseBean first, then songid through
        // voicepath.
        super(in);
        songid = in.readString();
        songname = in.readString();
        singer = in.readString();
        content = in.readString();
        lyricspath = in.readString();
        voicepath = in.readString();
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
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
     * is left unset, and a null argument throws NullPointerException.
     */
    public Result(MusicDBBean dbBean) {
        this.songid = dbBean.id;
        this.songname = dbBean.musicName;
        this.singer = dbBean.singer;
        this.content = dbBean.content;
        this.lyricspath = dbBean.lyricsPath;
        this.voicepath = dbBean.musicPath;
    }
}
