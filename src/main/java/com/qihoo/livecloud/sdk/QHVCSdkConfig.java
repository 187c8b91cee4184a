package com.qihoo.livecloud.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Who uses the live-cloud SDK: the app, its version, the machine and the user. */
public class QHVCSdkConfig {
    private final Context context;
    private final String appId;
    private final String appVersion;
    private final String machineId;
    private String userId;
    private final DebugUtils debugUtils;

    private QHVCSdkConfig(Builder b) {
        context = b.context;
        appId = b.appId;
        appVersion = b.appVersion;
        machineId = b.machineId;
        userId = b.userId;
        debugUtils = b.debugUtils;
    }

    /** The business the sessions are counted under: the app id. */
    public String getBusinessId() { return appId; }
    public String getAppVersion() { return appVersion; }
    public String getMachineId() { return machineId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    /** The active network's type, "wifi" or "mobile", or "none". */
    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static class Builder {
        private final Context context;
        private String appId;
        private String appVersion;
        private String machineId;
        private String userId;
        private DebugUtils debugUtils;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppId(String appId) { this.appId = appId; return this; }
        public Builder setAppVersion(String appVersion) { this.appVersion = appVersion; return this; }
        public Builder setMachineId(String machineId) { this.machineId = machineId; return this; }
        public Builder setUserId(String userId) { this.userId = userId; return this; }
        public Builder setDebugUtils(DebugUtils debugUtils) { this.debugUtils = debugUtils; return this; }

        public QHVCSdkConfig build() {
            return new QHVCSdkConfig(this);
        }
    }
}
