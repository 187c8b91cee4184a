package com.bralefen.utils.rx;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.jakewharton.rxbinding3.view.RxView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.RxActivity;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import java.util.concurrent.TimeUnit;

import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Small helpers over RxJava: work off the main thread with the result handed back on it, delayed
 * and repeated runs on the main thread, countdowns, and streams that end with their activity.
 */
public class RxUtils {

    /** Work done off the main thread. */
    public interface Work<T> {
        T get();
    }

    /** What is done on the main thread with the work's result; executeAsync passes null when the work fails. */
    public interface Main<T> {
        void doOnMain(T param);
    }

    public static <T> void execute(Work<T> work, Main<T> main) {
        executeAsync(work, main);
    }

    public static <T> void executeAsync(final Work<T> work, final Main<T> main) {
        Observable.fromCallable(work::get).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(main::doOnMain, e -> {
                    e.printStackTrace();
                    main.doOnMain(null);
                });
    }

    /**
     * As executeAsync, with the result dropped once the context's activity is destroyed. Unlike
     * executeAsync, a failure is only printed and main is not called.
     */
    public static <T> void runAsync(Context context, final Work<T> work, final Main<T> main) {
        Observable.fromCallable(work::get).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.<T>bindLifecycle(context)).subscribe(main::doOnMain, Throwable::printStackTrace);
    }

    public static Disposable runOnMainThread(Runnable runnable) {
        return runDelayed(runnable, 0, TimeUnit.MILLISECONDS);
    }

    /** Runs the runnable on the main thread after the delay; disposing the answer cancels it. */
    public static Disposable runDelayed(final Runnable runnable, long delay, TimeUnit unit) {
        return AndroidSchedulers.mainThread().scheduleDirect(runnable, delay, unit);
    }

    public static Disposable delay(Runnable runnable, long delay, TimeUnit unit) {
        return runDelayed(runnable, delay, unit);
    }

    public static Observable<Long> interval(long initialDelay, TimeUnit initialUnit, long period, TimeUnit periodUnit) {
        return Observable.interval(initialUnit.toMillis(initialDelay), periodUnit.toMillis(period), TimeUnit.MILLISECONDS);
    }

    /** seconds, seconds - 1, ... 0, one a second on the main thread, then completes. */
    public static Observable<Integer> countdown(final int seconds) {
        return Observable.interval(0, 1, TimeUnit.SECONDS).take(Math.max(seconds, 0) + 1)
                .map(tick -> seconds - tick.intValue()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Clicks on the view, each as an Object. */
    public static Observable<Object> clicks(View view) {
        return RxView.clicks(view).map(unit -> (Object) unit);
    }

    /** Runs the stream on the io threads, hands it on to the main thread and ends it with the activity. */
    public static <T> FlowableTransformer<T, T> transformer(final Activity activity) {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.<T>bindLifecycle(activity));
    }

    /** Ends a stream when the context's activity is destroyed; a context with no such activity never ends it. */
    public static <T> LifecycleTransformer<T> bindLifecycle(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof RxFragmentActivity) {
            return ((RxFragmentActivity) context).bindUntilEvent(ActivityEvent.DESTROY);
        } else if (context instanceof RxAppCompatActivity) {
            return ((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY);
        } else if (context instanceof RxActivity) {
            return ((RxActivity) context).bindUntilEvent(ActivityEvent.DESTROY);
        }
        return RxLifecycle.bind(Observable.never());
    }
}
