/*
 * Renders one gift cell: an icon with an optional tag image, two text lines and a round progress
 * bar. setValue fills every part from a GiftModel and then calls setSelected or setUnSelected,
 * which swap the background and text colours and start or reset an icon scale animation. When the
 * model's progress is above 0 the bar is shown and the icon is clipped to a circle. The icon's
 * window x is cached after each layout for callers that place effects relative to the cell.
 */
package com.bralefen.detail.gift;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.detail.view.RoundProgressBar;

/**
 * 礼物格子View，图片区域里会带有进度条。
 */
public class GiftProgressItemView extends GiftBaseItemView {
    private int locationX;
    /**
     * Reused buffer for getLocationInWindow; locationX keeps its x value after each layout.
     */
    private int[] location = new int[2];
    protected SimpleDraweeView icon;
    private SimpleDraweeView tagView;
    private TextView descriptionView;
    private TextView titleView;
    private RoundProgressBar progressBar;

    /**
     * A single instance with a corner radius of 5, shared by every bind; setValue switches it
     * between circle and rounded corners and reapplies it to the icon.
     */
    private RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0F);
    private GiftModel giftModel;

    public GiftProgressItemView(Context context) {
        super(context);
    }

    public GiftProgressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftProgressItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        View.inflate(context, R.layout.grid_item_progress_gift_new, this);
        icon = (SimpleDraweeView) findViewById(R.id.img_gift);
        tagView = (SimpleDraweeView) findViewById(R.id.img_tag);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressBar = (RoundProgressBar) findViewById(R.id.gift_roundbar);
        tagView.setVisibility(GONE);
    }

    private boolean isActivityFinishing() {
        // A null context counts as finishing; a context that is not an Activity never does.
        Context context = getContext();
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return false;
    }

    @Override
    public int getLocationX() {
        return locationX;
    }

    @Override
    public SimpleDraweeView getGiftImage() {
        return icon;
    }

    @Override
    public boolean isSelected() {
        // Reports the field kept by the no-argument setSelected and setUnSelected instead of the
        // View's own selected state.
        return this.selected;
    }

    @Override
    public void setSelected() {
        this.selected = true;
        // Calls View.setSelected(boolean) so selector drawables follow, which is different from
        // this no-argument override.
        setSelected(true);
        setBackgroundResource(R.drawable.ic_live_gift_bg_selected_bing_hualian);
        descriptionView.setTextColor(getResources().getColor(R.color.gift_select_color));
        titleView.setTextColor(getResources().getColor(R.color.gift_select_color));
        // Reads giftModel, so setValue must have stored a model first; the icon pulses only while
        // a free PK gift can be sent.
        if (giftModel.canSendPKFreeGift()) {
            initScaleAnim(icon);
        } else {
            resetScaleAnim(icon);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateLocation();
    }

    @Override
    public void updateLocation() {
        icon.getLocationInWindow(location);
        if (location != null
                && location.length > 1) {
            locationX = location[0];
        }
    }

    @Override
    public void setUnSelected() {
        selected = false;
        setSelected(false);
        setBackgroundResource(R.color.transparent);
        descriptionView.setTextColor(getResources().getColor(R.color.text_pink_new));
        titleView.setTextColor(getResources().getColor(R.color.white));
        resetScaleAnim(icon);
    }

    @Override
    public void setValue(GiftModel model, boolean isSelected, boolean isWelfarePager) {
        giftModel = model;
        // A null model blanks the cell and returns before any image load or progress update.
        if (model == null) {
            icon.setVisibility(View.GONE);
            descriptionView.setText("");
            titleView.setText("");
            selected = false;
            setSelected(false);
            setBackgroundResource(R.color.transparent);
            tagView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        // Tags are never shown on the welfare page; elsewhere they are shown only when the model
        // has a tag to load.
        if (isWelfarePager) {
            tagView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(model.getTag())) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(tagView, model.getTag());
            }
        }

        icon.setVisibility(View.VISIBLE);

        FrescoImageLoader.getInstance().loadImage(icon, model.icon);
        // Runs after giftModel has been assigned, which setSelected depends on.
        if (isSelected) {
            setSelected();
        } else {
            setUnSelected();
        }

        if (model.progress > 0) {
            if (progressBar.getVisibility() != VISIBLE) {
                progressBar.setVisibility(VISIBLE);
            }
            // The bar's maximum comes from getPKFreeMax, so progress is drawn as a share of the
            // free PK allowance.
            progressBar.setMax(model.getPKFreeMax());
            progressBar.setProgress(model.progress);

            roundingParams.setRoundAsCircle(true);
            icon.getHierarchy().setRoundingParams(roundingParams);
        } else {
            progressBar.setVisibility(GONE);
            roundingParams.setRoundAsCircle(false);
            icon.getHierarchy().setRoundingParams(roundingParams);
        }

        GiftPropertyModel property = model.property;
        // Red packets show the gift name as the title and the pack name, or an empty string, as
        // the description. Other gifts show desctop, falling back to the price score, as the title
        // and desc, falling back to the gift name, as the description.
        if (model.isRedPacket()) {
            titleView.setText(model.giftname);
            if (property != null && !TextUtils.isEmpty(property.packname)) {
                descriptionView.setText(property.packname);
            } else {
                descriptionView.setText("");
            }
        } else {
            if (property != null && !TextUtils.isEmpty(property.desctop)) {
                titleView.setText(property.desctop);
            } else {
                titleView.setText(String.valueOf(model.getPriceScore()));
            }

            if (property != null && !TextUtils.isEmpty(property.desc)) {
                descriptionView.setText(property.desc);
            } else {
                descriptionView.setText(model.giftname);
            }
        }

    }

    @Override
    public GiftModel getGiftModel() {
        return giftModel;
    }
}
