package com.bralefen.detail.refactor;

/**
 * The room's state as the views over the video ask for it: who watches, what mode the room is in
 * and how the screen stands.
 */
public interface LiveStateListener {

    boolean isAudience();

    boolean isHost();

    boolean isLinking();

    boolean isRecording();

    boolean isScreenCleared();

    boolean isPkMode();

    boolean isLandscape();

    boolean isProomMode();

    boolean isVoiceRoom();

    boolean isVirtualLive();
}
