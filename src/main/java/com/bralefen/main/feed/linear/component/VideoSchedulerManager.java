/*
 * Precaches the start of each visible video feed when a RecyclerView stops scrolling. On each idle
 * state it maps every attached child to its adapter position and asks the supplied VideoScheduler
 * for the feed there. Feeds the scheduler returns as non-null are handed to LocalServer.doPrecache
 * with their id, mp4 URL and PRECACHE_SIZE.
 */
package com.bralefen.main.feed.linear.component;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralefen.bean.feed.VideoFeed;

import net.qihoo.videocloud.LocalServer;

/**
 * @desc 用于控制视频调度
 */

public class VideoSchedulerManager extends RecyclerView.OnScrollListener {
    private static final String TAG = "VideoSchedulerManager";

    // 预加载时传给 LocalServer.doPrecache 的参数
    public static final int PRECACHE_SIZE = 800;

    /**
     * Supplies the feed for an adapter position; returning null skips precaching for that
     * position.
     */
    public interface VideoScheduler {
        VideoFeed getFeedAt(int pos);
    }

    private final VideoScheduler scheduler;

    public VideoSchedulerManager(VideoScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if(newState == RecyclerView.SCROLL_STATE_IDLE){ // 空闲状态
            precacheVisible(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }


    /**
     * Public so it can also be called directly, outside scroll events; a null RecyclerView does
     * nothing.
     */
    public void precacheVisible(RecyclerView rv) {
        if (rv == null) {
            return;
        }
        int childCount = rv.getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View childView = rv.getChildAt(childIndex);
            // A child that is being removed can report RecyclerView.NO_POSITION (-1). That value
            // is still passed to the scheduler, which must cope with it.
            int pos = rv.getChildAdapterPosition(childView);
            VideoFeed feed = scheduler.getFeedAt(pos);
            if (feed != null) {
                LocalServer.doPrecache(feed.relateid, feed.mp4, PRECACHE_SIZE);
            }
        }
    }
}
