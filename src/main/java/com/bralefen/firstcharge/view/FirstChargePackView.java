/*
 * Fills one gift row of layout eh. initViews looks up the icon, name and description views, and
 * bindGift later loads gift_icon into the icon through Fresco and sets the name and description
 * text.
 */
package com.bralefen.firstcharge.view;

import android.content.Context;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.firstcharge.bean.FirstChargePackGiftBean;
import com.bralefen.utils.LivingLog;

/**
 * 首充内容-单个礼包item
 */
public class FirstChargePackView extends CustomBaseView {

    public static final String TAG = "FirstChargePackView";

    private SimpleDraweeView giftIconView;
    private TextView giftNameView;
    private TextView giftDescView;

    public FirstChargePackView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // These lookups must have run before bindGift, which uses the fields without null checks.
        giftIconView = findViewById(R.id.sE);
        giftNameView = findViewById(R.id.Vu);
        giftDescView = findViewById(R.id.Vt);
    }

    public void bindGift(FirstChargePackGiftBean giftBean) {
        // The bean is logged before the null check, so a null bean is still recorded and then
        // leaves the row unchanged.
        LivingLog.writeLog(TAG, "setShareData:data:" + giftBean);
        if (null == giftBean) return;
        FrescoImageLoader.getInstance().loadImage(giftIconView, giftBean.gift_icon);
        giftNameView.setText(giftBean.giftname);
        giftDescView.setText(giftBean.gift_desc);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.eh;
    }
}
