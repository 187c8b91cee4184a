/*
 * Row holder that only supplies its layout; creation and binding do nothing, so the row shows the
 * same static content whatever item it receives.
 */
package com.bralefen.yuewan.widget;

import com.bralefen.R;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class PublishRewardMoreHolder extends ItemViewHolder<Object> {
    @Override
    public void onCreate(int i) {

    }

    @Override
    public void onSetValues(Object o, PositionInfo positionInfo) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.jK;
    }
}
