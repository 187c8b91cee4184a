/*
 * Keeps one process-wide countdown of the remaining guard time, in milliseconds, for the current
 * gift. setGift computes the starting value and starts a java.util.Timer. Each second the timer
 * subtracts 1000 on its own thread, then posts the registered tick listener to the main looper.
 * There is one listener slot, so registering or clearing a listener replaces whatever was there.
 */
package com.bralefen.guard;

import android.os.Handler;
import android.os.Looper;

import com.bralefen.bean.chat.ChatGift;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 守护时间计时者
 */

public class GuardLeftTimeHelper {
    private static volatile GuardLeftTimeHelper instance;
    public static GuardLeftTimeHelper getInstance(){
        if(instance == null){
            synchronized(GuardLeftTimeHelper.class){
                if(instance == null){
                    instance = new GuardLeftTimeHelper();
                }
            }
        }
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written on the timer thread and read from the main thread, hence volatile; it is 0 before
     * any gift, so isExpired is true until setGift runs.
     */
    private volatile long leftTime;//剩余毫秒数
    private volatile Runnable tickListener;

    private Timer timer;

    ChatGift currentGift;

    public long getLeftTime(){
        return leftTime;
    }
    public synchronized void tick(){
        leftTime -= 1000;
    }
    public synchronized void setGift(ChatGift gift){
        this.currentGift = gift;
        // Replacing the gift only recomputes leftTime; a timer that already runs keeps its
        // schedule and goes on decrementing the new value.
        leftTime = computeLeftTime(gift);

        startTimer();
    }
    static long computeLeftTime(ChatGift gift){
        long left = 0;
        if(gift == null){
            return left;
        }
        long guard_life = gift.mGiftBean.property.property_android.guard_life;
        long guard_days = gift.time - gift.mGiftBean.addGuardTime;

        long remainingDays = guard_life - guard_days;//剩余的守护秒数
        // Example: guard_life 3600 and time minus addGuardTime 600 leave 3000 s, which is
        // 3,000,000 ms; if 5,000 ms have passed locally since localAddTime, the result is
        // 2,995,000.
        left = remainingDays * 1000;

        //本地逝去的时间
        long localPassed = System.currentTimeMillis() - gift.mGiftBean.localAddTime;

        left -= localPassed;
        return left;
    }

    void release(){
        // After this, getInstance builds a fresh helper with leftTime 0 and no timer.
        instance = null;
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        tickListener = null;
    }
    public void setTickListener(Runnable listener){
        if(listener == null){
            return;
        }
        this.tickListener = listener;
    }

    public void startTimer(){
        if(timer == null){
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    tick();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(tickListener == null){
                                    return;
                                }
                                tickListener.run();
                            }catch(Exception e){

                            }
                        }
                    });
                }
            };
            // The first run is immediate, so the value drops by 1000 right after setGift and then
            // once per second, continuing below zero.
            timer.schedule(task,0,1000L);
        }
    }

    /**
     * 清除当前监听器（不比较传入的监听器）
     */
    public void clearTickListener(Runnable listener){
        tickListener = null;
    }

    public boolean isExpired(){
        return leftTime <= 0;
    }
}
