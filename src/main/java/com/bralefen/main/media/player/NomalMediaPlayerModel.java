package com.bralefen.main.media.player;

/**
 * The plain (voice clip) playback of a page, which it pauses when it is left.
 */
public class NomalMediaPlayerModel {

    private static final NomalMediaPlayerModel instance = new NomalMediaPlayerModel();

    public static NomalMediaPlayerModel getInstance() {
        return instance;
    }

    public void pause() {
        MediaPlayerClient.getInstance().pause();
    }
}
