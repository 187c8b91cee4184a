package com.bralefen.music.bean.inter;

import com.bralefen.music.bean.search.MusicSearchBean;

/**
 * Reports a finished search as a MusicSearchBean, or an int error code.
 */
public interface ManagerSearchCallBack {


    void onSuccess(MusicSearchBean searchBean);

    void onError(int ErroType);
}
