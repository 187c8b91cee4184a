/*
 * Shows one backpack gift that has a cooldown; the recycler creates it for items whose
 * isCDBackpackItem is true. bindItem applies the selection look, loads the badge and icon, and
 * fills in the count and name. It then compares progress with cd. While the cooldown is still
 * running it draws the cooldown bar. Once the cooldown is over it hides the bar and tells both
 * cooldown helpers the item is ready.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.UserProperty;
import com.bralefen.detail.gift.views.BackpackItemCoolHelper;
import com.bralefen.detail.view.BackpackProgressBar;
import com.bralefen.proom.bean.ProomGiftTags;
import com.bralefen.proom.manage.ProomGiftTagsManager;
import com.bralefen.utils.ViewUtils;
import com.bralefen.yuewan.gift.backpack.BackpackItemCoolHelperViewNew;

/**
 * 带CD的背包礼物
 */
public class BackpackCDItemView extends BaseBackpackItemView {
    private BackpackProgressBar progressBar;

    public BackpackCDItemView(Context context) {
        this(context, null);
    }

    public BackpackCDItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackpackCDItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Assigns the inherited view fields from the inflated layout. The constructor calls it once,
     * before any bindItem.
     */
    public void initViews(Context context) {
        inflate(context, R.layout.bE, this);
        icon = findViewById(R.id.dr);
        badgeIcon = findViewById(R.id.dx);
        titleText = (TextView) findViewById(R.id.dq);
        priceText = (TextView) findViewById(R.id.dv);
        progressBar = (BackpackProgressBar) findViewById(R.id.dB);
        selectedView = findViewById(R.id.dw);
        maskView = findViewById(R.id.jD);
    }

    @Override
    public void bindItem(BackpackItem item, boolean isSelected) {
        if (item == null) {
            return;
        }
        // A non-cooldown item is ignored, and the view keeps whatever it showed before.
        if (!item.isCDBackpackItem()) {
            return;
        }
        if (isSelected) {
            select();
            ViewUtils.showView(maskView);
        } else {
            deselect();
            ViewUtils.hideView(maskView);
        }
        if (item != null) {
            String tag_img = item.tag_img;
            boolean tagEnabled = ProomGiftTagsManager.getInstance().isTagEnabled();
            ProomGiftTags.GiftTagsBean giftTagsBean = ProomGiftTagsManager.getInstance().getGiftTag(item.gift_id);
            // The tags manager's tag wins when tagging is enabled and a tag exists for this gift
            // id; otherwise the item's own tag_img is loaded.
            String tag = tagEnabled && giftTagsBean != null ? giftTagsBean.tag : tag_img;
            FrescoImageLoader.getInstance().loadImage(badgeIcon, tag);
            FrescoImageLoader.getInstance().loadImage(icon, item.icon);
            UserProperty userProperty = item.user_property;
            if (userProperty != null && userProperty.free_num > 0) {
                // Counts of 100 or more are capped: 150 shows "99+" and 42 shows "42". No property
                // or a zero count hides both the count and the selected marker.
                priceText.setText(userProperty.free_num >= 100 ? "99+" : "" + userProperty.free_num);
                priceText.setVisibility(VISIBLE);
            } else {
                priceText.setVisibility(INVISIBLE);
                selectedView.setVisibility(INVISIBLE);
            }
            titleText.setText(item.name);
        }
        // Reads progress and cd under the item's lock, pairing with any other code that
        // synchronizes on the same item.
        synchronized (item) {
            // With cd 60 and progress 60, or with cd 0, the cooldown counts as done. The bar hides
            // and both helpers are notified on every such bind.
            if (item.progress >= item.cd) {
                progressBar.setVisibility(View.GONE);
                BackpackItemCoolHelper.notifyComplete(item);
                BackpackItemCoolHelperViewNew.notifyItemCoolCompleteListener(item);
                return;
            }
            // cd 60 with progress 30 draws the bar half full; progress 0 hides it.
            if (item.progress > 0) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setTotal(item.cd);
                progressBar.setProgress(item.progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public SimpleDraweeView getIcon() {
        return icon;
    }
}
