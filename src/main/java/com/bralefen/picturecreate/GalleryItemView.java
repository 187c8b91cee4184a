/*
 * Square gallery cell made of three stacked layers: a Fresco image cropped to fill, an edge
 * overlay shown only while selected, and a clickable mask on top. The side length is fixed at
 * construction and forced in onMeasure, and setSelected toggles only the edge overlay.
 */
package com.bralefen.picturecreate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

/**
 * 图片选择view
 *
 */
public class GalleryItemView extends RelativeLayout {
    SimpleDraweeView draweeImage;

    private boolean selected = false;

    private Context context;

    /**
     * Side length in pixels; the constructors without a size pass 0, which measures the cell as
     * 0x0.
     */
    private int size;

    public GalleryItemView(Context context) {
        super(context);
        init(context, 0);
    }

    public GalleryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    public GalleryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, 0);
    }

    public GalleryItemView(Context context, int size) {
        super(context);
        init(context, size);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs and always reports size by size, so the cell stays
        // square whatever the layout asks for.
        this.setMeasuredDimension(
                size,
                size
        );
    }

    void init(Context context, int size) {
        setBackgroundResource(R.color.gallery_default_color);
        this.context = context;
        this.size = size;

        draweeImage = new SimpleDraweeView(context);
        draweeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder uses the same color as the cell background, so an unloaded cell looks
        // like an empty cell.
        draweeImage.getHierarchy().setPlaceholderImage(R.color.gallery_default_color);
        draweeImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        addView(draweeImage, params);

        selectionEdgeView = new View(context);
        selectionEdgeView.setBackgroundResource(R.drawable.gallery_edge_selected_shape);
        // Children are added bottom to top, so the mask added last covers both the image and the
        // edge.
        addView(selectionEdgeView, params);

        maskView = new ImageView(context);
        // Because it is clickable, the mask receives touches over the whole cell; callers reach it
        // through getMaskView.
        maskView.setClickable(true);
        maskView.setImageResource(R.drawable.mask_bg_selector);
        addView(maskView, params);
        selectionEdgeView.setVisibility(GONE);
    }

    public SimpleDraweeView getDraweeImage() {
        return draweeImage;
    }

    public ImageView getMaskView() {
        return maskView;
    }

    protected ImageView maskView;

    protected View selectionEdgeView;

    @Override
    public void setSelected(boolean selected) {
        // Repeat calls with the same value return early; super is not called, so only the edge
        // overlay shows the state and the view's own selected flag stays unchanged.
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        if (selected) {
            selectionEdgeView.setVisibility(VISIBLE);
        } else {
            selectionEdgeView.setVisibility(GONE);
        }
    }
}
