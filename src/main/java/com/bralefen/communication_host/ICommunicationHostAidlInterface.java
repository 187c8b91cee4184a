package com.bralefen.communication_host;

/**
 * 宿主的通信服务：把一条通知交给某个插件里登记的监听者
 */
public interface ICommunicationHostAidlInterface {
    /**
     * @param target 插件名
     * @param action 通知的动作
     */
    void notifyListeners(String target, String action, NotifyData data);
}
