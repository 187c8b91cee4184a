/*
 * Minimal playback contract: set a source URL, then start, pause and release.
 */
package com.bralefen.video_render.base;

public interface IVideoPlayControl {

    void setUrl(String url);

    void start();

    void pause();

    void release();

}
