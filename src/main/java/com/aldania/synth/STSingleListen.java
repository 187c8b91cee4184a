package com.aldania.synth;

import java.nio.ByteBuffer;

/** The events of one media being synthesized. */
public interface STSingleListen {
    void onPrepared(int width, int height);

    void onComplete();

    void onInfo(int what, int extra);

    void onErr(int what, int extra);

    void onQuerySurface();

    void onRendVideoData(ByteBuffer data, int len, int width, int height);
}
