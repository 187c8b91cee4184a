/*
 * Tracks whether the app is in the foreground by listening to every activity's lifecycle through
 * the Application, and notifies registered listeners when that state changes. A running count of
 * created minus destroyed activities drives the decision. A resume reports foreground if the last
 * report was background. A pause reports background at once when no activities are alive;
 * otherwise it posts a check 500 ms later, which a new create or resume cancels. getInstance keeps
 * one shared instance, and destroy unregisters the callbacks and clears the listeners.
 */
package com.qihoo.qchatkit.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qihoo.qchat.util.Logger;

import java.util.ArrayList;
import java.util.List;

class ActivityLifecycleHelper{
    private final String TAG = "ActivityLifecycleHelper";
    /**
     * The what-code of the delayed background check, also used to cancel it.
     */
    private final int HANDLER_DELAY_CHECK = 1001;
    private static ActivityLifecycleHelper mInstance;
    private Application mApp;
    /**
     * Activities created minus activities destroyed.
     */
    private int mCreatedCount = 0;
    /**
     * The last state sent to listeners; it starts false, so the first resume reports foreground.
     */
    private boolean lastFgStatus = false;
    Application.ActivityLifecycleCallbacks mCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A new activity means the app is still in use, so a pending background check is
            // dropped.
            mHandler.removeMessages(HANDLER_DELAY_CHECK);
            mCreatedCount++;
            Logger.i(TAG, "LifecycleCallback onActivityCreated:" + activity.getClass().getName() + ", mCreatedCount:" + mCreatedCount);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            mHandler.removeMessages(HANDLER_DELAY_CHECK);
            if (!lastFgStatus) {
                dispatchChangedAction(true);
                Logger.i(TAG, "LifecycleCallback onForeground true");
            }
            Logger.i(TAG, "LifecycleCallback onActivityResumed:" + activity.getClass().getName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (mCreatedCount == 0) {
                dispatchChangedAction(false);
                Logger.i(TAG, "LifecycleCallback onForeground false");
            } else {
                // arg1 holds the count at pause time. The check can then tell whether activities
                // were created or destroyed during the 500 ms.
                mHandler.sendMessageDelayed(Message.obtain(mHandler, HANDLER_DELAY_CHECK, mCreatedCount, -1), 500);
            }

            Logger.i(TAG, "LifecycleCallback onActivityPaused:" + activity.getClass().getName() + ", mCreatedCount:" + mCreatedCount);

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // A finishing activity is usually destroyed after its pause. The pending check then
            // sees the lowered count, possibly 0.
            mCreatedCount--;
            Logger.i(TAG, "LifecycleCallback onActivityDestroyed:" + activity.getClass().getName() +  ", mCreatedCount:" + mCreatedCount);
        }
    };

    /**
     * Not synchronized. Once an instance exists, later calls return it and ignore their argument.
     */
    public static ActivityLifecycleHelper getInstance(Application app) {
        if (mInstance == null) {
            mInstance = new ActivityLifecycleHelper(app);
        }
        return mInstance;
    }

    public ActivityLifecycleHelper(Application app) {
        this.mApp = app;
        if (this.mApp != null) {
            this.mApp.registerActivityLifecycleCallbacks(mCallback);
        }
    }

    /**
     * Clears the shared instance only if it is this one, so a newer instance is left in place.
     */
    public void destroy() {
        if (mApp != null) {
            mApp.unregisterActivityLifecycleCallbacks(mCallback);
        }
        if (null != mChangedListenerList) {
            mChangedListenerList.clear();
        }
        if (mInstance == this) {
            mInstance = null;
        }
    }

    interface ForegroundChangedListener{
        void onChanged(boolean isForeground);
    }

    private List<ForegroundChangedListener> mChangedListenerList = new ArrayList<>();
    /**
     * Null and already-registered listeners are ignored, so each listener is called once per
     * change.
     */
    public void registerForegroundChangedListener(ForegroundChangedListener listener){
        if (listener == null) {
            return;
        }
        if (mChangedListenerList.contains(listener)) {
            return;
        }
        mChangedListenerList.add(listener);
    }
    public void unregisterForegroundChangedListener(ForegroundChangedListener listener){
        if (listener == null) {
            return;
        }
        if (!mChangedListenerList.contains(listener)) {
            return;
        }
        mChangedListenerList.remove(listener);
    }

    /**
     * The state is recorded before listeners run, so a resume triggered by a listener compares
     * against the new value.
     */
    private void dispatchChangedAction(boolean isForeground){
        lastFgStatus = isForeground;
        for(ForegroundChangedListener listener: mChangedListenerList) {
            if(null != listener) {
                listener.onChanged(isForeground);
            }
        }
    }

    /**
     * Built without an explicit Looper, so the helper must be constructed on a thread that has
     * one, normally the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_DELAY_CHECK) {
                int lastCount = msg.arg1;
                Logger.i(TAG, "LifecycleCallback HANDLER_DELAY_CHECK mCreatedCount:" + mCreatedCount + ", lastCount:" + lastCount);
                // Background is reported when no activities remain or the count is unchanged.
                // Example: pause with count 1, nothing created within 500 ms, count still 1, so
                // background.
                if (mCreatedCount == 0 || mCreatedCount == lastCount) {
                    dispatchChangedAction(false);
                    Logger.i(TAG, "LifecycleCallback onForeground false");
                }
            }
            // Returning false lets Handler.handleMessage run as well after this callback.
            return false;
        }
    });
}
