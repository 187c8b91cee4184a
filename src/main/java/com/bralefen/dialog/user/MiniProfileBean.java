package com.bralefen.dialog.user;

import com.lidroid.xutils.BaseBean;

/**
 * 迷你资料卡: the profile card's extra data, here the user's gift totals.
 */
public class MiniProfileBean extends BaseBean {

    public MiniGiftBean disRewardTotal;

    @Override
    public String toString() {
        return "MiniProfileBean{disRewardTotal=" + (disRewardTotal == null ? null
                : disRewardTotal.totalsend + "/" + disRewardTotal.totalreceive) + "}";
    }
}
