package com.bralefen.toffee;

/**
 * 美拍插件预加载接口
 * */
public interface IToffeePluginPreloadListener {
    /**
     * 美拍预加载开始事件
     * */
    void onPreloadStart();
    /**
     * 美拍预加载更新进度
     * */
    void onPreloadProgress(int progress);
    /**
     * 美拍预加载成功事件
     * */
    void onPreloadSuccess();
    /**
     * 美拍预加载失败事件
     * */
    void onPreloadFailed();
}
