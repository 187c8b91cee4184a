// Stand-in for Tencent VasSonic (not served by any registry here): web page acceleration SDK.
package com.tencent.sonic.sdk;

public abstract class SonicCacheInterceptor {
}
