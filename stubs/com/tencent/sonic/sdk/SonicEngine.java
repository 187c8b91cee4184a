// Stand-in for Tencent VasSonic (not served by any registry here): web page acceleration SDK.
package com.tencent.sonic.sdk;

public class SonicEngine {
    public static SonicEngine getInstance() { return new SonicEngine(); }
    public static boolean isGetInstanceAllowed() { return false; }
    public static SonicEngine createInstance(Object a0, com.tencent.sonic.sdk.SonicConfig a1) { return new SonicEngine(); }
}
