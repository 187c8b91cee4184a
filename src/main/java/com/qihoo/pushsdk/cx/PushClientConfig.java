package com.qihoo.pushsdk.cx;

/** Stand-in of the maker's push SDK's settings: whether the app parses messages itself. */
public class PushClientConfig {
    private static boolean sCloseSdkParseMessage;

    public static void setCloseSdkParseMessage(boolean close) {
        sCloseSdkParseMessage = close;
    }
}
