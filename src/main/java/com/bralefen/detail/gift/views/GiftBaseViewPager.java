package com.bralefen.detail.gift.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager under the gift panels (gifts, backpack, lottery, party gifts).
 */
public class GiftBaseViewPager extends ViewPager {

    public GiftBaseViewPager(Context context) {
        super(context);
    }

    public GiftBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
