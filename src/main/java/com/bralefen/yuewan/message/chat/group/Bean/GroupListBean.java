/*
 * Wraps the list of recent group messages held in recent_msg.
 */
package com.bralefen.yuewan.message.chat.group.Bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GroupListBean extends BaseBean {
    public List<GroupMessageBean> recent_msg;
}
