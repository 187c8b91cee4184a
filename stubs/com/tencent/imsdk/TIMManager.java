// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): set-up, sign-in and listeners. There is no IM service here: sign-in answers "not available" through the callback, the user stays signed out and no message arrives.
package com.tencent.imsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TIMManager {
    /** Login status: signed out. */
    private static final int STATUS_LOGGED_OUT = 3;
    private static final int ERR_NO_SERVICE = -1;
    private static final int ERR_NOT_LOGGED_IN = -2;
    private static final TIMManager INSTANCE = new TIMManager();

    private boolean inited;
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig;
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        sdkConfig = config;
        inited = true;
        return true;
    }

    public boolean isInited() {
        return inited;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public int getLoginStatus() {
        return STATUS_LOGGED_OUT;
    }

    /** The signed-in user: none. */
    public String getLoginUser() {
        return null;
    }

    public void login(String userId, String userSig, TIMCallBack callBack) {
        if (callBack != null) {
            callBack.onError(ERR_NO_SERVICE, "IM service not available");
        }
    }

    /** Signing out always succeeds: the user is signed out. */
    public void logout(TIMCallBack callBack) {
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    void answerNotLoggedIn(TIMCallBack callBack) {
        if (callBack != null) {
            callBack.onError(ERR_NOT_LOGGED_IN, "not logged in");
        }
    }
}
