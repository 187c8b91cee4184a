// Stand-in for the Shumei device fingerprint SDK wrapper (not served by any registry here): with no Shumei service to issue one, the device has no id.
package com.shumei;

public class ShumeiUtilsLite {
    /** The device id the service gave: none. */
    public static String b = "";

    public static String getDeviceId() {
        return b;
    }
}
