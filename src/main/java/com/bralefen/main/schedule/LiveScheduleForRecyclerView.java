/*
 * Scroll listener that triggers pre-scheduling of live streams whenever a RecyclerView settles. It
 * asks ScheduleHelper for the current live feeds, converts each to a ScheduleInfo, and hands them
 * to ScheduleUtils.doSchedule with channel as the schedule key.
 */
package com.bralefen.main.schedule;

import android.support.v7.widget.RecyclerView;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.network.NetWorkBean;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

public class LiveScheduleForRecyclerView extends RecyclerView.OnScrollListener{

    ScheduleHelper scheduleHelper;
    /**
     * Passed to doSchedule as its scheduleKey; when empty, doSchedule falls back to
     * DEFAULT_SCHEDULE_KEY.
     */
    String channel;
    public interface ScheduleHelper{
        List<LiveFeed> getLiveFeeds();
        NetWorkBean getNetWorkBean();
    }

    public LiveScheduleForRecyclerView(ScheduleHelper scheduleHelper, String channel) {
        this.scheduleHelper=scheduleHelper;
        this.channel=channel;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only the idle state schedules, so dragging and flinging do not trigger repeated work.
        if(newState==RecyclerView.SCROLL_STATE_IDLE){
            scheduleFocusedLives();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // RecyclerView reports zero deltas after a layout pass, such as the first fill of data, so
        // this covers content that appears without any user scroll.
        if(dx==0&&dy==0){
            scheduleFocusedLives();
        }
    }
    public void scheduleFocusedLives(){
        // Any exception is logged and swallowed so that a bad feed cannot break scroll callbacks.
        try{
            List<LiveFeed> livefeeds=scheduleHelper.getLiveFeeds();
            List<ScheduleUtils.ScheduleInfo> loads=new ArrayList<ScheduleUtils.ScheduleInfo>();
            // A null list leaves loads empty, and doSchedule then returns without submitting a
            // job.
            if(livefeeds!=null)
                for (LiveFeed feed :livefeeds){
                    loads.add(ScheduleUtils.toScheduleInfo(feed));
                }
            ScheduleUtils.doSchedule(loads,channel);
        }catch (Exception e){
            LivingLog.log("schedule on focus failed "+e.getMessage());
        }
    }
}
