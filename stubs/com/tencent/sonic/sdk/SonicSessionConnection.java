// Stand-in for the Tencent VasSonic web page acceleration SDK (not served by any registry here): a session's connection to the page's server.
package com.tencent.sonic.sdk;

import android.content.Intent;

public abstract class SonicSessionConnection {
    protected final SonicSession session;
    protected final Intent intent;

    protected SonicSessionConnection(SonicSession session, Intent intent) {
        this.session = session;
        this.intent = intent;
    }

    public static class SessionConnectionDefaultImpl extends SonicSessionConnection {
        public SessionConnectionDefaultImpl(SonicSession session, Intent intent) {
            super(session, intent);
        }
    }
}
