/*
 * BeautyLayout variant that only swaps in the live_beauty_layout resource. Its initViews adds
 * nothing over the base.
 */
package com.bralefen.live.landsidebar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.baseui.R;
import com.bralefen.live.hd.BeautyLayout;

public class LiveBeautySidebarView extends BeautyLayout {

    public LiveBeautySidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_beauty_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

}
