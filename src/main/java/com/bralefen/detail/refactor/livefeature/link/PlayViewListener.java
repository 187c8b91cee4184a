/*
 * Single callback reporting that the play view is ready.
 */
package com.bralefen.detail.refactor.livefeature.link;

public interface PlayViewListener {
    void onPlayViewReady();
}
