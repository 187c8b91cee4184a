/*
 * Binds dynamic-stream posts into feed cards and sizes each cover by media type and list position.
 * The id given at construction picks the mode on every bind. "user" shows the video badge and any
 * audit text while hiding the author. Any other value shows the author's name, a rounded avatar
 * and a live indicator driven by a Lottie animation.
 */
package com.bralefen.yuewan.adapter;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.yuewan.dynamic.bean.DynamicStreamBean;

public class DynamicListAdapter extends BaseQuickAdapter<DynamicStreamBean, BaseViewHolder> {

    /**
     * Compared with "user" on each bind, so a null id throws there.
     */
    private String mId;

    public DynamicListAdapter(String id) {
        super(R.layout.es);
        mId = id;
    }

    @Override
    protected void convert(BaseViewHolder helper, DynamicStreamBean item) {
        TextView tv = (TextView) helper.getView(R.id.qR);
        helper.setText(R.id.qR, item.description);
        // Fake bold is applied to the paint, separately from the typeface that user mode resets
        // further down.
        tv.getPaint().setFakeBoldText(true);
        SimpleDraweeView imageView = helper.getView(R.id.qM);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // New params are created only when none are attached, and they take effect only where
        // setLayoutParams is called below.
        if (layoutParams == null) {
            layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        }
        if (item.resource != null) {
            // Video covers get 257dp and others 192dp; the non-video branch changes the height
            // without reapplying the params.
            if (item.resource.type.equals("video")) {
                int height = item.resource.height;
                layoutParams.height = DisplayUtils.dpToPx(257.0f);
                imageView.setLayoutParams(layoutParams);
                FrescoImageLoader.getInstance().loadImage(imageView, item.resource.thumb);
            } else {
                layoutParams.height = DisplayUtils.dpToPx(192.0f);
                FrescoImageLoader.getInstance().loadImage(imageView, item.resource.thumb);
            }
            // The first two positions override the type-based height: position 0 at 192dp and
            // position 1 at 257dp, whatever the media.
            if (helper.getAdapterPosition() == 0) {
                layoutParams.height = DisplayUtils.dpToPx(192.0f);
                imageView.setLayoutParams(layoutParams);
            } else if (helper.getAdapterPosition() == 1) {
                layoutParams.height = DisplayUtils.dpToPx(257.0f);
                imageView.setLayoutParams(layoutParams);
            }
        }
        // Both badges are cleared first, so a recycled holder does not keep the previous item's
        // state.
        helper.setVisible(R.id.qX, false);
        helper.setVisible(R.id.qW, false);
        if (mId.equals("user")) {
            //用户中心
            if (item.resource != null && item.resource.type.equals("video")) {
                helper.setVisible(R.id.qW, true);
            }
            helper.setVisible(R.id.qP, false);
            helper.setVisible(R.id.qO, false);
            // Audit status 1 hides the label, and any other value shows audit_string in it.
            if (item.audit_status == 1) {
                helper.setVisible(R.id.qQ, false);
            } else {
                helper.setVisible(R.id.qQ, true);
                helper.setText(R.id.qQ, item.audit_string);
            }
            helper.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), R.id.qR);
        } else {
            // In this mode item.user must be non-null.
            helper.setText(R.id.qO, item.user.nickname);
            SimpleDraweeView headImgView = helper.getView(R.id.qP);
            FrescoImageLoader.getInstance().loadRoundedImage(headImgView, item.user.avatar);
            if (item.resource != null && item.resource.type.equals("video")) {
                helper.setVisible(R.id.qW, true);
            }
            LottieAnimationView lottieAnimationView = helper.getView(R.id.nM);
            // The animation starts only if not running and is cancelled only if running, so
            // rebinding a visible row does not restart it.
            if (item.live != null) {
                helper.setVisible(R.id.qN, true);
                if (!lottieAnimationView.isAnimating()) {
                    lottieAnimationView.playAnimation();
                }
            } else {
                if (lottieAnimationView.isAnimating()) {
                    lottieAnimationView.cancelAnimation();
                }
                helper.setVisible(R.id.qN, false);
            }
        }
    }
}
