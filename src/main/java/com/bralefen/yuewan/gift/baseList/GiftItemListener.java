/*
 * Callbacks for a gift cell's view setup and clicks, with position and data.
 */
package com.bralefen.yuewan.gift.baseList;

import android.view.View;

interface GiftItemListener{
    void onItemViewInit(int position, GiftListData data, View view);
    void onItemClick(int position, GiftListData data, View view);
}
