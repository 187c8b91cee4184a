// Stand-in for the Tencent VasSonic web page acceleration SDK (not served by any registry here): session settings.
package com.tencent.sonic.sdk;

public class SonicSessionConfig {
    boolean supportLocalServer;
    boolean reloadInBadNetwork;
    SonicSessionConnectionInterceptor connectionInterceptor;
    SonicCacheInterceptor cacheInterceptor;

    public static class Builder {
        private final SonicSessionConfig config = new SonicSessionConfig();

        public Builder setSupportLocalServer(boolean support) {
            config.supportLocalServer = support;
            return this;
        }

        public Builder setReloadInBadNetwork(boolean reload) {
            config.reloadInBadNetwork = reload;
            return this;
        }

        public Builder setConnectionInterceptor(SonicSessionConnectionInterceptor interceptor) {
            config.connectionInterceptor = interceptor;
            return this;
        }

        public Builder setCacheInterceptor(SonicCacheInterceptor interceptor) {
            config.cacheInterceptor = interceptor;
            return this;
        }

        public SonicSessionConfig build() {
            return config;
        }
    }
}
