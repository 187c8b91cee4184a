/*
 * Common control contract for a gift video surface: set the video info, query the duration,
 * compare videos, pause, start, mute, loop and receive state callbacks.
 */
package com.bralefen.video_render.gift;

import com.bralefen.info.H5PlayVideoInfo;

public interface IH5PlayContorlInterface {
    // h5play method:
    public void setVideoInfo(H5PlayVideoInfo info);

    public int getDuration();

    public boolean isSameVideo(H5PlayVideoInfo info);

    public int pause();

    public int start();

    public void setMute(boolean mute);

    public void setStateListener(IH5PlayStateListener stateListener);

    public void setLooping(boolean enable);// auto loop control

}
