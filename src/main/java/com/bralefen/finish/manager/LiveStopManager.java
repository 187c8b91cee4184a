/*
 * Singleton that sends the stop-live report through LiveUtils.reportLiveDuration and passes each
 * result to two listeners: the one given to requestStopLive and a weakly held one set by
 * setListener. It keeps the pending HttpTask so reset can cancel it, and the last successful
 * achievement for getLastAchievement. requestStopLive calls reset first, which clears listenerRef,
 * so setListener must come after requestStopLive for that listener to be told.
 */
package com.bralefen.finish.manager;

import com.bralefen.finish.bean.LiveAchievementBean;
import com.bralefen.live.utils.LiveUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;

import java.lang.ref.WeakReference;

public class LiveStopManager {
    public static final String TAG="LiveStopManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile LiveStopManager instance;
    /**
     * Held weakly so the listener's owner can still be collected; it is called only if still
     * reachable.
     */
    private WeakReference<ModelRequestListener<LiveAchievementBean>> listenerRef;
    /**
     * Set on every success, even to null, and cleared on failure and in reset.
     */
    private LiveAchievementBean lastAchievement;
    private HttpTask httpTask;
    private LiveStopManager() {
    }

    public static LiveStopManager getInstance() {
        if (instance == null) {
            synchronized (LiveStopManager.class) {
                if (instance == null) {
                    instance = new LiveStopManager();
                }
            }
        }
        return instance;
    }

    public void setListener(ModelRequestListener<LiveAchievementBean> listener) {
        this.listenerRef=new WeakReference<>(listener);
    }
    public HttpTask requestStopLive(int roomType, String relateId, String relayid, final ModelRequestListener<LiveAchievementBean> listener){
        this.reset();
        httpTask=LiveUtils.reportLiveDuration(roomType, relateId, relayid, new ModelRequestListener<LiveAchievementBean>() {
            @Override
            public void onAsyncResponse(LiveAchievementBean response) {
                onStopAsyncResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LiveAchievementBean response) {
                onStopFailure(error, errno, msg, response);
            }

            @Override
            public void onResponse(LiveAchievementBean response) {
                onStopResponse(response);
            }
            
            public void onStopResponse(LiveAchievementBean data) {
                // The listener passed in is always called before the weak one.
                if (listener!=null) {
                    listener.onResponse(data);
                }
                if (listenerRef !=null && listenerRef.get()!=null) {
                    listenerRef.get().onResponse(data);
                }
                // Cleared once the reply arrives, so a later reset does not cancel a task that has
                // already finished.
                httpTask=null;
                lastAchievement=data;
                if (data == null) {
                    return;
                }
                LivingLog.log(TAG,"stopLive:onResponse:data:",data.data);
            }

            public void onStopFailure(HttpError error, int errno, String msg, LiveAchievementBean response) {
                if (listener!=null) {
                    listener.onFailure(error, errno, msg, response);
                }
                if (listenerRef!=null && listenerRef.get()!=null) {
                    listenerRef.get().onFailure(error, errno, msg, response);
                }
                httpTask=null;
                lastAchievement=null;
                LivingLog.log(TAG,"onFailure:errno:",errno,"msg:",msg);
            }

            // Async replies are only forwarded; they change neither httpTask nor lastAchievement.
            public void onStopAsyncResponse(LiveAchievementBean response) {
                if (listener!=null) {
                    listener.onAsyncResponse(response);
                }
                if (listenerRef!=null && listenerRef.get()!=null) {
                    listenerRef.get().onAsyncResponse(response);
                }
            }

        });
        return httpTask;
    }

    public LiveAchievementBean getLastAchievement() {
        return lastAchievement;
    }

    /**
     * Cancels any pending request and clears both the stored result and the weak listener.
     */
    public void reset() {
        lastAchievement=null;
        listenerRef=null;
        if (httpTask!=null) {
            httpTask.cancel();
            httpTask=null;
        }
    }
}
