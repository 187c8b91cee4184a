// Stand-in for Huawei HMS PPS kit (not served by any registry here): AIDL channel-info service interface.
package com.huawei.android.hms.ppskit;

public interface IPPSChannelInfoService extends android.os.IInterface {
    default void a() {}

    public static class Stub {

    }
}
