// Stand-in for the native media core callback interfaces (not served by any registry here): callbacks the media engines call back into.
package com.interf;

public class TransFormInterf {
    public void onCtrlProcSurface(int a0) {}
    public void onCtrlPrepared(int a0) {}
    public void onCtrlLayOut(int a0, int a1, int a2) {}
    public void onCtrlError(int a0, int a1) {}
    public void onCtrlVideoSizeChanged(int a0, int a1, int a2) {}
    public void onCtrlIsCanStart(int a0) {}
    public void onCtrlEditInfo(int a0, int a1, long a2, long a3) {}
}
