package com.bralefen.music.bean.inter;

import com.bralefen.music.bean.search.Result;

/**
 * Download outcome callback like the one for stored music, but it carries a search Result instead.
 */
public interface ManagerDownResultLoadCallBack {

        void onSuccess(Result result);

        void onError(int ErroType, Result result);

        void onProgress(Result result, long pos, long total);

}
