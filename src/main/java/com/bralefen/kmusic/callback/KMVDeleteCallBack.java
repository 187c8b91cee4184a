package com.bralefen.kmusic.callback;

/**
 * 删除演唱视频的结果
 */
public abstract class KMVDeleteCallBack {
    public abstract void onSuccess();
    public abstract void onFailure();
}
