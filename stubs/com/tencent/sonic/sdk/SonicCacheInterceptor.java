// Stand-in for the Tencent VasSonic web page acceleration SDK (not served by any registry here): supplies a page's cached content.
package com.tencent.sonic.sdk;

public abstract class SonicCacheInterceptor {
}
