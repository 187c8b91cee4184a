// Stand-in for the nativecore media style constants (not served by any registry here): a plain stand-in; no media style needs the native core's sync wait or surface.
package com.nativecore.utils;

public class ConstVal {
    public static boolean IsSyncWaitReay(int mediaStyle) {
        return false;
    }

    public static boolean IsSetSurface(int mediaStyle) {
        return false;
    }
}
