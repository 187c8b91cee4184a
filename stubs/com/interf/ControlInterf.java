// Stand-in for the native media core callback interfaces (not served by any registry here): callbacks the media engines call back into.
package com.interf;

import android.view.SurfaceHolder;

public interface ControlInterf {
    boolean onCtrlError(int a0, int a1);
    boolean onCtrlInfo(int a0, int a1);
    boolean onCtrlIsCanStart();
    void onCtrlBufferingUpdate(int a0);
    void onCtrlCompletion();
    void onCtrlEditInfo(int a0, int a1, long a2, long a3);
    void onCtrlPlayerOpen(SurfaceHolder a0);
    void onCtrlPrepared();
    void onCtrlSeekComplete();
    void onCtrlSubtileInfo(int a0, int a1, int a2, int a3);
    void onCtrlVideoSizeChanged(int a0, int a1);
}
