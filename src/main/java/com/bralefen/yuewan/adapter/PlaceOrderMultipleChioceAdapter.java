/*
 * Binds a list of checkboxes in which the first option is exclusive: checking it clears every
 * other option, and checking any other option clears it. The checked state lives in keySelect,
 * keyed by adapter position. Every change redraws the list and reports the comma-joined values of
 * the checked options through the listener.
 */
package com.bralefen.yuewan.adapter;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralefen.R;
import com.bralefen.yuewan.bean.SearchConditionBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下单多选
 */

public class PlaceOrderMultipleChioceAdapter extends BaseQuickAdapter<SearchConditionBean.ConditionBean, BaseViewHolder> {

    /**
     * Maps each position to its checked flag; position 0 starts checked and every other position
     * unchecked.
     */
    private Map<Integer, Boolean> keySelect = new HashMap<>();

    private PlaceOrderAdapter.OnChioceListener mOnChioceListener;

    public PlaceOrderMultipleChioceAdapter(@Nullable List<SearchConditionBean.ConditionBean> data, PlaceOrderAdapter.OnChioceListener listener) {
        super(R.layout.bn, data);
        this.mOnChioceListener = listener;
        for (int i = 0; i < getData().size(); i++) {
            keySelect.put(i, false);
        }
        keySelect.put(0, true);
    }

    @Override
    protected void convert(final BaseViewHolder helper, SearchConditionBean.ConditionBean item) {
        CheckBox checkBox = helper.getView(R.id.EM);
        checkBox.setText(item.getName());
        // The listener is removed before setChecked, so restoring a recycled row's state does not
        // fire the previous listener.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(keySelect.get(helper.getAdapterPosition()));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (helper.getAdapterPosition() == 0) {
                    for (int i = 0; i < getItemCount(); i++) {
                        keySelect.put(i, false);
                    }
                    keySelect.put(0, true);
                } else {
                    // Unchecking the last checked non-first option leaves nothing checked, and
                    // getSelectValue then returns an empty string.
                    keySelect.put(0, false);
                    keySelect.put(helper.getAdapterPosition(), isChecked);
                }
                notifyDataSetChanged();
                mOnChioceListener.getChioceStr(getSelectValue());

            }
        });
    }

    /**
     * 获取选中的val
     */
    public String getSelectValue() {
        // Each checked value gets a leading comma, and the first comma is removed afterwards. For
        // checked values a and c this builds ",a,c" and returns "a,c".
        StringBuffer buffer = new StringBuffer();
        for (int key : keySelect.keySet()) {
            if (keySelect.get(key)) {
                buffer.append(","+getData().get(key).getVal());
            }
        }
        if (buffer.length()>0){
            buffer.replace(0,1,"");
        }
        return buffer.toString();
    }
}
