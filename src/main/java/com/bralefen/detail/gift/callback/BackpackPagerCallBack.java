/*
 * Declares the callbacks a listener implements to receive refresh, close, page-scroll, item
 * selection, load-more, item-count change and target-Rect events; it holds no state and no logic.
 */
package com.bralefen.detail.gift.callback;

import android.graphics.Rect;

import com.bralefen.detail.gift.model.backpack.BackpackItem;

public interface BackpackPagerCallBack {
    public void onRefresh();

    void onClose();

    public void onPageScrolled(int state,int position);

    public void onItemSelected(BackpackItem item);

    public void onLoadMore();

    public void onItemCountChanged(BackpackItem item,int count);

    public void onTargetRectReady(Rect rect);
}
