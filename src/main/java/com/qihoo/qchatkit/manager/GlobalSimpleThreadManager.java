package com.qihoo.qchatkit.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread for the chat kit's small jobs, run in order. */
public class GlobalSimpleThreadManager {
    private static final GlobalSimpleThreadManager sInstance = new GlobalSimpleThreadManager();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static GlobalSimpleThreadManager getInstance() {
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
