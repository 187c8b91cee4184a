/*
 * One page of the photo browser. It inflates photo_browse_item, exposes its GalleryPhotoView with
 * drag-to-dismiss on, and shows a rotating loading image around a bitmap load. showLoading and
 * hideLoading rely on the views and animation set up in initViews.
 */
package com.bralefen.main.feed.photobrowse.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.CustomBaseView;

import razerdp.github.com.baseuilib.widget.imageview.GalleryPhotoView;

public class PhotoBrowseItemView extends CustomBaseView {

    private GalleryPhotoView photoView;
    private ImageView loadingView;

    private Animation loadingAnimation;

    public PhotoBrowseItemView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        photoView = (GalleryPhotoView) findViewById(R.id.photo_view);
        photoView.setDragToDismiss(true);
        loadingView = (ImageView) findViewById(R.id.img_loading);
        // The spinner starts hidden and appears only through showLoading.
        loadingView.setVisibility(INVISIBLE);
        // Loaded once and reused by every showLoading call on this item.
        loadingAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.loading_rotate_anim);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photo_browse_item;
    }

    public GalleryPhotoView getPhotoView() {
        return photoView;
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        loadingView.startAnimation(loadingAnimation);
    }

    public void hideLoading() {
        // Both the animation and the view's animation are stopped, so the rotation doesn't
        // continue while hidden.
        loadingAnimation.cancel();
        loadingView.clearAnimation();
        loadingView.setVisibility(GONE);
    }

}
