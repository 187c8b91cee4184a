/*
 * Describes a song for playback, filled from one of three sources: a search result Songs, a
 * locally stored MusicDBBean, or a Parcel. Each source fills a different subset of fields and
 * leaves the rest null. The twelve strings are written and read in one fixed order. isSameSong
 * compares two beans by musicid alone.
 */
package com.bralefen.kmusic.bean.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.kmusic.bean.search.Singer;
import com.bralefen.kmusic.bean.search.Song;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.music.bean.MusicDBBean;

import java.util.List;

public class KMusicBean implements Parcelable {
    public String musicid;

    public String songname;

    public String album;

    public String lyrics;

    public String origin;

    public String accompaniment;

    public String cover;

    public String singerid;

    public String singerName;

    public String singerIcon;

    public String musicLocalPath;
    public String lyricsLocalPath;

    public KMusicBean() {

    }

    /**
     * When songs.song is null, the song fields stay null. Only the first singer is copied; for
     * singers [A, B], singerid, singerName and singerIcon all come from A.
     */
    public KMusicBean(Songs songs) {
        Song song = songs.song;
        if (song != null) {
            this.musicid = song.musicid;
            this.songname = song.songname;
            this.album = song.album;
            this.lyrics = song.lyrics;
            this.origin = song.origin;
            this.accompaniment = song.accompaniment;
            this.cover = song.cover;
        }
        List<Singer> singer = songs.singer;
        if (singer != null && singer.size() > 0) {
            this.singerid = singer.get(0).singerid;
            this.singerName = singer.get(0).name;
            this.singerIcon = singer.get(0).icon;
        }
    }

    /**
     * Fills only musicid, singerName, accompaniment, musicLocalPath, lyricsLocalPath and cover.
     * musicPath lands in accompaniment and sdCardPath in musicLocalPath. songname, album, lyrics,
     * origin, singerid and singerIcon stay null.
     */
    public KMusicBean(MusicDBBean bean) {
        this.musicid = bean.id;
        this.singerName = bean.singer;
        this.accompaniment = bean.musicPath;
        this.musicLocalPath = bean.sdCardPath;
        this.lyricsLocalPath = bean.sdCardPathLyrics;
        this.cover = bean.musicIconPath;
    }

    /**
     * The write order must match the Parcel constructor exactly, string for string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicid);
        dest.writeString(songname);
        dest.writeString(album);
        dest.writeString(lyrics);
        dest.writeString(origin);
        dest.writeString(accompaniment);
        dest.writeString(cover);
        dest.writeString(singerid);
        dest.writeString(singerName);
        dest.writeString(singerIcon);
        dest.writeString(musicLocalPath);
        dest.writeString(lyricsLocalPath);
    }

    protected KMusicBean(Parcel in) {
        musicid = in.readString();
        songname = in.readString();
        album = in.readString();
        lyrics = in.readString();
        origin = in.readString();
        accompaniment = in.readString();
        cover = in.readString();
        singerid = in.readString();
        singerName = in.readString();
        singerIcon = in.readString();
        musicLocalPath = in.readString();
        lyricsLocalPath = in.readString();
    }

    public static final Parcelable.Creator<KMusicBean> CREATOR = new Parcelable.Creator<KMusicBean>() {
        @Override
        public KMusicBean[] newArray(int size) {
            return new KMusicBean[size];
        }

        @Override
        public KMusicBean createFromParcel(Parcel source) {
            return new KMusicBean(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns false whenever either bean has no musicid or the argument is null. Two beans that
     * both have a null musicid therefore do not count as the same song.
     */
    public boolean isSameSong(KMusicBean bean) {
        return (bean != null && this.musicid != null && this.musicid.equals(bean.musicid));
    }
}
