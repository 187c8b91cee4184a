/*
 * Throttles clicks by keeping recent click records in arrival order and refusing a click once five
 * of them fall within the last 60 seconds, showing a toast when it does.
 */
package com.bralefen.utils;

import com.bralefen.env.AppEnv;

import java.util.LinkedList;

/**
 * 点击次数限制帮助类
 *  可以通过统计一定时间内的点击次数，来决定是否需要暂时关闭点击事件
 *  在可以使用的模块中，使用 tryClick(Emitter) 来判断是否需要做出对应的内容
 */
public class ClickLimitHelper {
    public static class Emitter {
        /**
         * Compared against System.currentTimeMillis(), so it must be wall-clock milliseconds.
         */
        public long timeMillis;
        public Emitter(long timeMillis) {
            this.timeMillis = timeMillis;
        }
    }

    private LinkedList<Emitter> recentClicks = new LinkedList<>();

    public static ClickLimitHelper create() {
        return new ClickLimitHelper();
    }

    /**
     * 是否可以点击，可以点击的话会将 emitter 收集起来，等下一次点击时可以知道之前点击过几次
     * @param emitter 包含时间戳的对象
     */
    public boolean tryClick(Emitter emitter) {
        final int before = recentClicks.size();
        do {
            if (recentClicks.isEmpty()) {
                break;
            }

            // With four or fewer stored clicks the new one is always allowed, without pruning.
            if (before <= 4) {
                break;
            }

            LinkedList<Emitter> temp = new LinkedList<>();
            for (int i = 0; i < before; i++) {
                Emitter tempEmitter = recentClicks.poll();
                if (tempEmitter == null) {
                    continue;
                }

                // Records older than 60 seconds by the current clock are dropped.
                if (System.currentTimeMillis() - tempEmitter.timeMillis <= 60 * 1000) {
                    temp.add(tempEmitter);
                    continue;
                }
            }

            final int after = temp.size();
            if (after < 5) {
                recentClicks.clear();
                recentClicks.addAll(temp);
                recentClicks.add(emitter);
                LivingLog.logWarn("ClickLimitHelper", "当前已点击 「 " + after + " 」次， 可以点击");
                return true;
            }

            // A refused click is still recorded in place of the oldest, so the count stays at five
            // and steady clicking stays blocked until older ones age out.
            temp.poll();
            temp.add(emitter);
            recentClicks.clear();
            recentClicks.addAll(temp);
            LivingLog.logWarn("ClickLimitHelper", "当前已点击 「 " + after + " 」次， 不可以点击");
            ToastUtils.showToastText(AppEnv.getContext(), "操作太快啦，休息一下吧");
            return false;
        } while (false);

        LivingLog.logWarn("ClickLimitHelper", "当前已点击 「 " + before + " 」次， 可以点击");
        recentClicks.add(emitter);
        return true;
    }

    public void reset() {
        recentClicks.clear();
    }
}
