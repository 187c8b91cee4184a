/*
 * Callbacks that GiftNormalPageAdapter passes to each page holder: supplying a content holder,
 * item selection with a from-user flag, item view setup and item clicks.
 */
package com.bralefen.yuewan.gift.baseList;

import android.view.View;

import com.bralefen.views.adapter.ItemViewHolder;

public interface GiftPageListener {
    public ItemViewHolder<Object> getContentHolder();

    public void OnItemSelected(boolean fromUser, GiftPageData pageData, GiftListData data, View view);

    public void onItemViewInit(int position, GiftListData data, View view);

    public void onItemClick(int position, GiftListData data, View view);
}
