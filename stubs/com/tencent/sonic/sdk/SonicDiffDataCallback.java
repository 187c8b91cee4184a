// Stand-in for the Tencent VasSonic web page acceleration SDK (not served by any registry here): receives a page's difference data.
package com.tencent.sonic.sdk;

public interface SonicDiffDataCallback {
    void callback(String diffData);
}
