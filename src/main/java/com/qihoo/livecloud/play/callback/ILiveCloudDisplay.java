package com.qihoo.livecloud.play.callback;

/** What the live-cloud player draws into: it hands the display its handle and starts and stops the drawing. */
public interface ILiveCloudDisplay {
    void setHandle(long handle);

    void startRender();

    void stopRender();
}
