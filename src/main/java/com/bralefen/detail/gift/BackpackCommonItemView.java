/*
 * Shows one backpack gift without a cooldown. bindItem first applies the selection state, even for
 * a null item. It then loads the badge and icon and fills in the count, the name, the first room
 * id and a count tag from the item's user_property.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.UserProperty;
import com.bralefen.proom.bean.ProomGiftTags;
import com.bralefen.proom.manage.ProomGiftTagsManager;
import com.bralefen.utils.ViewUtils;

/**
 * 不带CD的背包礼物
 */
public class BackpackCommonItemView extends BaseBackpackItemView {

    public BackpackCommonItemView(Context context) {
        this(context, null);
    }

    public BackpackCommonItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackpackCommonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Assigns the inherited view fields from the inflated layout. Unlike the cooldown cell, it
     * also binds the room-id text and the tag text views.
     */
    public void initViews(Context context) {
        inflate(context, R.layout.bI, this);
        icon = findViewById(R.id.dr);
        badgeIcon = findViewById(R.id.dx);
        titleText = (TextView) findViewById(R.id.ds);
        countText = (TextView) findViewById(R.id.dy);
        priceText = (TextView) findViewById(R.id.dv);
        selectedView = findViewById(R.id.dw);
        tagText = findViewById(R.id.dt);
        maskView = findViewById(R.id.jD);
    }

    @Override
    public void bindItem(BackpackItem item, boolean isSelected) {
        if (isSelected) {
            select();
            ViewUtils.showView(maskView);
        } else {
            deselect();
            ViewUtils.hideView(maskView);
        }
        // Selection and mask are applied before this check, so a null item still updates them but
        // keeps its old texts.
        if (item == null) {
            return;
        }
        String tag_img = item.tag_img;
        boolean tagEnabled = ProomGiftTagsManager.getInstance().isTagEnabled();
        ProomGiftTags.GiftTagsBean giftTagsBean = ProomGiftTagsManager.getInstance().getGiftTag(item.gift_id);
        String tag = tagEnabled && giftTagsBean != null ? giftTagsBean.tag : tag_img;
        FrescoImageLoader.getInstance().loadImage(badgeIcon, tag);
        FrescoImageLoader.getInstance().loadImage(icon, item.icon);
        UserProperty userProperty = item.user_property;
        if (userProperty != null && userProperty.free_num > 0) {
            // Counts of 100 or more show as "99+". No property or a zero count hides both the
            // count and the selected marker.
            priceText.setText(userProperty.free_num >= 100 ? "99+" : "" + userProperty.free_num);
            priceText.setVisibility(VISIBLE);
        } else {
            priceText.setVisibility(INVISIBLE);
            selectedView.setVisibility(INVISIBLE);
        }
        titleText.setText(item.name);
        // Only the first room id is shown; an empty or missing list clears the text.
        if (item.user_property != null && item.user_property.roomIds != null && item.user_property.roomIds.size() > 0) {
            countText.setText("房间ID: " + item.user_property.roomIds.get(0));
        } else {
            countText.setText("");
        }
        // The tag shows the uncapped count, and only when it is above one. For example, 150 shows
        // "150" here while the price label shows "99+", and a count of 1 hides the tag.
        if (item.user_property != null && item.user_property.free_num > 1) {
            ViewUtils.showView(tagText);
            tagText.setText(String.valueOf(item.user_property.free_num));
        } else {
            ViewUtils.hideView(tagText);
        }
    }
}
