/*
 * Listener told when beauty protection starts and when it stops.
 */
package com.bralefen.video_render.base;

public interface BeautyProtectCallback {

    void onProtectStart();

    void onProtectStop();

}
