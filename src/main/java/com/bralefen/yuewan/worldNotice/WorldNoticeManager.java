/*
 * Single shared scheduler that shows queued notices one at a time on whichever view is bound.
 * pushData drops notices already shown or expired, queues the rest and requests a run.
 * excuteAnimation starts the next valid entry only while a view is bound and nothing is animating.
 * When a run ends, the shown entry moves into the queue's record of shown entries and its
 * generateTime is saved to preferences. Binding another view or unbinding cancels the current run.
 */
package com.bralefen.yuewan.worldNotice;

import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.yuewan.widget.PreferencesUtils;

public class WorldNoticeManager {
    public static final String TAG = "WorldNoticeManager";
    private static WorldNoticeManager mInstance;
    private WorldNoticeQueue dataQueue = new WorldNoticeQueue();
    private WorldNoticeView targetView;
    private WorldAnimation worldAnimation = new WorldAnimation();
    private WorldNoticeBean targetBean;
    /**
     * Set by a cancel so that the end event which follows it does not retire another entry or
     * request a second run.
     */
    private boolean cancelEventOccur;
    private long currentShowTime;
    private final static String PRE_TAG = "world_notice_last_play_time";

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static WorldNoticeManager getInstance() {
        if (mInstance == null) {
            mInstance = new WorldNoticeManager();
        }
        return mInstance;
    }

    private WorldNoticeManager() {
        worldAnimation.init();
        worldAnimation.setCallBack(new WorldAnimation.UpdateViewCallBack() {
            @Override
            public void onViewLocation(float location) {
                if (targetView != null) {
                    targetView.onViewLocation(location);
                }
            }

            @Override
            public void onAnimationEnd() {
                if (targetView != null) {
                    targetView.onWorldAnimationEnd();
                }
                // After a full run, retires the shown entry and requests the next. After a cancel,
                // onAnimationCancel has already requested the next run, and the cancelling path
                // already retired the entry.
                if (!cancelEventOccur) {
                    removeAndPutInRemainMap();
                    doAnimation();
                }
                cancelEventOccur = false;
            }

            @Override
            public void onAnimationCancel() {
                if (targetView != null) {
                    targetView.onWorldAnimationEnd();
                }
                doAnimation();
                cancelEventOccur = true;
            }

            @Override
            public void onAnimationStart() {
                if (targetView != null) {
                    targetView.onAnimationStart(targetBean);
                }
                cancelEventOccur = false;
            }

            @Override
            public void onEnterAnimationEnd() {
                if (targetView != null) {
                    targetView.onEnterAnimationEnd();
                }
            }

            @Override
            public void onExitAnimationStart() {
                if (targetView != null) {
                    targetView.onExitAnimationStart();
                }
            }
        });
        // Restores the generateTime of the last notice shown, as saved by removeAndPutInRemainMap.
        currentShowTime = PreferencesUtils.getLong(PRE_TAG, 0);
    }

    public void pushData(WorldNoticeBean data) {
        // Duplicates are checked against entries already moved to the shown record.
        if (dataQueue.containsRemainData(data)) {
            LivingLog.e(TAG, "dismiss message, containsRemainData");
            return;
        }
        long currentTime = System.currentTimeMillis();
        // invalideTime is compared with epoch milliseconds; expiry is checked again in
        // excuteAnimation, because a notice can expire while it waits.
        if (data.invalideTime < currentTime) {
            LivingLog.e(TAG, "dismiss message, invalideTime old");
            return;
        }
        dataQueue.push(data);
        doAnimation();
    }

    public void bindView(WorldNoticeView worldNoticeView) {
        // Switching to a different view first retires the queue head and cancels any run in
        // progress, so the new view starts with the next notice.
        if (targetView != worldNoticeView) {
            excuteExitAnimation();
        }
        if (worldNoticeView != null) {
            LivingLog.e(TAG, "bindView: " + worldNoticeView);
        }
        this.targetView = worldNoticeView;
        excuteAnimation();
    }

    public void unBindView(WorldNoticeView worldNoticeView) {
        // A view that is not the bound one cannot unbind it; a null argument only gets through
        // when nothing is bound.
        if (targetView != null && targetView != worldNoticeView) {
            return;
        }
        if (worldNoticeView != null) {
            LivingLog.e(TAG, "unBindView: " + worldNoticeView);
        }
        excuteExitAnimation();
        if (targetView != null) {
            targetView.onWorldAnimationEnd();
        }
        this.targetView = null;
    }

    private void excuteExitAnimation() {
        LivingLog.e(TAG, "is in last animation, nolonger dispaly");
        // Retires the queue head as shown even when no run is in progress, then cancels.
        removeAndPutInRemainMap();
        worldAnimation.clearAnimation();
    }

    private void removeAndPutInRemainMap() {
        WorldNoticeBean data = dataQueue.remove();
        if (data != null) {
            currentShowTime = data.generateTime;
            PreferencesUtils.putLong(PRE_TAG, currentShowTime);
            dataQueue.addRemainData(data);
        }
    }

    /**
     * Runs excuteAnimation from a task submitted through JobWorker.submitOnUiThread, not directly
     * from the caller.
     */
    private void doAnimation() {
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object o) {
                excuteAnimation();
            }
        });
    }

    private void excuteAnimation() {
        if (targetView == null) {
            return;
        }
        if (worldAnimation.isInAnimation()) {
            return;
        }
        if (!dataQueue.hasData()) {
            return;
        }
        // Skips head entries that were already shown or have expired. remove() has to drop the
        // entry get() just returned, or this loop would not advance. The first valid entry becomes
        // targetBean and starts, which ends the loop.
        while (dataQueue.hasData()) {
            WorldNoticeBean data = dataQueue.get();
            if (dataQueue.containsRemainData(data)) {
                LivingLog.e(TAG, "dismiss message, containsRemainData");
                dataQueue.remove();
                continue;
            }
            long currentTime = System.currentTimeMillis();
            if (data.invalideTime < currentTime) {
                LivingLog.e(TAG, "dismiss message, invalideTime old");
                dataQueue.remove();
                continue;
            }
            targetBean = data;
            worldAnimation.doAnim(targetBean);
            return;
        }
    }
}
