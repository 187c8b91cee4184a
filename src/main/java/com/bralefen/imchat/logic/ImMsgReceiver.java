package com.bralefen.imchat.logic;

import com.bralefen.im.IMManager;
import com.bralefen.im.bean.PeerImBean;
import com.bralefen.manager.EventBusManager;

/**
 * 长连接推送通道收到的 IM 消息：与 IM 通道的单聊消息一样，交给 PeerMessageWrapper 解析
 */
public class ImMsgReceiver {

    private static volatile ImMsgReceiver instance;

    public static ImMsgReceiver getInstance() {
        if (instance == null) {
            synchronized (ImMsgReceiver.class) {
                if (instance == null) {
                    instance = new ImMsgReceiver();
                }
            }
        }
        return instance;
    }

    private ImMsgReceiver() {
    }

    /**
     * 确保推送总线上有 PeerMessageWrapper 接收消息
     */
    public void init() {
        IMManager.getInstance();
    }

    public void handleMessage(String json) {
        PeerImBean bean = new PeerImBean();
        bean.type = 2;
        bean.content = json;
        bean.sendTime = System.currentTimeMillis();
        bean.localTime = bean.sendTime;
        EventBusManager.getInstance().getPushBus().post(bean);
    }
}
