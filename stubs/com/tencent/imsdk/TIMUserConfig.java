// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): the listeners and options of the signed-in user.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;

public class TIMUserConfig {
    TIMUserStatusListener userStatusListener;
    TIMConnListener connectionListener;
    TIMGroupEventListener groupEventListener;
    TIMRefreshListener refreshListener;
    TIMMessageReceiptListener messageReceiptListener;
    boolean storage = true;
    boolean readReceipt;

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
        return this;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        connectionListener = listener;
        return this;
    }

    public TIMUserConfig setGroupEventListener(TIMGroupEventListener listener) {
        groupEventListener = listener;
        return this;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Keeps messages in memory only. */
    public TIMUserConfig disableStorage() {
        storage = false;
        return this;
    }

    public TIMUserConfig enableReadReceipt(boolean enable) {
        readReceipt = enable;
        return this;
    }

    public TIMUserConfig setMessageReceiptListener(TIMMessageReceiptListener listener) {
        messageReceiptListener = listener;
        return this;
    }
}
