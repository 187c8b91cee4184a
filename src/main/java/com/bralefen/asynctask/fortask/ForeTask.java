/*
 * Subclasses supply only background work; the main-thread step does nothing.
 */
package com.bralefen.asynctask.fortask;

/**
 * 自定义异步任务类，适用于只需后台执行、无后续主线程操作的任务
 * 耗时操作放在runInBackground 方法中
 */

public abstract class ForeTask extends BackForeTask{

    @Override
    public abstract void runInBackground();

    @Override
    public void runOnMainThread() {
    }

}
