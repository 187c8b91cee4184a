/*
 * Callbacks and queries for watching with links: play start and completion, link stop, switch and
 * cancel. It also supplies room ids, stream, anchor and cover, and setters for loading, video
 * visibility, barrage, mute and title. State checks include playing and finishing.
 */
package com.bralefen.detail.refactor.livefeature.link;

import android.content.Context;

import com.bralefen.bean.AuchorBean;

public interface LinkWatchWrapperListener {
    void onPlayStarted();
    void onPlayCompleted();

    boolean isLinkMode();
    boolean isLinkEnabled();
    boolean isHostLive();
    boolean isMuted();
    void setAudioMuted(boolean isMuted);
    void onLinkStopped();
    void onLinkSwitched();
    void onLinkCancelled();

    String getUserId();
    String getLiveId();
    String getStreamId();
    String getLinkId();
    void onPlayUrlChanged(String url, String backgroundUrl);
    AuchorBean getAnchorInfo();
    void setLoading(boolean bLoading);
    void setVideoVisible(boolean bVisible);
    void setBarrageEnabled(boolean isEnabled);
    void onTitleChanged(String title);
    String getCoverUrl();

    Context getContext();
    boolean isPlaying();
    boolean isFinishing();
    boolean isWatching();
}
