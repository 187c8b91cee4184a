package com.bralefen.search.bean;

import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;

/**
 * One row of the search results. type: 1 section title, 2 user, 3 more users, 4 live or replay,
 * 6 public room, 7 more rooms; only the field of its type is set.
 */
public class SearchResultBean {
    public int type;
    public String title;
    public AuchorBean user;
    public BaseFocusFeed feed;
    public AnchorProomBean publicRoom;
}
