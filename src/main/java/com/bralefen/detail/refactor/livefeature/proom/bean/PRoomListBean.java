package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.bean.feed.PRoomBean;
import com.lidroid.xutils.BaseBean;

/**
 * The party room as the mic list request returns it: prinfo holds its ids and link switch.
 */
public class PRoomListBean extends BaseBean {

    public PRoomBean prinfo;
}
