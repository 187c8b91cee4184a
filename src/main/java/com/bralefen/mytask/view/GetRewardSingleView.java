/*
 * Shows a single reward as an icon, a title with an optional count and a description, taking all
 * three from the first entry of a TaskRewardBean's dialog.content.item_list. Construction inflates
 * the single-item layout into this LinearLayout and caches the child views. bindReward must be
 * called afterwards to fill them.
 */
package com.bralefen.mytask.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.mytask.bean.TaskRewardBean;

public class GetRewardSingleView extends LinearLayout {

    private View rootView;
    private Context context;

    private SimpleDraweeView iconView;
    private TextView titleView;
    private TextView descView;

    public GetRewardSingleView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public GetRewardSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_task_get_reward_single_item, this, true);
        iconView = (SimpleDraweeView) rootView.findViewById(R.id.iv_gift);
        titleView = (TextView) rootView.findViewById(R.id.tv_gift_title);
        descView = (TextView) rootView.findViewById(R.id.tv_gift_desc);
    }

    /**
     * Only item_list.get(0) is read, so any further entries are ignored. A null reward leaves the
     * views unchanged.
     */
    public void bindReward(TaskRewardBean reward) {

        if (reward != null) {
            FrescoImageLoader.getInstance().loadImage(iconView, reward.dialog.content.item_list.get(0).icon);

            String title = reward.dialog.content.item_list.get(0).name;
            int num = 0;
            try {
                // Nothing is checked before parsing here, so a null, empty or non-numeric num
                // throws NumberFormatException, which is swallowed and leaves num at 0. For
                // example, num "2" with name "Coin" gives "Coin*2", and num "" gives "Coin".
                num = Integer.parseInt(reward.dialog.content.item_list.get(0).num);
            } catch (Exception e) {
            }
            if (num > 0) {
                title += "*" + num;
            }
            titleView.setText(title);
            descView.setText(reward.dialog.content.item_list.get(0).desc);
        }
    }
}
