/*
 * Measures app start time from the cover screen until the square page finishes loading, using the
 * elapsed-realtime clock. onCoverStart begins a run, and each activity created during the run
 * appends its local class name, with no separator. onSquareLoadComplete reports the duration and
 * names when the square loaded in under 60 seconds. Any call to it, or to cancel, ends the run.
 */
package com.bralefen.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;

//时间统计开始到squareActivity初始化完成
public class StartupStatisticHelper {

    private static long NO_TIME = -1;
    private static long lastCoverStartTime = NO_TIME;
    private static final long REPORT_MAX = 60000;//不要上传超过60秒的记录

    private static String startActivities ="";

    public static void onCoverStart(){
        lastCoverStartTime = SystemClock.elapsedRealtime();
        startActivities = "";
    }

    public static void cancel(){
        lastCoverStartTime = NO_TIME;
        startActivities = null;
    }

    public static void onActivityCreated(Activity activity){
        if(lastCoverStartTime == NO_TIME){
            return;
        }
        startActivities += activity.getLocalClassName();
    }

    public static void onSquareLoadComplete(Context ctx,boolean isSquare){
        if(isSquare && lastCoverStartTime != NO_TIME){
            long currTime = SystemClock.elapsedRealtime();
            // For example, a start at 10000 and completion at 13500 give timecost "3500"; a cost
            // of 60000 or more is not sent.
            long costTime = currTime - lastCoverStartTime;
            if(costTime < REPORT_MAX){
                HashMap<String,String> eventInfo = new HashMap<String, String>();
                eventInfo.put("timecost", String.valueOf(costTime));
                eventInfo.put("activities", startActivities);
                EventAgentWrapper.onEvent(ctx, "time_cost_of_startup", eventInfo);
            }
        }
        lastCoverStartTime = NO_TIME;
        startActivities = null;
    }
}
