package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

/**
 * The pull-to-refresh header of a list: it tells the user to pull, that the list is refreshing
 * and that it refreshed, and hands the pull's steps on to the trigger set on it.
 */
public class RecyclerViewHeader extends FrameLayout implements SwipeRefreshTrigger, SwipeTrigger {

    private final TextView stateView;
    private SwipeTrigger swipeTriger;

    public RecyclerViewHeader(Context context) {
        this(context, null);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        stateView = new TextView(context);
        stateView.setTextColor(Color.GRAY);
        stateView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        stateView.setPadding(0, padding, 0, padding);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showNormal();
    }

    public void setSwipeTriger(SwipeTrigger swipeTriger) {
        this.swipeTriger = swipeTriger;
    }

    public void showNormal() {
        stateView.setText("下拉刷新");
    }

    public void showRefreshing() {
        stateView.setText("正在刷新…");
    }

    public void action_normal_to_refresh() {
        showRefreshing();
    }

    public void action_refresh_to_success() {
        stateView.setText("刷新成功");
    }

    @Override
    public void onRefresh() {
        showRefreshing();
    }

    @Override
    public void onPrepare() {
        showNormal();
        if (swipeTriger != null) {
            swipeTriger.onPrepare();
        }
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        if (swipeTriger != null) {
            swipeTriger.onMove(yScrolled, isComplete, automatic);
        }
    }

    @Override
    public void onRelease() {
        if (swipeTriger != null) {
            swipeTriger.onRelease();
        }
    }

    @Override
    public void onComplete() {
        action_refresh_to_success();
        if (swipeTriger != null) {
            swipeTriger.onComplete();
        }
    }

    @Override
    public void onReset() {
        showNormal();
        if (swipeTriger != null) {
            swipeTriger.onReset();
        }
    }
}
