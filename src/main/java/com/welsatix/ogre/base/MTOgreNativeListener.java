package com.welsatix.ogre.base;

/** What the native 3D engine reports to its Java side, and asks of it. */
public interface MTOgreNativeListener {
    int onNativeNotify(int id, int value, String desc);

    String onNativeRequireMessage(String msg, int flag);
}
