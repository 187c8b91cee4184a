/*
 * A fixed-size square gallery cell. A center-cropped photo fills the cell, a selector-driven mask
 * image covers it at the same size, and a small check image sits in the top-right corner. The side
 * length is set at construction and enforced again in onMeasure. setSelected swaps the check image
 * between none, selected and unselected.
 */
package com.bralefen.imagepicker.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.utils.DensityUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

public class GalleryListItemView extends RelativeLayout {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_SELECTED = 1;
    public static final int STATUS_UNSELECTED = 2;

    private SimpleDraweeView mPhotoView;
    private ImageView mMaskView;
    private ImageView mCheckView;
    private Context mContext;
    private int mSize;
    /**
     * Starts at -1, which matches none of the status constants, so the first setSelected call
     * always applies its image.
     */
    private int mState = -1;

    public GalleryListItemView(Context context) {
        super(context);
        // With a size of 0, the photo and mask get 0 by 0 layout params and the cell measures 0 by
        // 0. Only the size constructor yields a visible cell.
        init(context, 0);
    }

    public GalleryListItemView(Context context, int size) {
        super(context);
        init(context, size);
    }

    public GalleryListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    public GalleryListItemView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init(context,0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's specs still run through super, but the final size is always mSize by mSize,
        // whatever the specs allow.
        setMeasuredDimension(mSize, mSize);
    }

    private void init(Context context, int size) {
        setBackgroundResource(R.color.gallery_default_color);
        mContext = context;
        mSize = size;
        mPhotoView = new SimpleDraweeView(context);
        mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The photo and the mask share this params object, so both stay size by size. It is
        // replaced before the check view is added.
        LayoutParams params = new LayoutParams(size, size);
        addView(mPhotoView, params);

        mMaskView = new ImageView(context);
        mMaskView.setImageResource(R.drawable.mask_bg_selector);
        addView(mMaskView, params);

        // The check view is a 23 dp square pinned top-right with 10 dp top and right margins.
        int imageSize = DensityUtil.dip2px(context,23.0f);

        mCheckView = new ImageView(context);
        params = new LayoutParams(imageSize, imageSize);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_TOP);
        params.topMargin = params.rightMargin = DensityUtil.dip2px(context, 10.0f);
        addView(mCheckView, params);
    }

    public SimpleDraweeView getPhotoView() {
        return mPhotoView;
    }

    public ImageView getCheckView() {
        return mCheckView;
    }

    public void setSelected(int status) {
        // A repeat of the current status returns without reloading the drawable. A value outside
        // the three constants is stored but leaves the image unchanged.
        if (mState == status) {
            return;
        }
        mState = status;
        if (status == STATUS_NONE) {
            mCheckView.setImageBitmap(null);
        }else if (status == STATUS_SELECTED) {
            mCheckView.setImageResource(R.drawable.clear_box_selected);
        }else if (status == STATUS_UNSELECTED) {
            mCheckView.setImageResource(R.drawable.clear_box_normal);
        }

    }


}
