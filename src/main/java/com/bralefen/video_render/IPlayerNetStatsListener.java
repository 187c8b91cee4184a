package com.bralefen.video_render;

/**
 * Receives a player's network statistics: speeds, RTMP delays and received sizes, each as
 * minimum, maximum and average.
 */
public interface IPlayerNetStatsListener {
    void onPlayerNetStats(int type, long minNetSpeed, long maxNetSpeed, long avgNetSpeed,
                          long minRtmpDelay, long maxRtmpDelay, long avgRtmpDelay,
                          long minSdkRecvSize, long maxSdkRecvSize, long avgSdkRecvSize);
}
