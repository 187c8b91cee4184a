package com.aldania.synth;

import java.nio.ByteBuffer;

/** The events of a multi-segment synth, each with the index of the segment that it concerns. */
public interface STMultSegListen {
    void onSegPrepared(int nSegIdx, int width, int height);

    void onSegInfo(int nSegIdx, int what, int extra);

    void onSegComplete(int nSegIdx);

    void onSegTotalComplete();

    void onErr(int nSegIdx, int what, int extra);

    void onQuerySurface(int nSegIdx);

    void onRendVideoData(int nSegIdx, ByteBuffer data, int len, int width, int height);
}
