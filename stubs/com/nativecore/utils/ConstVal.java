// Stand-in for the native media core (not served by any registry here): player/encoder engine; plain stand-in, no native work.
package com.nativecore.utils;

public class ConstVal {
    public static boolean IsSyncWaitReay(int a0) { return false; }
    public static boolean IsSetSurface(int a0) { return false; }
}
