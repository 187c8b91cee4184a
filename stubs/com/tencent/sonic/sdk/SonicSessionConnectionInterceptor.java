// Stand-in for the Tencent VasSonic web page acceleration SDK (not served by any registry here): makes a session's connection.
package com.tencent.sonic.sdk;

import android.content.Intent;

public interface SonicSessionConnectionInterceptor {
    SonicSessionConnection getConnection(SonicSession session, Intent intent);
}
