// Stand-in for Tencent VasSonic (not served by any registry here): web page acceleration SDK.
package com.tencent.sonic.sdk;

public class SonicSession {
    public void bindClient(Object a0) {}
    public void destroy() {}
    public void getSessionClient() {}
}
