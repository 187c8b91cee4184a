/*
 * Request listener base that carries the message a request was made for, so response callbacks can
 * update that same message object.
 */
package com.bralefen.yuewan.message.chat.group;

import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.yuewan.message.chat.message.CommonMessage;
import com.lidroid.xutils.BaseBean;

/**
 * 请求对象，该请求对应的消息
 */

public abstract class MessageRequestListener implements ModelRequestListener<BaseBean> {
    private CommonMessage message;

    public MessageRequestListener(CommonMessage message) {
        this.message = message;
    }

    public CommonMessage getMessage() {
        return message;
    }
}
