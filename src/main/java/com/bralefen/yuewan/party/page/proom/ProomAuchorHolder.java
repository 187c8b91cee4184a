/*
 * Binds one recommended user's avatar into an image view. The space and size passed to the
 * constructor are kept in fields; onCreate finds the image view and onSetValues loads item.avatar
 * into it.
 */
package com.bralefen.yuewan.party.page.proom;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.party.bean.PartyRecomendBean;

public class ProomAuchorHolder extends ItemViewHolder<PartyRecomendBean.RecomendUser> {

    private int mAuchorSpace;
    private int mAuchorSize;
    private SimpleDraweeView auchor_ic;

    public ProomAuchorHolder(int space, int size) {
        mAuchorSpace = space;
        mAuchorSize = size;
    }

    @Override
    public void onSetValues(PartyRecomendBean.RecomendUser item, PositionInfo position) {
        // Loaded as a plain image, unlike the rounded avatars of the rank header.
        FrescoImageLoader.getInstance().loadImage(auchor_ic, item.avatar);
    }

    @Override
    public void onCreate(int viewType) {
        auchor_ic = getView().findViewById(R.id.cg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.iY;
    }
}
