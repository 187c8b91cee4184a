/*
 * Shows a category's name as a section title row; onCreate finds the single text view, which
 * onSetValues then fills from the bound CateInfoBean.
 */
package com.bralefen.yuewan.reserve.adapter;

import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.reserve.bean.SkillCategoryBean;

public class ServeCategoryTitleHolder extends ItemViewHolder<SkillCategoryBean.CateInfoBean> {


    private TextView category_title;

    @Override
    public void onSetValues(SkillCategoryBean.CateInfoBean item, PositionInfo positionInfo) {

        category_title.setText(item.getName());

    }

    @Override
    public void onCreate(int viewType) {
        // Must run before onSetValues, which writes to this view.
        category_title = (TextView) getView().findViewById(R.id.gE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.kk;
    }
}
