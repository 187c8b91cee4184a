package com.bralefen.music.bean.inter;

/**
 * Single callback that hands the listener a new status object of type T.
 */
public interface ManagerDownLoadStatusCallBack<T> {

    void onStatusChanged(T t);

}
