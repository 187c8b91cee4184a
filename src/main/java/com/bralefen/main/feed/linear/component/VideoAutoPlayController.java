/*
 * Plays at most one LinearVideoView in a RecyclerView once scrolling stops, and stops a video when
 * its row is recycled. When the list goes idle it walks the attached children in order, starts the
 * first video whose top lies within a window, and stops every other video child. The window is
 * minus the author header height up to half the list height. The header height is read from two
 * dimension resources once and cached in a static field shared by all instances. The optional
 * Listener is told each time a video is started.
 */
package com.bralefen.main.feed.linear.component;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralefen.R;
import com.bralefen.main.feed.linear.LinearVideoView;
import com.bralefen.utils.LivingLog;

/**
 * @desc 用于视频自动播放
 */

public class VideoAutoPlayController extends RecyclerView.OnScrollListener implements RecyclerView.RecyclerListener {

    /**
     * The video started on the last idle pass, or null when no child fell inside the window.
     */
    private LinearVideoView playingView;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if(newState == RecyclerView.SCROLL_STATE_IDLE){ // 空闲状态
            int childCount = recyclerView.getChildCount();
            LivingLog.e("wzt-me","onScrollStateChanged: " + childCount);
            boolean findOne = false;
            LinearVideoView targetView = null;
            // Children are visited in their RecyclerView child order, so the first qualifying one
            // wins.
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                View childView = recyclerView.getChildAt(childIndex);
                if(childView == null){
                    continue;
                }
                if(childView instanceof LinearVideoView){
                    int top = childView.getTop();
                    LinearVideoView videoView = (LinearVideoView)childView;
                    LivingLog.e("wzt-me","onScrollStateChanged: childIndex " + childIndex
                            + " feedAuthorHeight:" + feedAuthorHeight
                            + " height:" + recyclerView.getHeight()
                            + " top "+ top);

                    // Example: author height 200 px and list height 1600 px gives a window of -200
                    // < top < 800. A child with top 300 plays; a later child with top 500 also
                    // qualifies but is stopped, because findOne is already set.
                    if (top > -getAuthorHeight(recyclerView) && top < getHalfHeight(recyclerView) && !findOne) {
                        // 保证只play 1 个
                        findOne = true;

                        // The listener fires before startVideo on every idle pass that finds a
                        // candidate, even if it is the same view as last time.
                        if(listener != null) {
                            listener.onPlayingVideoChanged();
                        }

                        videoView.startVideo();
                        targetView = videoView;
                    } else {
                        videoView.stopVideo();
                    }
                }
            }
            this.playingView = targetView;
        }
    }

    /**
     * Static sentinel: the header height is computed once per process and then shared by every
     * controller.
     */
    private static int UNSET_HEIGHT = Integer.MIN_VALUE;
    private static int feedAuthorHeight = UNSET_HEIGHT;

    /**
     * A null view returns 0 without caching. After the first real lookup, the cached value is
     * returned even for a view from a different context.
     */
    protected int getAuthorHeight(View recyclerView) {
        if(recyclerView == null){
            return 0;
        }
        if(feedAuthorHeight != UNSET_HEIGHT){
            return feedAuthorHeight;
        }
        Resources resources = recyclerView.getContext().getResources();
        feedAuthorHeight = resources.getDimensionPixelOffset(R.dimen.feed_author_container)
                + resources.getDimensionPixelOffset(R.dimen.feed_author_zhuanfa_container);
        return feedAuthorHeight;
    }

    protected int getHalfHeight(View recyclerView) {
        if(recyclerView != null){
            return recyclerView.getHeight() / 2;
        }
        // Only reached when recyclerView is null, so this returns 0.
        return getAuthorHeight(recyclerView);
    }

    /**
     * Stops the video when its row leaves the screen and is recycled. playingView is not changed
     * here.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        if(view instanceof LinearVideoView){
            ((LinearVideoView) view).stopVideo();
        }
    }

    private Listener listener;

    public interface Listener{
        void onPlayingVideoChanged();
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }
}
