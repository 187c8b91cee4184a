package com.qihoo.livecloud.play;

/** What JPlayer.getmediaInfo reads from a media file (duration in milliseconds). */
public class MediaInfo {
    public int duration;

    public int getDuration() {
        return duration;
    }
}
