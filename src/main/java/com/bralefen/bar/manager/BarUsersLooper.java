/*
 * Polls the bar user list for one target on a timer and passes each response to the listener given
 * at construction. start rebuilds the timer, and setPeriod restarts it with the new period. Each
 * tick is skipped while offline or while BarStateManager's busy flag is set, and skipped ticks are
 * not made up.
 */
package com.bralefen.bar.manager;

import com.bralefen.bar.bean.Users;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.Timer;
import java.util.TimerTask;

public class BarUsersLooper {
    private Timer timer;
    private TimerTask timerTask;

    private long delay = 0;
    private long period = 5000;

    private String targetId;
    private ModelRequestListener<Users> listener;

    public BarUsersLooper(String targetId, ModelRequestListener<Users> listener) {
        this.targetId = targetId;
        this.listener = listener;
    }

    public void start() {
        if (timer != null) {
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                poll();
            }
        };
        timer.schedule(timerTask, delay, period);
    }

    /**
     * Only a changed period restarts the timer, and the new timer waits one full period before its
     * first poll. For example setPeriod(3000) polls after 3 s and then every 3 s.
     */
    public void setPeriod(long period) {
        if (this.period != period) {
            this.period = period;
            delay = period;
            start();
        }
    }

    public void stop() {
        if (timer != null) {
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
    }

    private void poll() {
        if (HttpUtils.isNetworkAvailable(AppEnv.getContext())
                && !BarStateManager.getInstance().busy.get()) {
            BarNetManager.getBarUsers(targetId, listener);
        }
    }
}
