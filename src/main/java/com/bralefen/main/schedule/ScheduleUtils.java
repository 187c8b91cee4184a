/*
 * Turns feeds into ScheduleInfo records (sn, relay channel, usign) and submits one QHVCPreSchedule
 * call per record on an IO worker. scheduleFeeds keeps only LiveFeed items, scheduleLiveFeeds
 * converts them and drops nulls, and doSchedule fills in the default channel and key before
 * calling the library.
 */
package com.bralefen.main.schedule;

import android.text.TextUtils;

import com.bralefen.bean.Relay;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.qihoo.videocloud.QHVCPreSchedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleUtils {

    /**
     * Used for any ScheduleInfo whose relay channel is empty or missing.
     */
    public static final String DEFAULT_CHANNEL="live_chengdu_v2";
    /**
     * Used when the caller's scheduleKey is empty or null.
     */
    public static final String DEFAULT_SCHEDULE_KEY="0";
    public static final void scheduleFeeds(List<BaseFeed> feeds,String channel){
        if(feeds==null)
            return ;
        List<LiveFeed> livefeeds=new ArrayList<LiveFeed>();
        for(BaseFeed feed:feeds){
            if(feed instanceof LiveFeed){
                livefeeds.add((LiveFeed) feed);
            }
        }
        scheduleLiveFeeds(livefeeds,channel);
    }

    public static final void scheduleLiveFeeds(List<LiveFeed> feeds,String channel){
        if(feeds==null)
            return ;
        List<ScheduleInfo> load=new ArrayList<ScheduleInfo>();
        for(LiveFeed feed:feeds){
            ScheduleInfo info=toScheduleInfo(feed);
            if(info!=null)
                load.add(info);
        }
        doSchedule(load,channel);
    }
    /**
     * A null feed yields null. A feed without a relay keeps a null channel and usign, and
     * doSchedule later replaces the channel with DEFAULT_CHANNEL.
     */
    public static final ScheduleInfo toScheduleInfo(LiveFeed feed){
        if(feed==null){
            return null;
        }
        ScheduleInfo info=new ScheduleInfo();
        info.sn=feed.getSn();
        Relay relay=feed.relay;
        if(relay!=null){
            info.channel=relay.channel;
            info.usign=relay.getUsign();
        }
        return info;
    }
    /**
     * An empty list submits no job. The list itself, not a copy, is read later on the IO thread,
     * so callers should not change it after this call.
     */
    public static final void doSchedule(final List<ScheduleInfo> infos,final String scheduleKey){
        if (infos==null||infos.size()==0)
            return;
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                String key=scheduleKey;
                // Defaults are resolved inside the job, on the worker thread.
                if(TextUtils.isEmpty(key)){
                    key=DEFAULT_SCHEDULE_KEY;
                }
                for(int i=0;i<infos.size();i++){
                    ScheduleInfo info=infos.get(i);
                    // Null entries are skipped, because LiveScheduleForRecyclerView can add null
                    // results from toScheduleInfo.
                    if(info!=null){
                        String channel=info.channel;
                        if(TextUtils.isEmpty(channel)){
                            channel=DEFAULT_CHANNEL;
                        }
                        LivingLog.e("devlog-hj","doSchedule: "+info.sn);
                        QHVCPreSchedule.schedulePreDoscheduling(0,info.sn,channel,key,info.usign);
                    }
                }
            }
        });
    }
    /**
     * Fields are package-private, so they are set either through the three-argument constructor or
     * directly within this package.
     */
    public static class ScheduleInfo{
        public ScheduleInfo(){

        }
        public ScheduleInfo(String sn,String channel,String usign){
            this.sn=sn;
            this.channel=channel;
            this.usign=usign;
        }
        String sn;
        String channel;
        String usign;
    }
}
