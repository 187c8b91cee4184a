package com.aldania.player;

/** The time of each rendered video frame, on the timeline of the one that plays as main reference. */
public interface SGTimeCb {
    int VidRenderTime(long pts);
}
