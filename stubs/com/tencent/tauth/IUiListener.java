// Stand-in for the Tencent QQ open SDK (not served by any registry here): QQ sign-in/share; answers not available.
package com.tencent.tauth;

public interface IUiListener {
    void onCancel();
    void onComplete(Object a0);
    void onError(com.tencent.tauth.UiError a0);
}
