// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): told when the signed-in user is put offline.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
