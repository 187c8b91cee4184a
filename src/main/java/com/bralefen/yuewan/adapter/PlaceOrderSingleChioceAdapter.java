/*
 * Binds a radio-style list in which one position, held in index, is checked; index starts at 0.
 * Tapping a row that ends up checked moves index there and redraws the list. Each bind of the
 * checked row reports its value through the listener, so the default first option is reported as
 * soon as it is first bound.
 */
package com.bralefen.yuewan.adapter;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralefen.R;
import com.bralefen.yuewan.bean.SearchConditionBean;

import java.util.List;

/**
 * 下单单选
 */

public class PlaceOrderSingleChioceAdapter extends BaseQuickAdapter<SearchConditionBean.ConditionBean, BaseViewHolder> {

    PlaceOrderAdapter.OnChioceListener mOnChioceListener;

    public PlaceOrderSingleChioceAdapter(@Nullable List<SearchConditionBean.ConditionBean> data, PlaceOrderAdapter.OnChioceListener listener) {
        super(R.layout.bo, data);
        this.mOnChioceListener = listener;
    }

    /* 声明全局变量index，记录选中RadioButton的position */
    public int index = 0;

    @Override
    protected void convert(final BaseViewHolder helper, final SearchConditionBean.ConditionBean item) {
        RadioButton checkBox = helper.getView(R.id.EN);
        checkBox.setText(item.getName());
        // 为每个RadioButton添加事件监听
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是否被选中
                if (((RadioButton) view).isChecked()){
                    index = helper.getPosition();
                    // 刷新数据
                    notifyDataSetChanged();
                }
            }
        });
        // The listener fires on every bind of the selected row, not only when the choice changes,
        // so the parent receives the same value again on each redraw.
        if (index == helper.getAdapterPosition()) {
            checkBox.setChecked(true);
            if (mOnChioceListener != null) {
                mOnChioceListener.getChioceStr(item.getVal());
            }
        } else {
            checkBox.setChecked(false);
        }

        // The text colour follows the checked state set just above: one colour for the selected
        // row and another for the rest.
        if (checkBox.isChecked()){
            helper.setTextColor(R.id.EN,mContext.getResources().getColor(R.color.aA));
        }else {
            helper.setTextColor(R.id.EN,mContext.getResources().getColor(R.color.ar));
        }

    }
}
