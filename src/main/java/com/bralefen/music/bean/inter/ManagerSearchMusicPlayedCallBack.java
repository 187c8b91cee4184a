package com.bralefen.music.bean.inter;

import com.bralefen.music.bean.MusicDBBean;

import java.util.List;

/**
 * Delivers a list of MusicDBBean entries, or an int error code on failure.
 */
public interface ManagerSearchMusicPlayedCallBack {

    void onSuccess(List<MusicDBBean> list);

    void onError(int ErroType);

}
