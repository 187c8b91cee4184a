package com.bralefen.views.recyclerview;

import com.bralefen.bean.AuchorBean;

import java.util.List;

public interface UserListFilter {
    /**
     * UserListAdapter passes a copy of the new users as toTop and null as toBottom.
     */
    void applyFilter(int limit, List<AuchorBean> toTop, List<AuchorBean> toBottom);

    static int FILTER_LIMIT = 32;
    int FILTER_CODE=661;
}
