package com.bralefen.asynctask;

import android.app.Activity;

import com.bralefen.asynctask.fortask.BackForeTask;

/**
 * Runs an ExecuteTaskInfo off the main thread for an activity and reports back on the main thread:
 * onTaskSuccess with the value runInBackground returned, onTaskFailure when it threw.
 */
public class InternetTask {

    private final Activity activity;

    public InternetTask(Activity activity) {
        this.activity = activity;
    }

    public void startTask(final ExecuteTaskInfo info) {
        new BackForeTask() {
            private int result;
            private boolean failed;

            @Override
            public void runInBackground() {
                try {
                    result = info.runInBackground(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
            }

            @Override
            public void runOnMainThread() {
                if (failed) {
                    info.onTaskFailure(result, activity);
                } else {
                    info.onTaskSuccess(result, activity);
                }
            }
        }.executeAsync();
    }

    public interface ExecuteTaskInfo {
        int runInBackground(Activity aty);

        void onTaskSuccess(int result, Activity aty);

        void onTaskFailure(int result, Activity aty);
    }
}
