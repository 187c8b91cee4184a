/*
 * Lets a component be handed a VideoPlayManager and give it back later.
 */
package com.bralefen.video.callback;

public interface VideoPlayComponent {
    void setPlayManager(VideoPlayManager manager);

    VideoPlayManager getPlayManager2();
}
