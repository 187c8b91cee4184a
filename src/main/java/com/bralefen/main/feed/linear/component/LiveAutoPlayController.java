package com.bralefen.main.feed.linear.component;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.feed.stagged.grid.HotFeedBigGridView;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Plays at most one visible HotFeedBigGridView at a time, through one shared muted
 * BralefenPlayView. Feeds that have played to completion are not auto-played again until
 * clearPlayed.
 */
public class LiveAutoPlayController extends RecyclerView.OnScrollListener
        implements RecyclerView.OnChildAttachStateChangeListener ,RecyclerView.RecyclerListener{
    private static final String TAG = "LiveAutoPlayController";
    public static final int DEFAULT_OFFSET = 10 * 1000;
    private int screenHeight = DisplayUtils.getScreenWidth();
    private int screenWidth = DisplayUtils.getScreenWidth();
    protected int getTopBound(View child){
        return screenHeight;
    }
    protected int getBottomBound(View child){
        return screenHeight;
    }
    private BralefenPlayView playView;
    private int resumeDelay = DEFAULT_OFFSET;
    /**
     * relateid of every feed that finished playing. playVisibleGrid skips these.
     */
    private Set<String> playedIds = new HashSet<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private HotFeedBigGridView currentGrid;
    /**
     * Posted resumeDelay ms after a completion and stops the grid that just finished.
     * playVisibleGrid removes it before starting a grid, so it cannot stop the new one.
     */
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            if(currentGrid != null){
                currentGrid.stopPlay();
            }
        }
    };
    private BralefenPlayView.OnPlayStateListener playStateListener = new BralefenPlayView.OnPlayStateListener() {
        @Override
        public void onCompletion2() {
            if(currentGrid != null) {
                currentGrid.onCompletion2();
                // 保存最后一次播放的id，之后不再自动播放
                LiveFeed feed = currentGrid.getLiveFeed();
                // Recorded before the delayed stop, so a playVisibleGrid pass in the meantime will
                // not restart this feed.
                playedIds.add(feed.relateid);

                // 播放完成后handler延迟投递一个定时任务
                handler.postDelayed(restartRunnable, resumeDelay);
            }
        }

        @Override
        public void onRenderStart() {
            if(currentGrid != null) {
                currentGrid.onRenderStart();
            }
        }

        @Override
        public void onVideoSizeChanged2(int playSequence, int playtime) {

        }

        @Override
        public void onError2(int cacheStartPercent, int cacheStartPercentStage) {

        }

        @Override
        public void onProgress(int current, int duraiton) {
            if(currentGrid != null){
                currentGrid.onProgress(current, duraiton);
            }
        }

        @Override
        public void onPrepared2() {

        }

        @Override
        public void onSeekComplete2() {

        }

        @Override
        public void onBufferingStart2() {
            if(currentGrid != null) {
                // Unlike onRenderStart and onProgress, the buffering updates are posted to
                // the UI thread. currentGrid is read when the runnable runs, not when it is
                // posted.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentGrid.onBufferingStart2();
                    }
                });
            }
        }

        @Override
        public void onBufferingStop2() {
            if(currentGrid != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentGrid.onBufferingStop2();
                    }
                });
            }
        }
    };

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        if(view instanceof HotFeedBigGridView){
            HotFeedBigGridView gridView = (HotFeedBigGridView)view;
            gridView.resetPlay(false);
        }
        // Any recycled holder clears currentGrid, even one that is not playing. playInGrid and
        // pauseCurrent then do nothing until the next playVisibleGrid picks a grid.
        currentGrid = null;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {

    }

    /**
     * Resets the grid's playback without touching currentGrid.
     */
    @Override
    public void onChildViewDetachedFromWindow(View view) {
        if(view instanceof HotFeedBigGridView){
            HotFeedBigGridView gridView = (HotFeedBigGridView)view;
            gridView.resetPlay(false);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // RecyclerView also calls onScrolled with 0, 0 after a layout pass, so playback can start
        // without a user scroll.
        if(dx == 0 && dy == 0){ // 没有发生滚动位移
            playVisibleGrid(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if(newState == RecyclerView.SCROLL_STATE_IDLE){ // 空闲状态
            playVisibleGrid(recyclerView);
        }
    }

    /**
     * The first qualifying grid in child order plays, and every other grid is stopped. A grid
     * whose feed has already played is skipped but not stopped.
     */
    public void playVisibleGrid(RecyclerView rv){
        int childCount = rv.getChildCount();
        LivingLog.e("wzt-me","onScrollStateChanged: " + childCount);
        boolean findOne = false;
        int[] local = new int[2];
        // Plays only while the list lies horizontally inside the screen, i.e. x >= 0 and right <=
        // screenWidth.
        rv.getLocationOnScreen(local);
        int x = local[0];
        int right = local[0] + rv.getWidth();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View childView = rv.getChildAt(childIndex);
            if(childView == null){
                continue;
            }
            if(childView instanceof HotFeedBigGridView){
                int top = childView.getTop();
                HotFeedBigGridView gridView = (HotFeedBigGridView)childView;
                if (top >= -getTopBound(rv) && top < getBottomBound(rv) && !findOne && x >= 0 && right <= screenWidth) {
                    // 保证只play 1 个
                    LiveFeed feed = gridView.getLiveFeed();

                    // 如果该视频播放过， 不再自动播放
                    if(playedIds.contains(feed.relateid)){
                        continue;
                    }
                    // The chosen grid is already playing, so return at once. Later children are
                    // left as they are rather than stopped.
                    if(currentGrid == gridView && gridView.isPlaying()){
                        return;
                    }
                    findOne = true;
                    currentGrid = gridView;
                    // Created once and then reused for every grid: muted, with preview duration 0.
                    if(playView == null) {
                        playView = new BralefenPlayView(gridView.getContext());
                        playView.setPreviewDuration(0);
                        playView.setOnPlayStateListener(playStateListener);
                        playView.setMute(true);
                    }
                    // A View can have only one parent, so detach it from the previous grid before
                    // startPlay attaches it to the new one.
                    ViewParent parent = playView.getParent();
                    if(parent != null && parent instanceof ViewGroup){
                        ((ViewGroup) parent).removeView(playView);
                    }
                    // Cancel a pending stop left over from an earlier completion so it doesn't
                    // stop the grid started below.
                    handler.removeCallbacks(restartRunnable);
                    gridView.startPlay(DEFAULT_OFFSET, playView);
                } else {
                    gridView.stopPlay();
                }
            }
        }
    }

    /**
     * The next playVisibleGrid creates a fresh player.
     */
    public void release(){
        if(playView != null){
            ViewParent parent = playView.getParent();
            if(parent != null && parent instanceof ViewGroup){
                ((ViewGroup) parent).removeView(playView);
            }
            playView.release();
            playView = null;
        }
    }

    public void playInGrid(){
        if(currentGrid != null){
            currentGrid.startPlay(DEFAULT_OFFSET, playView);
        }
    }

    public void pauseCurrent(){
        if(currentGrid != null){
            currentGrid.stopPlay();
        }
    }

    /**
     * Lets completed feeds be auto-played again.
     */
    public void clearPlayed(){
        playedIds.clear();
    }
}
