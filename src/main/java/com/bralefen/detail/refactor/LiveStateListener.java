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

    /** Activity subscripts: shown in landscape too, in a PK, in a replay, in a game room. */
    boolean isLandscapeSubscriptEnabled();

    boolean isInPk();

    boolean isReplay();

    boolean isGameLive();

    /** Guard sofa: a gift effect is on screen. */
    boolean isGiftEffectPlaying();

    /** Bottom bar: the bar's extra buttons are off, a co-host session runs, the host's beauty, 3D face or blur is on. */
    boolean isDisabled();

    boolean isInteracting();

    boolean isBeautyOpen();

    boolean isFu3dOpen();

    boolean isBlur();

    /** Fans group task indicator: what keeps it hidden. */
    boolean isOverlayBusy();

    boolean isSessionBlocked();

    boolean isPanelOpen();

    boolean isDialogShowing();

    boolean isInteractionActive();

    boolean isScreenOccupied();

    boolean isIndicatorSuppressed();

    boolean isMinimized();

    boolean isLiveEnded();
}
