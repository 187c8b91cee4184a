// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): the answer to one request.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
