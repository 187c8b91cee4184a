package com.bralefen.music.bean.musclist;

import com.bralefen.music.bean.MusicDBBean;

/**
 * 我的音乐列表的一行：一条已下载（或下载中）的歌曲记录，加上下载进度
 */
public class MusicListAdapterBean {
    public String id;
    public String musicPath;
    public String lyricsPath;
    public String sdCardPath;
    /**
     * MusicDBBean.MUSIC_PLAYED、MUSIC_UNDOWNLOAD 或 MUSIC_DOWNLOADED
     */
    public int played;
    public long loadingCurrent;
    public long loadingTotal;

    public MusicListAdapterBean(MusicDBBean bean) {
        id = bean.id;
        musicPath = bean.musicPath;
        lyricsPath = bean.lyricsPath;
        sdCardPath = bean.sdCardPath;
        played = bean.played;
    }
}
