/*
 * Binds a list of checkboxes that act as a single choice; postion holds the chosen adapter
 * position, or -1 when nothing is chosen. A click stores the position, tells the listener and
 * redraws the list. Unchecking the chosen row clears the choice. getCheckID returns the chosen
 * item's id as a string, or an empty string when nothing is chosen.
 */
package com.bralefen.yuewan.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralefen.R;
import com.bralefen.yuewan.bean.RecommendBean;

public class PublishSortAdapter extends BaseQuickAdapter<RecommendBean, BaseViewHolder> {

    private int postion = -1;

    private OnItemOnclick onItemOnclick;
    private CheckBox checkBox;

    public PublishSortAdapter(OnItemOnclick onItemOnclick) {
        super(R.layout.fY);
        this.onItemOnclick = onItemOnclick;
    }

    @Override
    protected void convert(final BaseViewHolder helper, RecommendBean item) {
        checkBox = helper.getView(R.id.IM);
        checkBox.setText(item.getName());
        // The checked state is applied before the listeners are attached again, so the previous
        // listener on a recycled view can still see this change. Unchecking resets postion only
        // when this row is the chosen one, and this branch only unchecks other rows.
        if (postion == helper.getAdapterPosition()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postion = helper.getAdapterPosition();
                if (onItemOnclick != null) {
                    onItemOnclick.onclick(postion);
                }
                notifyDataSetChanged();
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    if (postion == helper.getAdapterPosition()) {
                        postion = -1;
                        notifyDataSetChanged();
                    }
                }

            }
        });
    }

    public String getCheckID() {
        if (postion == -1) {
            return "";
        } else {
            return String.valueOf(getData().get(postion).getId());
        }
    }

    public interface OnItemOnclick {
        void onclick(int postion);
    }
}
