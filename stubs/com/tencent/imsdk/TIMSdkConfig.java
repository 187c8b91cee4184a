// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): SDK settings.
package com.tencent.imsdk;

public class TIMSdkConfig {
    final long sdkAppId;
    boolean logPrint;
    int logLevel;
    String logPath;

    public TIMSdkConfig(long sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public TIMSdkConfig enableLogPrint(boolean logPrint) {
        this.logPrint = logPrint;
        return this;
    }

    public TIMSdkConfig setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public TIMSdkConfig setLogPath(String logPath) {
        this.logPath = logPath;
        return this;
    }
}
