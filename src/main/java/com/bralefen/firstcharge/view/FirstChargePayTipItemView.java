/*
 * Single tip row from layout ei whose only bound content is the gift description.
 */
package com.bralefen.firstcharge.view;

import android.content.Context;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.firstcharge.bean.FirstChargePackGiftBean;

/**
 * 立即充值提示列表item view
 */
public class FirstChargePayTipItemView extends CustomBaseView {

    private TextView descView;

    public FirstChargePayTipItemView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        descView = findViewById(R.id.Vt);
    }

    public void bindGift(FirstChargePackGiftBean giftBean) {
        // Expects a non-null bean and a descView already set by initViews.
        descView.setText(giftBean.gift_desc);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ei;
    }
}
