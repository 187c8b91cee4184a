// Stand-in for the nativecore engine's interface package (not served by any registry here): told of the native player's state changes.
package com.interf;

public interface PlayListener {
    void NotifyPlayState(int message, int extra);

    default void NotifySurChange(int width, int height, int dma_buff) {
    }

    default void NotifySubtitle(int type, int sub_st_ind, int msg_type, int msg_string) {
    }

    default void NotifyEditInfo(int type, int mVidId, long wParam, long lParam) {
    }
}
