/*
 * Result hooks that receive a list of MVAdapterBean items or an int failure code.
 */
package com.bralefen.kmusic.callback;

import com.bralefen.kmusic.bean.mvdb.MVAdapterBean;

import java.util.List;

public abstract class MVDataCallBack {
    public abstract void onSuccess(List<MVAdapterBean> list);
    public abstract void onFailure(int code);
}
