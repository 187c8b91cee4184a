/*
 * Result hooks that deliver a SungBean on success or an int failure code.
 */
package com.bralefen.kmusic.callback;

import com.bralefen.kmusic.bean.search.SungBean;

public abstract class KSungMusicCallBack {
    public abstract void onSuccess(SungBean sungBean);

    public abstract void onFailure(int code);
}
