/*
 * Binds a backpack grid cell, showing the cooldown item view for items in cooldown and the common
 * item view otherwise, each with the cell's selection state.
 */
package com.bralefen.yuewan.gift.backpack;

import com.bralefen.R;
import com.bralefen.detail.gift.BackpackCDItemView;
import com.bralefen.detail.gift.BackpackCommonItemView;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class BackpackListItemHolder extends ItemViewHolder {
    private BackpackCommonItemView itemView;
    private BackpackCDItemView itemCDView;
    @Override
    public void onSetValues(Object obj, PositionInfo pos) {
        // Objects of any other type leave the cell as it was.
        if (obj instanceof BackpackItem) {
            BackpackItem item = (BackpackItem) obj;
            // Both views live in one layout; the unused one is hidden on every bind so a recycled
            // cell never shows the previous item's view.
            if (item.isCDBackpackItem()) {
                itemCDView.bindItem(item, pos.isSelected());
                ViewUtils.showView(itemCDView);
                ViewUtils.hideView(itemView);
            } else {
                itemView.bindItem(item, pos.isSelected());
                ViewUtils.showView(itemView);
                ViewUtils.hideView(itemCDView);
            }
        }
    }

    @Override
    public void onCreate(int position) {
        itemView = getView().findViewById(R.id.do_);
        itemCDView = getView().findViewById(R.id.dn);
    }

    @Override
    public int getLayoutId() {
        return R.layout.eS;
    }

}
