// Stand-in for the QQ connect SDK (Tencent tauth; not served by any registry here): told how a sign-in or share ended.
package com.tencent.tauth;

public interface IUiListener {
    void onCancel();

    void onComplete(Object response);

    void onError(UiError error);
}
