// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): a conversation with one peer or group.
package com.tencent.imsdk;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Marks the conversation read up to lastRead (all when null); no IM service here, so it answers the error. */
    public void setReadMessage(TIMMessage lastRead, TIMCallBack callBack) {
        TIMManager.getInstance().answerNotLoggedIn(callBack);
    }
}
