/*
 * Runs a task's runInBackground on a shared executor thread and, once that returns, posts
 * runOnMainThread to the main thread's Handler. The executor and Handler are static, so every task
 * shares them. If runInBackground throws, the post is never made and runOnMainThread is skipped.
 */
package com.bralefen.asynctask.fortask;

import android.os.Handler;
import android.os.Looper;

import com.engine.imageloader.FrescoImageLoader;

import java.util.concurrent.Executor;

/**
 * 自定义异步任务类
 * 耗时操作放在runInBackground 方法中，完成后的操作放在runOnMainThread 方法中（主线程执行）
 */
public abstract class BackForeTask {

    /**
     * Borrows the executor of the FrescoImageLoader singleton, so these tasks queue on the same
     * threads as that loader.
     */
    private static Executor executor = FrescoImageLoader.getInstance().executor;
    /**
     * Bound to the main Looper, so the Handler can be built during class loading on any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 异步执行
     */
    public void executeAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runOnMainThread();
                    }
                });
            }
        });
    }

    public abstract void runInBackground();

    public abstract void runOnMainThread();

}
