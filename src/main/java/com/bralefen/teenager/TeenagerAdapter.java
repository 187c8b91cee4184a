/*
 * Fills each row of a list: loads the cover image into a drawee view with Fresco and sets the
 * nickname and prname texts.
 */
package com.bralefen.teenager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.yuewan.bean.TeenagerListBean;

public class TeenagerAdapter extends BaseQuickAdapter {
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (TeenagerListBean) item);

    }

    public TeenagerAdapter() {
        super(R.layout.by);
    }


    protected void bindItem(BaseViewHolder helper, TeenagerListBean item) {
        SimpleDraweeView draweeView = helper.getView(R.id.Re);
        FrescoImageLoader.getInstance().loadImage(draweeView, item.getCover());
        helper.setText(R.id.Rd, item.getNickname());
        helper.setText(R.id.Rf, item.getPrname());
    }
}
