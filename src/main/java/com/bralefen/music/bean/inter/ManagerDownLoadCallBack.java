package com.bralefen.music.bean.inter;

import com.bralefen.music.bean.MusicDBBean;

/**
 * Receives the outcome of downloading a MusicDBBean: completion, an int error code, or bytes done
 * against total.
 */
public interface ManagerDownLoadCallBack {

        void onSuccess(MusicDBBean bean);

        void onError(int ErroType, MusicDBBean bean);

        void onProgress(MusicDBBean bean, long pos, long total);

}
