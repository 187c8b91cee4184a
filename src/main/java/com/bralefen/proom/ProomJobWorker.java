/*
 * Runs submitted JobWorker tasks one at a time on one shared background thread, and drops them
 * once that executor is shut down.
 */
package com.bralefen.proom;

import com.bralefen.utils.JobWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProomJobWorker extends JobWorker {
    static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static <T> void submit(Task<T> task) {
        if (executor.isShutdown()) {
            return;
        }
        run(executor, task);
    }
}
