// Stand-in for Tencent VasSonic (not served by any registry here): web page acceleration SDK.
package com.tencent.sonic.sdk;

import android.content.Intent;

public interface SonicSessionConnectionInterceptor {
    SonicSessionConnection getConnection(com.tencent.sonic.sdk.SonicSession a0, Intent a1);
}
