/*
 * Shows one reward entry (icon, title with an optional count suffix, description) from a
 * TaskRewardBean dialog item. Construction inflates the item layout into this LinearLayout and
 * caches the three child views. bindItem then fills those views, so it only works after a
 * constructor has run.
 */
package com.bralefen.mytask.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.mytask.bean.TaskRewardBean;

public class GetRewardMultiView extends LinearLayout{

    private View rootView;
    private Context context;

    private SimpleDraweeView iconView;
    private TextView titleView;
    private TextView descView;

    public GetRewardMultiView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public GetRewardMultiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true places the item layout inside this view, and the returned
     * rootView is this layout itself. The findViewById lookups then search that inflated tree.
     */
    public void initView(Context context) {

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_task_get_reward_multi_item, this, true);
        iconView = (SimpleDraweeView) rootView.findViewById(R.id.iv_gift);
        titleView = (TextView) rootView.findViewById(R.id.tv_gift_title);
        descView = (TextView) rootView.findViewById(R.id.tv_gift_desc);
    }

    /**
     * A null item leaves whatever the views showed before.
     */
    public void bindItem(TaskRewardBean.Dialog.Content.Item item) {

        if (item != null) {
            FrescoImageLoader.getInstance().loadImage(iconView, item.icon);

            String title = item.name;
            int num = 0;
            try {
                // An empty or non-numeric num leaves num at 0, so no suffix is added. For example,
                // name "Gift" with num "3" gives "Gift*3", while num "0", "-2" or "abc" shows just
                // "Gift".
                if (!TextUtils.isEmpty(item.num))
                    num = Integer.parseInt(item.num);
            } catch (Exception e) {
            }
            if (num > 0) {
                title += "*" + num;
            }
            titleView.setText(title);
            descView.setText(item.desc);
        }
    }
}
