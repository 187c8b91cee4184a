// Stand-in for the ArgusAPM performance monitoring SDK (not served by any registry here): the settings that Client.attach takes.
package com.argusapm.android.core;

import android.content.Context;

import com.argusapm.android.network.cloudrule.RuleSyncRequest;
import com.argusapm.android.network.upload.CollectDataSyncUpload;

public class Config {
    public Context appContext;
    public RuleSyncRequest ruleRequest;
    public CollectDataSyncUpload upload;
    public String appName;
    public String appVersion;
    public String apmId;

    public static class ConfigBuilder {
        private final Config config = new Config();

        public ConfigBuilder setAppContext(Context context) {
            config.appContext = context;
            return this;
        }

        public ConfigBuilder setRuleRequest(RuleSyncRequest request) {
            config.ruleRequest = request;
            return this;
        }

        public ConfigBuilder setUpload(CollectDataSyncUpload upload) {
            config.upload = upload;
            return this;
        }

        public ConfigBuilder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public ConfigBuilder setAppVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public ConfigBuilder setApmid(String apmId) {
            config.apmId = apmId;
            return this;
        }

        public Config build() {
            return config;
        }
    }
}
