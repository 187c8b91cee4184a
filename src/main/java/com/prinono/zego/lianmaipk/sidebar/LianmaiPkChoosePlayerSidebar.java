/*
 * Defines the landscape sidebar for choosing a player in a linked PK, built on BaseSidebar and
 * sized from a dimension resource.
 */
package com.prinono.zego.lianmaipk.sidebar;

import android.app.Activity;

import com.bralefen.R;
import com.bralefen.live.landsidebar.BaseSidebar;

/**
 * description:连麦pk选择玩家侧边栏
 */

public class LianmaiPkChoosePlayerSidebar extends BaseSidebar{

    public LianmaiPkChoosePlayerSidebar(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected int getPopupWidth() {
        // The popup width comes from a dimension resource, so it scales with screen density.
        return activity.getResources().getDimensionPixelSize(R.dimen.link_pk_vote_players_width);
    }

    @Override
    protected void initViews() {
    }
}
