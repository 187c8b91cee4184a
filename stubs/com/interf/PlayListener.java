// Stand-in for the nativecore engine's interface package (not served by any registry here): told of the native player's state changes.
package com.interf;

public interface PlayListener {
    void NotifyPlayState(int message, int extra);
}
