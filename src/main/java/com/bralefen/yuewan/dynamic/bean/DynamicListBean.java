/*
 * Wraps a list of DynamicStreamBean entries on top of BaseBean's own fields.
 */
package com.bralefen.yuewan.dynamic.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class DynamicListBean extends BaseBean {

    public List<DynamicStreamBean> list;
}
