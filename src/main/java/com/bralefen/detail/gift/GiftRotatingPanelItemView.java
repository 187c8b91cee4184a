/*
 * Draws one gift cell of the rotating panel: gift icon, title, description, a tag or star badge, a
 * discount badge and a remaining-count badge. setValue fills every part from a GiftModel, or
 * blanks them for a null model, and applies the selected state, which setSelected and
 * setUnSelected show through the scale animation on the gift image. The cell also records the gift
 * image's x position in the window on each layout so callers can find where the selected gift
 * sits.
 */
package com.bralefen.detail.gift;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.utils.StringUtils;

public class GiftRotatingPanelItemView extends GiftBaseItemView {

     protected SimpleDraweeView giftImage;
    private TextView descriptionText;
    private TextView titleText;
    private ImageView backgroundImage;

    /**
     * Window x of the gift image, refreshed by updateLocation; 0 until the first layout.
     */
    private int screenX;
    /**
     * Reused buffer for getLocationInWindow, so each position read allocates nothing.
     */
    private int[] location=new int[2];

    private TextView buffTagText;

    private TextView welfareNumText;
    public GiftRotatingPanelItemView(Context context) {
        super(context);
    }

    public GiftRotatingPanelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftRotatingPanelItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private SimpleDraweeView tagImage;
    private ImageView starTagImage;

    @Override
    public void init(Context context) {
        inflate(context, R.layout.rotating_panel_item_send_gift_new, this);
        giftImage = (SimpleDraweeView) findViewById(R.id.img_gift);
        tagImage = (SimpleDraweeView) findViewById(R.id.img_tag);
        buffTagText = (TextView) findViewById(R.id.img_buff_tag);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        titleText = (TextView) findViewById(R.id.tv_title);
        backgroundImage = (ImageView) findViewById(R.id.img_background);
        welfareNumText = (TextView) findViewById(R.id.welfare_num);
        tagImage.setVisibility(GONE);
        starTagImage = (ImageView) findViewById(R.id.img_star_tag);
    }

