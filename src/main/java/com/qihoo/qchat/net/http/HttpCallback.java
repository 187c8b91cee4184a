package com.qihoo.qchat.net.http;

/** The answer of an HttpAdapter request: the body of a successful response, or the error. */
public interface HttpCallback {
    void onHttpResponse(String body);

    void onHttpError(Exception e);
}
