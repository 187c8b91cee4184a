package com.bralefen.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the UI thread: a task's onStart runs on the calling thread, doInBackground on a
 * worker (a pool for work, another for disk and network), onComplete with its result on the UI
 * thread.
 */
public class JobWorker {

    public static abstract class Task<T> {
        public void onStart() {
        }

        public T doInBackground() {
            return null;
        }

        public void onComplete(T result) {
        }
    }

    private static final ExecutorService WORK = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()));
    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final Handler UI = new Handler(Looper.getMainLooper());

    protected static <T> void run(ExecutorService executor, final Task<T> task) {
        if (task == null) {
            return;
        }
        task.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final T result = task.doInBackground();
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onComplete(result);
                    }
                });
            }
        });
    }

    public static <T> void submit(Task<T> task) {
        run(WORK, task);
    }

    public static <T> void submit_IO(Task<T> task) {
        run(IO, task);
    }

    public static void submit(Runnable runnable) {
        WORK.execute(runnable);
    }

    public static void submit_IO(Runnable runnable) {
        IO.execute(runnable);
    }

    public static void execute(Runnable runnable) {
        WORK.execute(runnable);
    }

    /** Runs the whole task on the UI thread: onStart, doInBackground, then onComplete. */
    public static <T> void submitOnUiThread(final Task<T> task) {
        if (task == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                task.onStart();
                task.onComplete(task.doInBackground());
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            UI.post(r);
        }
    }
}
