/*
 * Timer task that holds its target only through a weak reference and forwards run to the target's
 * execute.
 */
package com.bralefen.base;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * time weak task,aoivd inner class reference
 */
public class WeakTimerTask extends TimerTask {
    WeakReference<ITimerTask> taskRef;
    public  WeakTimerTask(ITimerTask task){
        this.taskRef = new WeakReference<ITimerTask>(task);
    }

    @Override
    public void run() {
        // Once the target has been garbage-collected, each run does nothing.
        if (taskRef!=null&&taskRef.get()!=null){
            taskRef.get().execute();
        }
    }

    public interface ITimerTask{
        void execute();
    }
}
