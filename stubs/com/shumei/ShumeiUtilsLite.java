// Stand-in for the Shumei device-fingerprint SDK (not served by any registry here): device id; answers not available.
package com.shumei;

public class ShumeiUtilsLite {
    public static void getDeviceId() {}
    public static Object b;
}
