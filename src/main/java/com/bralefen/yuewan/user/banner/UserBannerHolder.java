/*
 * Shows one banner page as a still image. A video item shows the play button and loads its thumb;
 * any other item hides the button and loads its path. Both paths go through
 * FrescoImageLoader.addFileScheme before loading. TopBannerHolder uses this holder for IMAGE_TYPE
 * pages.
 */
package com.bralefen.yuewan.user.banner;

import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class UserBannerHolder extends ItemViewHolder<LocalMediaData> {
     SimpleDraweeView bannerIc;
     ImageView playBtn;

    @Override
    public void onCreate(int viewId) {
        bannerIc = getView().findViewById(R.id.dR);
        playBtn =  getView().findViewById(R.id.FQ);
    }

    @Override
    public void onSetValues(LocalMediaData url, PositionInfo position) {
        if (url.isVideo()) {
            ViewUtils.showView(playBtn);
            FrescoImageLoader.getInstance().loadImage(bannerIc, FrescoImageLoader.addFileScheme(url.thumb));
        } else {
            ViewUtils.hideView(playBtn);
            FrescoImageLoader.getInstance().loadImage(bannerIc, FrescoImageLoader.addFileScheme(url.path));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.bM;
    }
}
