package com.pelmevio.newdynamic;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * A page of dynamics: the items, the offset of the next page and whether there is one (1).
 */
public class DynamicNewBean extends BaseBean {
    public List<DynamicNewStreamBean> list;
    public int offset;
    public int more;
}
