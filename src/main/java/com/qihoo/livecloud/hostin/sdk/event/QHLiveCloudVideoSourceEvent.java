package com.qihoo.livecloud.hostin.sdk.event;

import android.graphics.SurfaceTexture;

/** The app's own camera frames given to the co-hosting engine as its video source. */
public interface QHLiveCloudVideoSourceEvent {
    void attach();

    void detach();

    void setVideoTransMode(int transMode);

    void deliverFrame(byte[] data, int stride, int height, int cropLeft, int cropTop, int cropRight, int cropBottom,
                      int rotation, long timestamp, int format);

    SurfaceTexture getSurfaceTexture(int width, int height);
}
