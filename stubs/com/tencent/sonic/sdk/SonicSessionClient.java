// Stand-in for the Tencent VasSonic web page acceleration SDK (not served by any registry here): the bridge to the WebView; the page always loads from the network by the WebView itself.
package com.tencent.sonic.sdk;

import android.os.Bundle;

import java.util.HashMap;

public abstract class SonicSessionClient {
    SonicSession session;

    public abstract void loadUrl(String url, Bundle extraData);

    public abstract void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    public abstract void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding,
                                                      String historyUrl, HashMap<String, String> headers);

    /** The WebView is ready: loads the session's url. */
    public void clientReady() {
        if (session != null) {
            loadUrl(session.url, null);
        }
    }

    public void pageFinish(String url) {
    }

    /** A resource from the session's cache, or null to let the WebView fetch it; nothing is cached here. */
    public Object requestResource(String url) {
        return null;
    }

    /** The page was loaded whole, so there is no difference data: the callback gets an empty string. */
    public void getDiffData(SonicDiffDataCallback callback) {
        callback.callback("");
    }
}
