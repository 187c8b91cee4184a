// Stand-in for Tencent Mars (not served by any registry here): long-link network core.
package com.tencent.mars.app;

public class AppLogic {
    public static void setCallBack(Object a0) {}

    public static class AccountInfo {

    }

    public static class DeviceInfo {

    }

    public interface ICallBack {
        AppLogic.AccountInfo getAccountInfo();
        AppLogic.DeviceInfo getDeviceType();
        String getAppFilePath();
        int getClientVersion();
        void reportSignalDetectResults(String a0);
    }
}
