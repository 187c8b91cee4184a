/*
 * Result hooks that deliver a SearchBean on success or an int code on failure.
 */
package com.bralefen.kmusic.callback;

import com.bralefen.kmusic.bean.search.SearchBean;

public abstract class KSearchMusicCallBack {
    public abstract void onSuccess(SearchBean searchBean);

    public abstract void onFailure(int code);
}
