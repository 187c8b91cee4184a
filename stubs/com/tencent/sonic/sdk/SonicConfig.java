// Stand-in for the Tencent VasSonic web page acceleration SDK (not served by any registry here): engine settings.
package com.tencent.sonic.sdk;

public class SonicConfig {
    long cacheCheckTimeInterval;
    int maxPreloadSessionCount;

    public static class Builder {
        private final SonicConfig config = new SonicConfig();

        public Builder setCacheCheckTimeInterval(long interval) {
            config.cacheCheckTimeInterval = interval;
            return this;
        }

        public Builder setMaxPreloadSessionCount(int count) {
            config.maxPreloadSessionCount = count;
            return this;
        }

        public SonicConfig build() {
            return config;
        }
    }
}
