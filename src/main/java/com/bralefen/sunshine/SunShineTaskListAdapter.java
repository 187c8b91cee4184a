/*
 * Adapts the dialog's non-watch tasks to list rows. It keeps its own copy of the tasks, reuses row
 * views through a holder, and sets each row's action button from the task state. A tap on the
 * button opens the bind-phone prompt when no mobile number is bound, and otherwise asks
 * SunShineTaskManager to claim that task's reward.
 */
package com.bralefen.sunshine;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.sunshine.bean.SunShineTaskBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SunShineTaskListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    public Context context;
    /**
     * The adapter's own list, created here and only cleared and refilled afterwards. Changes to
     * the caller's list show up only after replaceItems.
     */
    public List<SunShineTaskBean> items = new ArrayList<SunShineTaskBean>();
    private OnBindDialogListener bindListener;

    public SunShineTaskListAdapter(Context context, List<SunShineTaskBean> items,
                                   OnBindDialogListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.bindListener = listener;
        if (this.items != null && this.items.size() > 0) {
            this.items.clear();
        }
        this.items.addAll(items);
    }

    /**
     * items must not be null, since ArrayList.addAll throws NullPointerException on null.
     */
    public void replaceItems(List<SunShineTaskBean> items) {
        if (this.items != null && this.items.size() > 0) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    public List<SunShineTaskBean> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NormalItemHolder holder = null;

        // A recycled row reuses its holder, so every field set for one state must be reset for the
        // others.
        if (view == null) {
            holder = new NormalItemHolder();

            view = inflater.inflate(R.layout.sunshine_task_list_item_view, null);

            holder.itemView = view;
            holder.titleText = (TextView) view.findViewById(R.id.task_title_tv);
            holder.descText = (TextView) view.findViewById(R.id.task_desc_tv);
            holder.actionButton = (TextView) view.findViewById(R.id.task_dole_btn);
            view.setTag(holder);
        } else {
            holder = (NormalItemHolder) view.getTag();
        }
        bindHolder(items.get(position), holder, position);
        return view;
    }


    /**
     * 按任务状态设置按钮：1 未完成 2 领取 3 已完成
     */
    private void bindHolder(SunShineTaskBean task, final NormalItemHolder holder,
                            int position) {
        if (task == null) {
            return;
        }
        // 领取按钮点击事件
        holder.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The mobile check happens at click time, so binding a number while the list is
                // open takes effect without a rebind.
                if (!UserUtils.hasMobile()) {
                    // 手机号没有绑定
                    if (bindListener != null) {
                        bindListener.showBindDialog();
                    }
                    return;
                }
                SunShineTaskBean task = (SunShineTaskBean) holder.actionButton.getTag();
                if (task != null) {//领取奖励
                    SunShineTaskManager.getInstance().receiveReward(task.name, task.taskid, task.category);
                }
            }
        });
        holder.actionButton.setTag(task);
        int state = task.getState();
        String title = task.getTitle();
        String desc = task.getDesc();
        holder.titleText.setText(title);
        holder.descText.setText(desc);

        holder.actionButton.setBackgroundResource(R.drawable.task_dole_btn_bg_selector_bingbing);
        // For states 1, 2 and 3 the button is set fully. Any other value keeps the text, color and
        // enabled flag from the row's previous binding, and only the background is reset.
        if (state == 1) {
            // 去完成
            holder.actionButton.setTextColor(Color.parseColor("#999999"));
            holder.actionButton.setEnabled(false);
            holder.actionButton.setText(StringUtils.getString(R.string.receive));
        } else if (state == 2) {
            // 领取
            holder.actionButton.setTextColor(Color.parseColor("#ffffff"));
            holder.actionButton.setEnabled(true);
            holder.actionButton.setText(StringUtils.getString(R.string.receive));
        } else if (state == 3) {
            // 已完成
            holder.actionButton.setEnabled(false);
            holder.actionButton.setText(StringUtils.getString(R.string.completed));
            // The completed state drops the button background so it reads as plain text.
            holder.actionButton.setBackgroundResource(0);
            holder.actionButton.setTextColor(Color.parseColor("#999999"));
        }
    }

    static class NormalItemHolder {
        View itemView;
        TextView titleText;
        TextView descText;
        TextView actionButton;
    }
}
