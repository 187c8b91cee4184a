/*
 * Result hooks that deliver a SelectedSongBean on success or an int code on failure.
 */
package com.bralefen.kmusic.callback;

import com.bralefen.kmusic.bean.search.SelectedSongBean;

public abstract class KSelectedSongMusicCallBack {
    public abstract void onSuccess(SelectedSongBean selectedSongBean);

    public abstract void onFailure(int code);
}
