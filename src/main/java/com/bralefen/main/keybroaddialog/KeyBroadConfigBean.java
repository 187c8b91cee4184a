/*
 * Carries a callback and two flags into DialogKeyBoardView.setConfig; each setter returns the same
 * bean so the calls can chain.
 */
package com.bralefen.main.keybroaddialog;

public class KeyBroadConfigBean {

    /**
     * Replaces the handle's callback when the bean is applied; a null here clears it.
     */
    public CommentKeyBroadCallBack callBack = null;

    public boolean keepInputOnSend = false;

    public boolean keybroadHeightIsTheSame = false;


    public KeyBroadConfigBean setKeepInputOnSend(boolean keepInputOnSend) {
        this.keepInputOnSend = keepInputOnSend;
        return this;
    }

    /**
     * 设置键盘面板同表情面板高度同高
     */
    public KeyBroadConfigBean setKeybroadHeightIsTheSame(boolean keybroadHeightIsTheSame) {
        this.keybroadHeightIsTheSame = keybroadHeightIsTheSame;
        return this;
    }

    public KeyBroadConfigBean setCallBack(CommentKeyBroadCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

}
