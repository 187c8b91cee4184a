/*
 * A RecyclerView that ignores touch and can scroll itself sideways. startScrollView begins a timer
 * that, after a one-second delay, moves the list 20 px every 100 ms on the main thread.
 * stopScrollView cancels that timer, and resetScroll jumps back to the first item.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class MarqueeAutoView extends RecyclerView {

    /**
     * Holds the one running timer. startScrollView replaces it and stopScrollView disposes it, so
     * each view has at most one active ticker.
     */
    private Disposable mAutoTask;

    public MarqueeAutoView(Context context) {
        super(context);
    }

    public MarqueeAutoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeAutoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false from both touch hooks means the list neither intercepts nor consumes
     * gestures, so the user cannot drag it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }


    public void startScrollView(){
        // Disposing the previous ticker first stops repeated calls from stacking subscriptions,
        // which would multiply the scroll speed.
        if(mAutoTask != null && !mAutoTask.isDisposed()){
            mAutoTask.dispose();
        }
        // The first tick comes at 1000 ms, then one every 100 ms. At 20 px per tick that is about
        // 200 px per second.
        mAutoTask = Observable.interval(1000L,100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        smoothScrollBy(20,0);
                    }
                });
    }


    public void resetScroll(LinearLayoutManager linearLayoutManager){
        // With no child views laid out, the call does nothing.
        if(linearLayoutManager.getChildCount() > 0){
            linearLayoutManager.scrollToPositionWithOffset(0,0);
        }
    }

    public void stopScrollView(){
        if(mAutoTask != null && !mAutoTask.isDisposed()){
            mAutoTask.dispose();
        }
    }

}
