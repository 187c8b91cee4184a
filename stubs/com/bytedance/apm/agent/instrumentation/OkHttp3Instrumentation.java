// Stand-in for the ByteDance APM OkHttp instrumentation (not served by any registry here): builds the clients without adding any monitoring.
package com.bytedance.apm.agent.instrumentation;

import okhttp3.OkHttpClient;

public class OkHttp3Instrumentation {

    public static OkHttpClient init() {
        return new OkHttpClient();
    }

    public static OkHttpClient build(OkHttpClient.Builder builder) {
        return builder.build();
    }
}
