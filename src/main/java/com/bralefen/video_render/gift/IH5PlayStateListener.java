/*
 * Callback for the end of playback or an error code, each carrying the video info.
 */
package com.bralefen.video_render.gift;

import com.bralefen.info.H5PlayVideoInfo;

public interface IH5PlayStateListener {
    public void onCompletion(H5PlayVideoInfo videoInfo);

    public void onError(H5PlayVideoInfo videoInfo, int error);
}
