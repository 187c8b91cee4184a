// Stand-in for the Alipay ZIM face verification SDK (not served by any registry here): the result handed to ZIMCallback.
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public String reason;

    public ZIMResponse(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
