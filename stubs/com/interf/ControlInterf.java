// Stand-in for the nativecore engine's interface package (not served by any registry here): told how playback goes.
package com.interf;

import android.view.SurfaceHolder;

public interface ControlInterf {
    boolean onCtrlError(int what, int extra);

    boolean onCtrlInfo(int what, int extra);

    boolean onCtrlIsCanStart();

    void onCtrlBufferingUpdate(int percent);

    void onCtrlCompletion();

    void onCtrlEditInfo(int source, int trim, long currentPts, long endPts);

    void onCtrlPlayerOpen(SurfaceHolder holder);

    void onCtrlPrepared();

    void onCtrlSeekComplete();

    void onCtrlSubtileInfo(int length, int pts, int endPts, int index);

    void onCtrlVideoSizeChanged(int width, int height);
}
