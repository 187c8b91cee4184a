package com.bralefen.music.bean.inter;

import com.bralefen.music.bean.musclist.MusicListAdapterBean;

import java.util.ArrayList;

/**
 * Delivers a full list of music list adapter items, or an int error code on failure.
 */
public interface ManagerSearchMusicALLCallBack {

    void onSuccess(ArrayList<MusicListAdapterBean> list);

    void onError(int ErroType);

}
