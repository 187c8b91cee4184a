/*
 * Interface through which an implementer reports state changes and answers queries about live,
 * recording, pause and mute state, enabled features and encoding settings.
 */
package com.bralefen.effvideo;

public interface LiveControlListener {
    void onLiveStateChanged(int result);

    boolean isLiveStarted();

    boolean isRecording();

    boolean isFeatureEnabled(int which);

    boolean isMuted();

    void onReset();

    void onRelease();

    boolean isPaused();

    int getFrameRate();

    int getBitrate();

    int getCameraId();
}
