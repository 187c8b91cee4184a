// Stand-in for the nativecore media style constants (not served by any registry here): a plain stand-in; the capture, record and effect styles (all but playback, style 0) are opened synchronously and waited for, and no style needs the native core's surface.
package com.nativecore.utils;

public class ConstVal {
    public static boolean IsSyncWaitReay(int mediaStyle) {
        return mediaStyle != 0;
    }

    public static boolean IsSetSurface(int mediaStyle) {
        return false;
    }
}
