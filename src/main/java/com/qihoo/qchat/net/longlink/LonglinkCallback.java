package com.qihoo.qchat.net.longlink;

/** What the long link reports, through C2Java: its login status and each message it gets. */
public interface LonglinkCallback {
    void onLonglinkLoginStatus(int action, int st, int errType, int errCode, String errMsg);

    void onLonglinkGetMsg(int method, byte[] responseData);
}
