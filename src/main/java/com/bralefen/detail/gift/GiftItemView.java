/*
 * Renders one cell of a gift grid from a GiftModel: setValue either blanks the cell for a null
 * model or fills the icon, star or tag badge, price-off badge, title, description and
 * remaining-count badge, then styles the cell through setSelected or setUnSelected. Selection is
 * held in the inherited selected field and mirrored into the View's own selected state, while the
 * two styling methods swap background and text colours and start or reset the base class's scale
 * animation on the gift image. onLayout refreshes the gift image's window x position for
 * getLocationX. For gifts that are not buff-eligible, the description can show a price reduced by
 * the "price" ratio held by BuffGiftManager.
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

public class GiftItemView extends GiftBaseItemView {

    protected SimpleDraweeView giftImage;
    private SimpleDraweeView tagImage;
    private ImageView starTagImage;

    private TextView descText, titleText;
    private TextView buffTagText;
    private TextView welfareNumText;

    private GiftModel giftModel;
    /**
     * Reused buffer that getLocationInWindow fills with the gift image's window x and y, so no
     * array is allocated on each layout pass.
     */
    private int[] location = new int[2];
    /**
     * Window x of the gift image as of the last updateLocation call; it stays 0 until the first
     * layout.
     */
    private int locationX;


    public GiftItemView(Context context) {
        super(context);
    }

    public GiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void init(Context context) {
        // The view fields are assigned only here, so setValue, the selection methods and
        // updateLocation all need init to have run first.
        inflate(context, R.layout.grid_item_send_gift_new, this);

        giftImage = (SimpleDraweeView) findViewById(R.id.img_gift);
        tagImage = (SimpleDraweeView) findViewById(R.id.img_tag);
        buffTagText = (TextView) findViewById(R.id.img_buff_tag);
        descText = (TextView) findViewById(R.id.tv_description);
        titleText = (TextView) findViewById(R.id.tv_title);
        welfareNumText = (TextView) findViewById(R.id.welfare_num);

        // Hidden by default; setValue shows the tag only for a non-star gift whose tag URL is
        // non-empty.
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
        // Sets the View's own selected state so child drawables can react, while isSelected
        // returns the separate selected field.
        setSelected(true);
        setBackgroundResource(R.drawable.ic_live_gift_bg_selected_bing_hualian);
        descText.setTextColor(getResources().getColor(R.color.gift_select_color));
        titleText.setTextColor(getResources().getColor(R.color.gift_select_color));
        initScaleAnim(giftImage);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after the superclass layout so the recorded position reflects the new layout.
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
        // Stored even when null, so getGiftModel reports an empty cell as null.
        giftModel = m;
        // A null model blanks the cell: every image and badge is hidden, the texts are cleared and
        // the selection is dropped without calling setUnSelected.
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

            buffTagText.setVisibility(GONE);

        } else {
            // A star gift shows the star badge and always hides the tag image, whatever tag the
            // model carries.
            if (starGift) {
                starTagImage.setVisibility(VISIBLE);
                tagImage.setVisibility(GONE);
            } else {
                starTagImage.setVisibility(GONE);
                if (TextUtils.isEmpty(m.getTag())) {
                    tagImage.setVisibility(GONE);
                    m.isSupportRepeatSendGift();
                } else {
                    tagImage.setVisibility(VISIBLE);
                    FrescoImageLoader.getInstance().loadImage(tagImage, m.getTag());
                }
            }
            // Every path below sets each badge's visibility explicitly, so filling a cell from a
            // second model leaves no badge over from the first.
            giftImage.setVisibility(VISIBLE);
            FrescoImageLoader.getInstance().loadImage(giftImage, m.icon);

            if (isSelected) {
                setSelected();
            } else {
                setUnSelected();
            }

            // The price-off badge appears only when a "price" buff exists and isBuffEligible
            // returns false for this gift's platform.
            if (!BuffGiftManager.isBuffEligible(Integer.valueOf(m.platform), m) && BuffGiftManager.getInstance().hasGift("price")) {
                buffTagText.setVisibility(View.VISIBLE);
                // The ratio is scaled by ten for display, e.g. a ratio of 0.5 gives 5.0, passed to
                // gift_unit_price_off as the string "5.0".
                float offNum = BuffGiftManager.getInstance().getBuffRatio("price") * 10;
                if (Math.abs(offNum - (int) offNum) > 0) {
                    buffTagText.setText(StringUtils.getString(R.string.gift_unit_price_off, new Object[]{"" + offNum}));
                } else {
                    buffTagText.setText(StringUtils.getString(R.string.gift_unit_price_off, new Object[]{"" + offNum}));
                }
            } else {
                buffTagText.setVisibility(View.GONE);
            }

            GiftPropertyModel gpm = m.property;
            // Red packets show the gift name as the title and the pack name, or nothing, as the
            // description; INVISIBLE keeps the count badge's space in the layout.
            if (m.isRedPacket()) {

                titleText.setText(m.giftname);
                welfareNumText.setVisibility(INVISIBLE);
                if (gpm != null && !TextUtils.isEmpty(gpm.packname)) {
                    descText.setText(gpm.packname);
                } else {
                    descText.setText("");
                }
            } else {
                // The title prefers the property's desctop text and otherwise falls back to the
                // raw amount.
                if (gpm != null && !TextUtils.isEmpty(gpm.desctop)) {
                    titleText.setText(gpm.desctop);
                } else {
                    titleText.setText(String.valueOf(m.amount));
                }
                // Any exception while building the description falls through to the catch, which
                // shows desc, or the gift name when there is no property.
                try {
                    if (gpm != null && !TextUtils.isEmpty(gpm.desc)) {
                        BuffGiftManager manager = BuffGiftManager.getInstance();
                        // The leading part returned by getLeadingNumber is replaced by the
                        // computed price, and the rest of desc is kept as the unit suffix.
                        String streamName = StringUtils.getLeadingNumber(gpm.desc);
                        if (!TextUtils.isEmpty(streamName) && !BuffGiftManager.isBuffEligible(Integer.valueOf(m.platform), m)) {
                            String coin = gpm.desc.substring(streamName.length());
                            // \u52a8\u6001\u5c55\u793a
                            long price;
                            if (manager.hasGift("price")) {
                                float count = manager.getBuffRatio("price");
                                // The discounted price is rounded up, e.g. amount 99 with ratio
                                // 0.5 gives 49.5, which becomes 50.
                                price = (long) Math.ceil(m.amount * count);
                            } else {
                                // Without a "price" buff, the full amount is shown with the same
                                // suffix.
                                price = m.amount;
                            }
                            // \u4f18\u60e0\u540e\u7684\u4ef7\u683c\u4e3a 0, \u4e0d\u4f7f\u7528\u4f18\u60e0
                            descText.setText(price == 0 ? gpm.desc : "" + price + coin);
                        } else {
                            descText.setText(gpm.desc);
                        }
                    } else {
                        descText.setText(m.giftname);
                    }
                } catch (Exception e) {
                    descText.setText(gpm == null ? m.giftname : gpm.desc);
                }
                // Welfare gifts that have a property and sun gifts show their remaining count and
                // hide the tag image; other gifts keep the count's space but hide it.
                if (m.isWelfare() && gpm != null) {
                    tagImage.setVisibility(GONE);
                    setWelfareNum(m.getSurplusNum());
                } else if (m.isSunGift()) {
                    tagImage.setVisibility(GONE);
                    setWelfareNum(m.getSurplusNum());
                } else {
                    welfareNumText.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Counts above 99 show as "99+" and zero hides the badge; any other value, negative ones
     * included, is shown as is, e.g. 5 shows "5".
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
