/*
 * One step of a timed reward task. It shows the sun amount, an icon, an arrow to the next step,
 * and either an action button or a progress bar. setTaskBean copies the state and last flag from
 * the step bean. bindData then refreshes each part from those copies. A tap on the enabled button
 * checks phone binding and asks SunShineTaskManager to claim the reward for the whole task.
 */
package com.bralefen.sunshine.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.sunshine.OnBindDialogListener;
import com.bralefen.sunshine.SunShineTaskManager;
import com.bralefen.sunshine.bean.SunShineTaskBean;
import com.bralefen.sunshine.bean.SunShineTaskProgressBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;

public class WatchLiveTaskItemView extends LinearLayout implements View.OnClickListener {

    private ImageView sunIcon;
    private TextView sunNumText;
    private TextView actionButton;
    private TaskProgressBar progressBar;
    private ImageView arrowIcon;
    private View rootView;

    private Context context;

    // 1: waiting, 2: in progress, 3: receivable, 4: received
    private int taskState = 1;
    /**
     * True for the final step; hides the arrow.
     */
    private boolean last = false;

    private SunShineTaskProgressBean progressBean = null;
    private OnBindDialogListener bindDialogListener;
    /**
     * Parent task whose name, id and category identify the reward claim.
     */
    private SunShineTaskBean taskBean;

    public WatchLiveTaskItemView(Context context) {
        super(context);
        initView(context);
    }

    public WatchLiveTaskItemView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    public WatchLiveTaskItemView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.watch_live_task_item_view, this);
        sunIcon = rootView.findViewById(R.id.item_sun_icon_iv);
        sunNumText = rootView.findViewById(R.id.item_sun_num_tv);
        actionButton = rootView.findViewById(R.id.item_btn_tv);
        progressBar = rootView.findViewById(R.id.item_btn_pb);
        arrowIcon = rootView.findViewById(R.id.right_line_iv);
        actionButton.setBackgroundResource(R.drawable.task_item_btn_bg_selector_bingbing);
        actionButton.setTextColor(getContext().getResources().getColorStateList(R.color.task_item_btn_text_color_selector_bingbing));
        // The button text colour follows its enabled state through the selector, so disabling it
        // in updateButton also changes its look.
        actionButton.setOnClickListener(this);
    }

    public int getTaskState() {
        return taskState;
    }

    /**
     * A null step is ignored. The state is read once here, so a later change to the bean shows
     * only after another call.
     */
    public void setTaskBean(SunShineTaskProgressBean bean, SunShineTaskBean taskBean, OnBindDialogListener dialogListener) {
        if (bean == null) {
            return;
        }
        this.progressBean = bean;
        this.taskBean = taskBean;
        this.taskState = this.progressBean.getTaskState();
        this.last = this.progressBean.isLast();
        this.bindDialogListener = dialogListener;
        bindData();
    }

    private void bindData() {
        sunNumText.setText(StringUtils.getString(R.string.sunshine_count, String.valueOf(progressBean.sun)));
        updateArrow();
        updateSunIcon();
        updateTextColor();
        updateButton();
    }

    /**
     * A state outside 1–4 changes nothing here, so the views keep their previous setup.
     */
    private void updateButton() {
        if (taskState == 4) {
            actionButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            actionButton.setEnabled(false);
            actionButton.setText(StringUtils.getString(R.string.received));
        } else if (taskState == 3) {
            actionButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            actionButton.setEnabled(true);
            actionButton.setText(StringUtils.getString(R.string.getable));
        } else if (taskState == 2) {
            actionButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setText(StringUtils.getString(R.string.underway));
            // Max is min × 60 and progress is what remains after subtracting diff_duration. For
            // example, min 5 and diff_duration 120 give max 300 and progress 180.
            progressBar.setMax(progressBean.min * 60);
            progressBar.setProgress((progressBean.min * 60) - progressBean.diff_duration);
        } else if (taskState == 1) {
            actionButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            actionButton.setEnabled(false);
            // This literal reads "waiting"; the other states use string resources.
            actionButton.setText("等待中");
        }
    }

    private void updateSunIcon() {
        // Bright sun for receivable and received steps; dark for waiting and in progress.
        if (taskState == 4 || taskState == 3) {
            sunIcon.setImageResource(R.drawable.sun_light_icon);
        } else {
            sunIcon.setImageResource(R.drawable.sun_dark_icon);
        }
    }

    private void updateTextColor() {
        // Grey only while waiting; in progress still uses the active colour.
        if (taskState == 1) {
            sunNumText.setTextColor(Color.parseColor("#999999"));
        } else {
            sunNumText.setTextColor(Color.parseColor("#FDA702"));
        }
    }

    private void updateArrow() {
        if (last) {
            // INVISIBLE rather than GONE, so the last item keeps the same width as the others.
            arrowIcon.setVisibility(INVISIBLE);
        } else {
            arrowIcon.setVisibility(VISIBLE);
        }
        // Only a received step shows the finished arrow; a receivable one does not.
        if (taskState == 4) {
            updateArrowImage(true);
        } else {
            updateArrowImage(false);
        }
    }

    private void updateArrowImage(boolean reached) {
        if (reached) {
            arrowIcon.setImageResource(R.drawable.live_icon_leaderboard_arrow_finished);
        } else {
            arrowIcon.setImageResource(R.drawable.live_icon_leaderboard_arrow_normal);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_btn_tv) {
            // Without a bound phone, the listener shows the bind dialog and no claim is sent.
            if (!UserUtils.isPhoneBound()) {
                bindDialogListener.showBindDialog();
                return;
            }
            if (taskBean == null) {
                return;
            }
            // The claim uses the parent task's fields, not this step's, so any enabled step sends
            // the same request.
            SunShineTaskManager.getInstance().receiveReward(taskBean.name, taskBean.taskid, taskBean.category);
        }
    }
}
