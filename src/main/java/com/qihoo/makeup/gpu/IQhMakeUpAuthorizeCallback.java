package com.qihoo.makeup.gpu;

/** The answer of the beauty filter's licence check: 0 when it may be used. */
public interface IQhMakeUpAuthorizeCallback {
    void onMakeUpAuthorizeCallback(int result);
}
