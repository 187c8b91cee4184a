package com.bralefen.yuewan.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * A page of users found by a search, the offset of the next page and whether there is one.
 */
public class SearchResultUserListBean extends BaseBean {
    private List<SearchResultUserInfoBean> list;
    private int offset;
    private boolean more;

    public List<SearchResultUserInfoBean> getList() {
        return list;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isMore() {
        return more;
    }
}
