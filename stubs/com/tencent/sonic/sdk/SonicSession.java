// Stand-in for the Tencent VasSonic web page acceleration SDK (not served by any registry here): one page's session; once its client is ready the client loads the page's url.
package com.tencent.sonic.sdk;

public class SonicSession {
    final String url;
    final SonicSessionConfig config;
    private SonicSessionClient sessionClient;

    SonicSession(String url, SonicSessionConfig config) {
        this.url = url;
        this.config = config;
    }

    public boolean bindClient(SonicSessionClient client) {
        if (sessionClient != null) {
            return false;
        }
        sessionClient = client;
        client.session = this;
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return sessionClient;
    }

    public void destroy() {
        if (sessionClient != null) {
            sessionClient.session = null;
            sessionClient = null;
        }
    }
}
