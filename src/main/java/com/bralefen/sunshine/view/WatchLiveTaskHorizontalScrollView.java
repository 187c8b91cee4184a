/*
 * Shows a task's progress steps as a horizontal row of item views inside a scroll view.
 * setTaskData takes the task, marks its final step, copies the steps and calls populateTasks.
 * populateTasks rebuilds every child and then posts a scroll: the first build jumps past the last
 * received step, and later builds keep the current offset. The bind-dialog listener must be set
 * before setTaskData, because it is handed to each item only at build time.
 */
package com.bralefen.sunshine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.sunshine.OnBindDialogListener;
import com.bralefen.sunshine.bean.SunShineTaskBean;
import com.bralefen.sunshine.bean.SunShineTaskProgressBean;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class WatchLiveTaskHorizontalScrollView extends LinearLayout {
    /**
     * Passed to every item view so that a tap can ask for phone binding; setting it after the
     * items are built does not reach them.
     */
    public OnBindDialogListener bindDialogListener;
    private HorizontalScrollView scrollView;
    private LinearLayout container;
    /**
     * Private copy of the step list that populateTasks iterates.
     */
    private List<SunShineTaskProgressBean> progressBeans = new ArrayList<>();
    private SunShineTaskBean taskBean;
    private View rootView;
    private Context context;
    /**
     * Cleared only inside the posted runnable. Until it runs, each rebuild still scrolls to its
     * own target.
     */
    public boolean initialScroll = true;

    public WatchLiveTaskHorizontalScrollView(Context context) {
        super(context);
        initView(context);
    }

    public WatchLiveTaskHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WatchLiveTaskHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.watch_live_task_horizontal_scroll_view, this);
        scrollView = rootView.findViewById(R.id.scroll_view);
        container = rootView.findViewById(R.id.container_layout);
    }

    public void setOnBindDialogListener(OnBindDialogListener listener) {
        bindDialogListener = listener;
    }

    /**
     * A null task, or one without a progress list, is ignored and leaves the current items in
     * place.
     */
    public void setTaskData(SunShineTaskBean taskBean) {
        if (taskBean == null || taskBean.progress == null) {
            return;
        }
        this.taskBean = taskBean;
        List<SunShineTaskProgressBean> progress = taskBean.progress;
        if (progress.size() > 0) {
            // The flag is set on the step object itself, so the caller's list sees it too. The
            // item built from it hides its trailing arrow.
            progress.get(progress.size() - 1).setLast(true);
        }
        this.progressBeans.clear();
        this.progressBeans.addAll(progress);
        populateTasks();
    }

    private void populateTasks() {
        // Every call discards the old children and creates fresh item views.
        container.removeAllViews();
        int size = progressBeans.size();
        int gap = DisplayUtils.dipToPx(76.0F);
        int targetScrollX = 0;
        for (int i = 0; i < size; i++) {
            SunShineTaskProgressBean taskProgressBean = progressBeans.get(i);
            WatchLiveTaskItemView taskItemView = new WatchLiveTaskItemView(context);
            taskItemView.setTaskBean(taskProgressBean, taskBean, bindDialogListener);
            container.addView(taskItemView);
            // scroll past the last item that has already been received
            if (taskProgressBean.is_receive == 1) {
                // The target depends only on the last received index, not on how many are
                // received. If items 0 and 2 are received, it ends at 3 × 76 dp.
                targetScrollX = (i + 1) * gap;
            }
        }
        final int target = targetScrollX;
        if (initialScroll) {
            // Runs 100 ms later on the UI thread, after the new children have been added.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(target, 0);
                    initialScroll = false;
                }
            }, 100);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-applies the current offset, so a rebuild does not move the user's
                    // position.
                    scrollView.scrollTo(scrollView.getScrollX(), 0);
                }
            }, 100);
        }

    }
}
