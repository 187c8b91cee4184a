package com.welsatix.ogre.base;

/** What the 3D engine tells the app (events with two values and a text) and asks of it (a message by name). */
public interface MTOgreBaseListener {
    int onNotify(int type, int para, String desc);

    String onRequireMessage(String what, int subWhat);
}
