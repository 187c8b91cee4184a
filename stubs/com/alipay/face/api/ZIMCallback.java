// Stand-in for the Alipay ZIM face verification SDK (not served by any registry here): the verify result callback.
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
