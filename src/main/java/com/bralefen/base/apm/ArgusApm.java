/*
 * Starts the Argus APM client once, with the app context, name, version, rule-sync and upload
 * components, and the APM id.
 */
package com.bralefen.base.apm;

import com.argusapm.android.api.Client;
import com.argusapm.android.core.Config;
import com.argusapm.android.network.cloudrule.RuleSyncRequest;
import com.argusapm.android.network.upload.CollectDataSyncUpload;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.LivingLog;

public class ArgusApm {
    private static final String APM_ID = "YOUR_APM_ID";

    public static void init() {
        // Any Throwable from building the config, attaching or starting is logged and swallowed,
        // so init never throws to its caller.
        try {
            Client.attach(new Config.ConfigBuilder().setAppContext(AppEnvLite.getContext())
                    .setRuleRequest(new RuleSyncRequest())
                    .setUpload(new CollectDataSyncUpload())
                    .setAppName(AppEnvLite.getAppName())
                    .setAppVersion(AppEnvLite.getVersionName())
                    .setApmid(APM_ID).build());
            // Runs only after attach succeeds, because attach throwing skips it.
            Client.startWork();
        } catch (Throwable e) {
            LivingLog.error("ArgusApm", "init error", e);
        }
    }
}
