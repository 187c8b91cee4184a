/*
 * Exposes status, status_info and a comment of type OrderDetailBean.CommentBean as public fields
 * with no accessors; unset fields are null.
 */
package com.bralefen.yuewan.bean;

import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.lidroid.xutils.BaseBean;

public class OderResultBean extends BaseBean {
    public String status_info;
    public String status;
    public OrderDetailBean.CommentBean comment;
}
