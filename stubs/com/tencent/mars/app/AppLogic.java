// Stand-in for Tencent Mars (not served by any registry here): long-link network core; plain stand-in. The native
// core that would ask the registered callback for the account, device and paths is not part of this build.
package com.tencent.mars.app;

public class AppLogic {
    private static ICallBack callBack;

    public static void setCallBack(ICallBack callBack) {
        AppLogic.callBack = callBack;
    }

    public static class AccountInfo {
        public long uin;
        public String userName;
    }

    public static class DeviceInfo {
        public final String devicename;
        public final String devicetype;

        public DeviceInfo(String devicename, String devicetype) {
            this.devicename = devicename;
            this.devicetype = devicetype;
        }
    }

    public interface ICallBack {
        String getAppFilePath();

        AccountInfo getAccountInfo();

        int getClientVersion();

        DeviceInfo getDeviceType();
    }
}
