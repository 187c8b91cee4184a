package com.bralefen.picturecreate.view;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 主线程的 rx 调度器
 */
public class AndroidScheduler {
    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
