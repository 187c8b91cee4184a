package com.qihoo.qchatkit.appintf.net;

/**
 * One request of the app's group-chat server, which the app registers with AsyncNetHelper.
 * request() reads its parameters by position and answers mActionListener.
 */
public abstract class NetAction {
    protected NetActionListener mActionListener;

    public void setActionListener(NetActionListener listener) {
        mActionListener = listener;
    }

    public abstract void request(String... params);
}
