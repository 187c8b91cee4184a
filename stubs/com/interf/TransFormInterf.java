// Stand-in for the nativecore engine's interface package (not served by any registry here): told how a video transform goes.
package com.interf;

public interface TransFormInterf {
    void onCtrlProcSurface(int codecStyle);

    void onCtrlPrepared(int codecStyle);

    void onCtrlLayOut(int codecStyle, int width, int height);

    void onCtrlError(int frameworkError, int implError);

    void onCtrlVideoSizeChanged(int codecStyle, int width, int height);

    boolean onCtrlIsCanStart(int codecStyle);

    void onCtrlEditInfo(int codecStyle, int size, long leftPos, long rightPos);
}
