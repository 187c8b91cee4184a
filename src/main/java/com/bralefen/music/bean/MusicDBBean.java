/*
 * Describes one music item as stored locally: ids, remote and SD-card paths for audio, lyrics and
 * cover, play count, length and format data. It can move between Android components as a
 * Parcelable, through CREATOR and writeToParcel, or through Java serialization. The three static
 * constants are status codes for callers to compare against.
 */
package com.bralefen.music.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MusicDBBean implements Parcelable,Serializable {

    //音乐作者ID
    public String userID;
    //音乐的唯一ID
    public String id;
    //音乐的绝对地址
    public String musicPath;
    //歌词绝对地址
    public String lyricsPath;
    //歌手的名字
    public String singer;
    //播放次数
    public int played;
    //播放 歌词
    public String content;
    //音乐名称
    public String musicName;
    //音乐播放长度
    public long musicLength;
    public int type;
    //SD卡本地路径 存储的是绝对路径
    //音乐
    public String sdCardPath;
    //歌词
    public String sdCardPathLyrics;
    //json 路径
    public String json;
    //音乐列表的背景封面
    public String musicIconPath;
    //音乐格式版本
    public int versionCode;
    //音乐格式创建时间
    public long createTime;
    //音乐播放状态
    public static final int MUSIC_PLAYED = 100;
    //音乐未下载
    public static final int MUSIC_UNDOWNLOAD = 101;
    //音乐已下载完成
    public static final int MUSIC_DOWNLOADED = 102;




    public MusicDBBean() {
    }

    /**
     * Rebuilds a bean from a parcel written by writeToParcel. Each field must be read in exactly
     * the order and type it was written, or every later field shifts and gets wrong values. All
     * sixteen instance fields are restored.
     */
    public MusicDBBean(Parcel in) {
        id = in.readString();
        type = in.readInt();
        userID = in.readString();
        sdCardPath = in.readString();
        versionCode = in.readInt();
        singer = in.readString();
        content = in.readString();
        musicName = in.readString();
        createTime = in.readLong();
        musicLength = in.readLong();
        played = in.readInt();
        musicPath = in.readString();
        lyricsPath = in.readString();
        sdCardPathLyrics = in.readString();
        json = in.readString();
        musicIconPath = in.readString();
    }

    /**
     * Parcel and Intent extras use this to recreate beans; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<MusicDBBean> CREATOR = new Creator<MusicDBBean>() {
        @Override
        public MusicDBBean createFromParcel(Parcel in) {
            return new MusicDBBean(in);
        }

        @Override
        public MusicDBBean[] newArray(int size) {
            return new MusicDBBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the contract the Parcel constructor reads back, so a new field must
        // be added at the same position in both.
        parcel.writeString(id);
        parcel.writeInt(type);
        parcel.writeString(userID);
        parcel.writeString(sdCardPath);
        parcel.writeInt(versionCode);
        parcel.writeString(singer);
        parcel.writeString(content);
        parcel.writeString(musicName);
        parcel.writeLong(createTime);
        parcel.writeLong(musicLength);
        parcel.writeInt(played);
        parcel.writeString(musicPath);
        parcel.writeString(lyricsPath);
        parcel.writeString(sdCardPathLyrics);
        parcel.writeString(json);
        parcel.writeString(musicIconPath);
    }


}
