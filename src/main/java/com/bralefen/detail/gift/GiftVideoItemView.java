/*
 * Grid cell showing one gift: an icon, an optional tag or star badge, a title, a description and a
 * remaining-count badge. setValue binds a GiftModel, or clears the cell for null, and switches
 * between selected and unselected styling. setSelected and setUnSelected keep the base class's
 * selected flag and the View's own selected state in step. After each layout the cell records the
 * icon's x position in the window, which getLocationX returns.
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

public class GiftVideoItemView extends GiftBaseItemView {

    protected SimpleDraweeView giftImage;
    private SimpleDraweeView tagImage;
    private TextView descText;
    private TextView titleText;
    private TextView welfareNumText;
    private ImageView starTagView;
    private GiftModel giftModel;
    private int locationX;
    /**
     * Two-element buffer reused by getLocationInWindow; every constructor allocates it.
     */
    private int[] location;
    private View buffTagView;

    public GiftVideoItemView(Context context) {
        super(context);
        location = new int[2];
    }

    public GiftVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        location = new int[2];
    }

    public GiftVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        location = new int[2];
    }

    @Override
    public void init(Context context) {
        inflate(context, R.layout.grid_item_send_gift_new, this);
        buffTagView = findViewById(R.id.img_buff_tag);
        giftImage = (SimpleDraweeView) findViewById(R.id.img_gift);
        tagImage = (SimpleDraweeView) findViewById(R.id.img_tag);
        descText = (TextView) findViewById(R.id.tv_description);
        titleText = (TextView) findViewById(R.id.tv_title);
        welfareNumText = (TextView) findViewById(R.id.welfare_num);
        tagImage.setVisibility(GONE);
        starTagView = (ImageView) findViewById(R.id.img_star_tag);
    }

    /**
     * A null context counts as finished; only an Activity can report finishing, and any other
     * context counts as live.
     */
    private boolean isContextFinished() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        } else {
            return false;
        }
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
        // Returns the base class flag kept by setSelected and setUnSelected, not View's own
        // selected state.
        return selected;
    }

    @Override
    public void setSelected() {
        selected = true;
        // Sets View's own selected state as well as the flag, then applies the highlight
        // background, the select text colour and the icon scale animation.
        setSelected(true);
        setBackgroundResource(R.drawable.ic_live_gift_bg_selected_bing_hualian);
        descText.setTextColor(getResources().getColor(R.color.gift_select_color));
        titleText.setTextColor(getResources().getColor(R.color.gift_select_color));
        initScaleAnim(giftImage);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed after every layout, because the icon's window position can change each time
        // the grid lays out.
        updateLocation();
    }

    @Override
    public void updateLocation() {
        // Only the x coordinate is kept; y is ignored.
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
    public void setValue(GiftModel p, boolean isSelect, boolean showStarTag) {
        // The buff tag is hidden on every bind, and this class never shows it.
        if (buffTagView != null) {
            buffTagView.setVisibility(GONE);
        }
        giftModel = p;
        // Null clears every text and hides the icon, tag, star and count badges. It forces the
        // unselected state without running the scale reset.
        if (p == null) {
            giftImage.setVisibility(View.GONE);
            descText.setText("");
            titleText.setText("");
            selected = false;
            setSelected(false);
            setBackgroundResource(R.color.transparent);
            tagImage.setVisibility(GONE);
            welfareNumText.setVisibility(GONE);
            starTagView.setVisibility(GONE);
        } else {
            // The star tag takes precedence: while it is shown, the tag image stays hidden even if
            // getTag() is set.
            if (showStarTag) {
                starTagView.setVisibility(View.VISIBLE);
                tagImage.setVisibility(GONE);
            } else {
                starTagView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(p.getTag())) {
                    tagImage.setVisibility(GONE);
                    p.isSupportRepeatSendGift();
                } else {
                    tagImage.setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage(tagImage, p.getTag());
                }
            }
            giftImage.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(giftImage, p.icon);
            if (isSelect) {
                setSelected();
            } else {
                setUnSelected();
            }
            GiftPropertyModel property = p.property;
            // Red packets use giftname as the title and packname as the description. They hide the
            // count badge with INVISIBLE, which keeps its space in the layout.
            if (p.isRedPacket()) {
                titleText.setText(p.giftname);
                welfareNumText.setVisibility(View.INVISIBLE);
                if (property != null && !TextUtils.isEmpty(property.packname)) {
                    descText.setText(property.packname);
                } else {
                    descText.setText("");
                }
            } else {
                // Fallbacks: the title is desctop or else the amount, e.g. amount 100 shows "100";
                // the description is desc or else giftname.
                if (property != null && !TextUtils.isEmpty(property.desctop)) {
                    titleText.setText(property.desctop);
                } else {
                    titleText.setText(String.valueOf(p.amount));
                }
                if (property != null && !TextUtils.isEmpty(property.desc)) {
                    descText.setText(property.desc);
                } else {
                    descText.setText(p.giftname);
                }

                // Welfare gifts need a property to show the count, while sun gifts show it
                // regardless; both hide the tag image that may have been shown above.
                if (p.isWelfare() && property != null) {
                    tagImage.setVisibility(View.GONE);
                    setWelfareNum(p.getSurplusNum());
                } else if (p.isSunGift()) {
                    tagImage.setVisibility(View.GONE);
                    setWelfareNum(p.getSurplusNum());
                } else {
                    welfareNumText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Counts above 99 collapse to "99+", zero hides the badge with GONE, and anything else is
     * shown as is; e.g. 150 gives "99+" and 7 gives "7".
     */
    public void setWelfareNum(long surplusNum) {
        if (surplusNum > 99) {
            welfareNumText.setText("99+");
            welfareNumText.setVisibility(View.VISIBLE);
        } else if (surplusNum == 0) {
            welfareNumText.setVisibility(View.GONE);
        } else {
            welfareNumText.setText(surplusNum + "");
            welfareNumText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public GiftModel getGiftModel() {
        return giftModel;
    }
}