    /**
     * A missing context or a finishing Activity counts as dead; any other context counts as alive.
     */
    private boolean isContextDead() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing();
        }
        return false;
    }

    @Override
    public int getLocationX() {
        return screenX;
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
        initScaleAnim(giftImage);
    }

    /**
     * Each layout pass refreshes the stored x position, so getLocationX reflects the latest
     * layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateLocation();
    }

    @Override
    public void updateLocation() {
        giftImage.getLocationInWindow(location);
        if (location != null && location.length > 1) {
            screenX = location[0];
        }
    }

    @Override
    public void setUnSelected() {
        selected = false;
        resetScaleAnim(giftImage);
    }

    private GiftModel gift;

    /**
     * A null model blanks every part, clears both the item's own selected flag and the framework
     * View selected state, and returns early.
     */
    @Override
    public void setValue(GiftModel giftModel, boolean isSelected,boolean showStarTag) {

        gift = giftModel;
        if (giftModel == null) {
            giftImage.setVisibility(GONE);
            descriptionText.setText("");
            titleText.setText("");
            selected = false;
            setSelected(false);
            setBackgroundResource(R.color.transparent);
            tagImage.setVisibility(GONE);
            welfareNumText.setVisibility(GONE);
            starTagImage.setVisibility(GONE);
            buffTagText.setVisibility(GONE);
            return;
        }
        // The star badge and the image tag are not shown together; the star takes precedence when
        // the anchor's astro matches.
        if (showStarTag) {
            starTagImage.setVisibility(VISIBLE);
            tagImage.setVisibility(GONE);
        }else{
            starTagImage.setVisibility(GONE);
            if (TextUtils.isEmpty(giftModel.getTag())){
                tagImage.setVisibility(GONE);
                giftModel.isSupportRepeatSendGift();
            }else{
                tagImage.setVisibility(VISIBLE);
                FrescoImageLoader.getInstance().loadImage(tagImage, giftModel.getTag());
            }
        }


        giftImage.setVisibility(View.VISIBLE);
        FrescoImageLoader.getInstance().loadImage(giftImage, giftModel.icon);
        if (isSelected) {
            setSelected();
        } else {
            setUnSelected();
        }

        // The discount badge shows for gifts that are not buff eligible while a price buff exists;
        // the ratio times 10 is inserted as a decimal string, e.g. a ratio of 0.8 gives 8.0.
        if (!BuffGiftManager.isBuffEligible(Integer.valueOf(giftModel.platform).intValue(), giftModel) && BuffGiftManager.getInstance().hasGift("price")) {
            buffTagText.setVisibility(VISIBLE);
            float price = BuffGiftManager.getInstance().getBuffRatio("price") * 10;
            float red = Math.abs(price - (int) price);
            if (red > 0) {
                buffTagText.setText(StringUtils.getString(R.string.gift_unit_price_off, "" + price));
            } else {
                buffTagText.setText(StringUtils.getString(R.string.gift_unit_price_off, "" + price));
            }

        } else {
            buffTagText.setVisibility(GONE);
        }

        GiftPropertyModel property = giftModel.property;
        // Red packets show the gift name as title and the pack name as description, and keep the
        // count badge's space but hide it.
        if (giftModel.isRedPacket()) {
            titleText.setText(giftModel.giftname);
            welfareNumText.setVisibility(INVISIBLE);
            if (property != null && !TextUtils.isEmpty(property.packname)) {
                descriptionText.setText(property.packname);
            } else {
                descriptionText.setText("");
            }
        } else {
            // The title prefers desctop and falls back to the raw amount.
            if (property != null && !TextUtils.isEmpty(property.desctop)) {
                titleText.setText(property.desctop);
            } else {
                titleText.setText(String.valueOf(giftModel.amount));
            }
            try {
                if (property != null && !TextUtils.isEmpty(property.desc)) {
                    BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
                    // When getLeadingNumber returns a prefix of desc, that prefix is replaced by
                    // the amount, rounded up after any price buff; e.g. desc "99 coins" with
                    // prefix "99", amount 99 and ratio 0.5 gives ceil(49.5) = 50 and shows "50
                    // coins". A result of 0 keeps the original desc.
                    String num = StringUtils.getLeadingNumber(property.desc);
                    if (!TextUtils.isEmpty(num) && !BuffGiftManager.isBuffEligible(Integer.valueOf(giftModel.platform).intValue(), giftModel)) {
                        String str = property.desc.substring(num.length());
                        long realPrice = giftModel.amount;
                        if (buffGiftManager.hasGift("price")) {
                            realPrice = (long) Math.ceil(realPrice * buffGiftManager.getBuffRatio("price"));
                        }
                        StringBuilder stringBuilder = new StringBuilder("" + realPrice);
                        descriptionText.setText(realPrice == 0 ? property.desc : stringBuilder.append(str).toString());
                    } else {
                        descriptionText.setText(property.desc);
                    }
                } else {
                    descriptionText.setText(giftModel.giftname);
                }
            } catch (Exception e) {
                descriptionText.setText(property == null ? giftModel.giftname : property.desc);
            }
            // Welfare gifts with a property and sun gifts hide the tag image and show the
            // remaining count instead.
            if (giftModel.isWelfare()&&(property!=null)){
                tagImage.setVisibility(GONE);
                setWelfareNum(giftModel.getSurplusNum());
            }else if (giftModel.isSunGift()) {
                tagImage.setVisibility(GONE);
                setWelfareNum(giftModel.getSurplusNum());
            } else {
                welfareNumText.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Caps the badge at "99+", hides it at 0, and otherwise shows the number; e.g. 150 shows 99+
     * and 7 shows 7. Negative counts reach the last branch and are shown as they are.
     */
    public void setWelfareNum(long x){
        if(x>99){
            welfareNumText.setText("99+");
            welfareNumText.setVisibility(View.VISIBLE);
        }else if(x == 0){
            welfareNumText.setVisibility(GONE);
        }else {
            welfareNumText.setText(x + "");
            welfareNumText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public GiftModel getGiftModel() {
        return gift;
    }

    public ImageView getBackgroundImage() {
        return backgroundImage;
    }
}
