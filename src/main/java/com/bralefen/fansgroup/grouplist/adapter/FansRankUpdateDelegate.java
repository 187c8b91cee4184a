/*
 * Callback for marking a newly followed user as followed in a rank list.
 */
package com.bralefen.fansgroup.grouplist.adapter;

import com.bralefen.user.bean.UserBean;

//用户被关注后更新列表中的关注状态
public interface FansRankUpdateDelegate {
    void onUserFollowed(UserBean userBean);
}
