package com.bralefen.yuewan.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * A page of rooms found by a search, the offset of the next page and whether there is one.
 */
public class SearchResultRoomListBean extends BaseBean {
    private List<SearchResultRoomInfoBean> list;
    private int offset;
    private boolean more;

    public List<SearchResultRoomInfoBean> getList() {
        return list;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isMore() {
        return more;
    }
}
