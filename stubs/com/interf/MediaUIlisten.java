// Stand-in for the nativecore engine's interface package (not served by any registry here): told when media work begins and ends.
package com.interf;

public interface MediaUIlisten {
    void MediaCreateEndProc(int result);

    void MediaDoneEndProc(int result);

    void MediaPauseBeginProc(int result);

    void MediaPauseEndProc(int result);

    void MediaProcBeginProc(int result);

    void MediaProcEndProc(int result);
}
