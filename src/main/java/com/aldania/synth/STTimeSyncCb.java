package com.aldania.synth;

/**
 * The media engine's time sync: whether a frame at a time is to be rendered now, each rendered
 * video frame, the reference clock, and the speed (tempo, 100 = normal, and its ratio) at a time.
 */
public interface STTimeSyncCb {
    int IsRend(long pts, int type);

    int VidRenderTime(int frameIdx, long pts, long extraTime);

    long GetReferenceTime(int refHint);

    int GetSpeedTempo(long time);

    int GetSpeedTempoRatio(long time);
}
