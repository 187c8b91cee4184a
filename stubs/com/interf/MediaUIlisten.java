// Stand-in for the native media core callback interfaces (not served by any registry here): callbacks the media engines call back into.
package com.interf;

public interface MediaUIlisten {
    void MediaCreateEndProc(int a0);
    void MediaDoneEndProc(int a0);
    void MediaPauseBeginProc(int a0);
    void MediaPauseEndProc(int a0);
    void MediaProcBeginProc(int a0);
    void MediaProcEndProc(int a0);
}
