package com.bralefen.kmusic.bean.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 已点歌曲的一页，与其他歌曲列表的分页相同
 */
public class SelectedSongBean extends BaseSongBean {

    public SelectedSongBean() {
    }

    protected SelectedSongBean(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SelectedSongBean> CREATOR = new Parcelable.Creator<SelectedSongBean>() {
        @Override
        public SelectedSongBean createFromParcel(Parcel in) {
            return new SelectedSongBean(in);
        }

        @Override
        public SelectedSongBean[] newArray(int size) {
            return new SelectedSongBean[size];
        }
    };
}
