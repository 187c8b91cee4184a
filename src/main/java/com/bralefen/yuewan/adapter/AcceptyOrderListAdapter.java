/*
 * Binds each accept-order entry into one row: three texts, a creation-time hint, a skill cover
 * loaded through Fresco, and two views toggled by the entry's dispatch status.
 */
package com.bralefen.yuewan.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.yuewan.bean.AcceptyOrderListBean;

public class AcceptyOrderListAdapter extends BaseQuickAdapter<AcceptyOrderListBean.ListBean, BaseViewHolder> {

    public AcceptyOrderListAdapter() {
        super(R.layout.bl);
    }

    @Override
    protected void convert(BaseViewHolder helper, AcceptyOrderListBean.ListBean item) {
        helper.setText(R.id.yK, item.getText());
        helper.setText(R.id.Oj, item.getSkill_name());
        helper.setText(R.id.Ol, item.getOrder_num_hint());
        // INIT shows the clickable view fully opaque, CANCEL shows it dimmed to 0.3 alpha, and
        // ACCEPT hides it and shows the other view; any other status leaves both views as the
        // recycled holder had them, and a null status throws here.
        if (item.getDisp_status().equals("INIT")) {
            helper.setVisible(R.id.Oh, true);
            helper.setAlpha(R.id.Oh, 1f);
            helper.setGone(R.id.Ok, false);
        } else if (item.getDisp_status().equals("ACCEPT")) {
            helper.setGone(R.id.Oh, false);
            helper.setVisible(R.id.Ok, true);
        } else if (item.getDisp_status().equals("CANCEL")) {
            helper.setVisible(R.id.Oh, true);
            helper.setAlpha(R.id.Oh, 0.3f);
            helper.setGone(R.id.Ok, false);
        }
        // The click is registered for every status, even when the view is gone or dimmed, and
        // reaches the host through the adapter's child-click callback.
        helper.addOnClickListener(R.id.Oh);
        helper.setText(R.id.yF, item.getCreate_time_hint());
        FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) helper.getView(R.id.Oi), item.getSkill_cover());
    }
}
