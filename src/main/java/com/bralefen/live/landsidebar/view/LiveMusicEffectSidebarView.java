/*
 * LiveMusicEffectView variant for the sidebar. It inflates live_sidebar_musiceffect and changes
 * how the selected effect button looks.
 */
package com.bralefen.live.landsidebar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.music.customviews.LiveMusicEffectView;

public class LiveMusicEffectSidebarView extends LiveMusicEffectView {
    public LiveMusicEffectSidebarView(Context context) {
        super(context);
    }

    public LiveMusicEffectSidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelectedStyle(TextView view) {
        view.setTextColor(getResources().getColor(R.color.color_T4));
        view.setBackgroundResource(R.drawable.ktv_effect_btn_bg_bb);
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_sidebar_musiceffect;
    }
}
