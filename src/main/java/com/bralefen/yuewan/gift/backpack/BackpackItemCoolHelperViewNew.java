/*
 * Drives the cooldown refresh for a backpack page view. performPolling starts a one-second tick
 * that, on a background thread, reads the view's backpack data. It raises a shared server
 * timestamp to the newer of its own value and the data's time, then asks the data for items still
 * cooling, passing this helper along. Only ticks that find such items reach the main thread, where
 * the view is told to refetch and the timestamp is bumped by one. stopPolling cancels the tick,
 * and a separate static, weakly held slot lets cooldown completion be reported to one registered
 * listener.
 */
package com.bralefen.yuewan.gift.backpack;

import android.annotation.SuppressLint;

import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.proom.view.BagListPageView;
import com.bralefen.utils.rx.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 背包道具冷却辅助逻辑类
 */
public class BackpackItemCoolHelperViewNew {
    //背包View
    private BagListPageView mLiveBackPackView;

    //当前服务器时间戳（需要根据背包接口来同步更新到当前值）
    private final AtomicLong mCurrentServerTimeStamp = new AtomicLong();

    /**
     * Handle of the running tick stream; replaced by each performPolling call and disposed by
     * stopPolling, so at most one timer runs per helper.
     */
    private Disposable timerDisposable;

    /**
     * With a null view the field stays null, and performPolling dereferences the view, so polling
     * needs a non-null view here.
     */
    public BackpackItemCoolHelperViewNew(BagListPageView liveBackPackView) {
        if (liveBackPackView == null) {
            return;
        }
        mLiveBackPackView = liveBackPackView;
    }

    /**
     * 执行背包道具轮询
     * 每秒检查背包数据,当存在CD中的道具时刷新背包并递增服务器时间戳
     */
    @SuppressLint("CheckResult")
    public void performPolling() {
        // Cancels a previous timer first so repeated calls do not stack up tick streams.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        timerDisposable = RxUtils.interval(0, TimeUnit.MILLISECONDS, 1000, TimeUnit.MILLISECONDS)
                .compose(RxUtils.bindLifecycle(mLiveBackPackView.getContext()))
                .observeOn(Schedulers.computation())
                .map(new Function<Long, Boolean>() {
                    @Override
                    public Boolean apply(Long l) throws Exception {
                        // Runs on a computation thread each tick; with no backpack data yet the
                        // tick is dropped by the filter below.
                        BackpackData backpackData = mLiveBackPackView.getBackpackData();
                        if (backpackData == null) {
                            return false;
                        }
                        //更新为当前最新的服务器时间戳
                        mCurrentServerTimeStamp.set(Math.max(mCurrentServerTimeStamp.get(), backpackData.time));
                        // The timestamp is set before the helper is passed to cdCoolItems; e.g. a
                        // stored 100 with data.time 95 stays 100, while data.time 120 gives 120.
                        List<BackpackItem> cdItemList = backpackData.cdCoolItems(BackpackItemCoolHelperViewNew.this);
                        return cdItemList != null && !cdItemList.isEmpty();
                    }
                }).filter(new Predicate<Boolean>() {

                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        // Drops ticks with no item in cooldown, so the view is refetched only
                        // while some item is cooling.
                        return aBoolean;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Runs on the main thread; after the refetch the timestamp advances by one
                        // per such tick, so 120 becomes 121 and then 122 over two ticks unless a
                        // newer data.time arrives.
                        mLiveBackPackView.fetchBackpackData();
                        mCurrentServerTimeStamp.incrementAndGet();
                    }
                }, new Consumer<Throwable>() {
                    // Errors are swallowed, but as in any Rx stream an error still ends the
                    // interval, and performPolling must be called again to resume.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * 停止执行背包道具轮询
     */
    public void stopPolling() {
        // Only stops the timer; the stored timestamp is kept for a later performPolling call.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    /**
     * 获取背包当前服务器时间戳
     */
    public long getCurrentServerTimeStamp() {
        return mCurrentServerTimeStamp.get();
    }


    /**
     * 背包道具冷却完成监听回调
     */
    public interface BackpackItemCoolCompleteListener {
        /**
         * Receives the item whose cooldown has finished.
         */
        void onItemCoolComplete(BackpackItem item);
    }

    /**
     * 背包内部Item冷却倒计时完成后的回调监听器(弱引用)
     */
    private volatile static WeakReference<BackpackItemCoolCompleteListener> sBackpackItemCompleteListenerRef;

    /**
     * 注册背包冷却Item逻辑完成的监听
     */
    public static void registerItemCoolCompleteListener(BackpackItemCoolCompleteListener completeListener) {
        // Null is ignored and keeps the previous listener; otherwise the single static slot is
        // replaced, so only the last registered listener is notified, and only while something
        // else still holds it strongly.
        if (completeListener == null) {
            return;
        }
        if (sBackpackItemCompleteListenerRef != null) {
            sBackpackItemCompleteListenerRef.clear();
        }
        sBackpackItemCompleteListenerRef = new WeakReference<>(completeListener);
    }

    /**
     * 执行cd时间结束的回调
     */
    public static void notifyItemCoolCompleteListener(BackpackItem item) {
        // Does nothing when none was registered or the listener has been collected.
        if (sBackpackItemCompleteListenerRef != null) {
            BackpackItemCoolCompleteListener listener = sBackpackItemCompleteListenerRef.get();
            if (listener != null) {
                listener.onItemCoolComplete(item);
            }
        }
    }

    /**
     * Clears the held listener so later notifications are dropped; the slot stays usable for a new
     * registration.
     */
    public static void onDestroy() {
        if (sBackpackItemCompleteListenerRef != null) {
            sBackpackItemCompleteListenerRef.clear();
        }
    }
}
