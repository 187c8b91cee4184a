package com.bralefen.bean.feed;

/**
 * 保存服务端返回的公共字段
 */
public interface IStoreData {

    void storeData(ServerData data);
}
