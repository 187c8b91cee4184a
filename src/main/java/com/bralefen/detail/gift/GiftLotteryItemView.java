/*
 * Renders a gift cell from a GiftModel with the same layout as the main gift cell, filling the
 * icon, title and description and styling the cell through setSelected or setUnSelected. setValue
 * touches the star, tag and count badges only for a null model, so for a real gift they keep
 * whatever state init or an earlier call left. Descriptions are shown as stored, with no discount.
 * Selection is kept in the inherited selected field, and onLayout records the gift image's window
 * x for getLocationX.
 */
package com.bralefen.detail.gift;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;

public class GiftLotteryItemView extends GiftBaseItemView {

    protected SimpleDraweeView giftImage;
    private SimpleDraweeView tagImage;
    private ImageView starTagImage;

    private TextView descText, titleText;
    private TextView welfareNumText;

    private GiftModel giftModel;
    /**
     * Reused buffer for getLocationInWindow holding the gift image's window x and y.
     */
    private int[] location = new int[2];
    private int locationX;


    public GiftLotteryItemView(Context context) {
        super(context);
    }

    public GiftLotteryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftLotteryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void init(Context context) {
        // Assigns every view field, so the other methods depend on init having run.
        inflate(context, R.layout.grid_item_send_gift_new, this);

        giftImage = (SimpleDraweeView) findViewById(R.id.img_gift);
        tagImage = (SimpleDraweeView) findViewById(R.id.img_tag);
        descText = (TextView) findViewById(R.id.tv_description);
        titleText = (TextView) findViewById(R.id.tv_title);
        welfareNumText = (TextView) findViewById(R.id.welfare_num);

        // Nothing in this class shows the tag image again after this.
        tagImage.setVisibility(GONE);
        starTagImage = (ImageView) findViewById(R.id.img_star_tag);
    }

    private boolean isActivityFinishing() {
        Context context = getContext();
        if (context == null) return true;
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
        return giftImage;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected() {
        selected = true;
        setSelected(true);
        // Uses a different selected background from the main gift cell.
        setBackgroundResource(R.drawable.ic_live_gift_bg_selected_bing);
        descText.setTextColor(getResources().getColor(R.color.gift_select_color));
        titleText.setTextColor(getResources().getColor(R.color.gift_select_color));
        initScaleAnim(giftImage);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after the superclass layout so the position matches the new layout.
        updateLocation();
    }

    @Override
    public void updateLocation() {
        giftImage.getLocationInWindow(location);
        if (location != null && location.length > 1) {
            locationX = location[0];
        }
    }

    @Override
    public void setUnSelected() {
        selected = false;
        setSelected(false);
        setBackgroundResource(R.color.transparent);
        descText.setTextColor(getResources().getColor(R.color.alpha50_white));
        titleText.setTextColor(getResources().getColor(R.color.white));
        resetScaleAnim(giftImage);
    }

    @Override
    public void setValue(GiftModel m, boolean isSelected, boolean starGift) {
        giftModel = m;
        // A null model hides the icon and badges, clears the texts and drops the selection without
        // calling setUnSelected.
        if (m == null) {
            giftImage.setVisibility(GONE);

            descText.setText("");
            titleText.setText("");
            selected = false;
            setSelected(false);
            setBackgroundResource(R.color.transparent);

            tagImage.setVisibility(GONE);
            welfareNumText.setVisibility(GONE);

            starTagImage.setVisibility(GONE);

        } else {
            // The badges are not set on this path, so a cell blanked earlier keeps its badges
            // hidden.
            giftImage.setVisibility(VISIBLE);
            FrescoImageLoader.getInstance().loadImage(giftImage, m.icon);

            if (isSelected) {
                setSelected();
            } else {
                setUnSelected();
            }

            GiftPropertyModel gpm = m.property;
            // Red packets show the gift name as the title and the pack name, or nothing, as the
            // description.
            if (m.isRedPacket()) {

                titleText.setText(m.giftname);
                if (gpm != null && !TextUtils.isEmpty(gpm.packname)) {
                    descText.setText(gpm.packname);
                } else {
                    descText.setText("");
                }
            } else {
                // The title prefers desctop and otherwise falls back to the raw amount.
                if (gpm != null && !TextUtils.isEmpty(gpm.desctop)) {
                    titleText.setText(gpm.desctop);
                } else {
                    titleText.setText(String.valueOf(m.amount));
                }
                // desc is shown verbatim; the gift name is used only when there is no property or
                // desc is empty.
                if (gpm != null && !TextUtils.isEmpty(gpm.desc)) {
                    descText.setText(gpm.desc);
                } else {
                    descText.setText(m.giftname);
                }
            }
        }
    }

    /**
     * setValue never calls this, so the count badge changes only when a caller sets it; values
     * above 99 show "99+" and zero hides it.
     */
    public void setWelfareNum(long num) {
        if (num > 99) {
            welfareNumText.setText("99+");
            welfareNumText.setVisibility(VISIBLE);
        } else if (num == 0) {
            welfareNumText.setVisibility(GONE);
        } else {
            welfareNumText.setText(num + "");
            welfareNumText.setVisibility(VISIBLE);
        }
    }

    @Override
    public GiftModel getGiftModel() {
        return giftModel;
    }

}
