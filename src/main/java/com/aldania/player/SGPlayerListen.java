package com.aldania.player;

import java.nio.ByteBuffer;

/** A multi-segment player's events, each with the index of the segment that it concerns. */
public interface SGPlayerListen {
    void onSegPrepared(int nIdx, int nWidth, int nHeight);

    void onSeekAnotherSeg(int nturnToIdx);

    void onQuerySurface(int nIdx);

    void onSegComplete(int nIdx);

    void onSegTotalComplete();

    void onSegInfo(int nIdx, int what, int extra);

    void onPlayerBuffering(int nBuffering);

    void onErr(int nIdx, int what, int extra);

    void onRendVideoData(int nIdx, ByteBuffer bytebuffer, int nSize, int nWidth, int nHeight);
}
