/*
 * Payload for notifyItemChanged that tells a video page to start or stop playback.
 */
package com.bralefen.yuewan.user.banner;

public class BannerViewEvent {
    public boolean startVideoPlay;
    public boolean stopVideoPlay;
}
