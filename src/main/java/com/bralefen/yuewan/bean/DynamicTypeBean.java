package com.bralefen.yuewan.bean;

import com.bralefen.yuewan.dynamic.bean.DynamicStreamBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * One page of the moment (dynamic) list of a category.
 */
public class DynamicTypeBean extends BaseBean {
    private List<DynamicStreamBean> list;

    public List<DynamicStreamBean> getList() {
        return list;
    }
}
