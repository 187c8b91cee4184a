/*
 * Gives BaseLoadingsAdapter each focus feed's image URL and relate id, both read through
 * VideoUtil; the item is cast to BaseFeed for the image lookup.
 */
package com.bralefen.video.adapter;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.video.utils.VideoUtil;

public class FocusVideoLoadingsAdapter extends BaseLoadingsAdapter<BaseFocusFeed> {

    @Override
    protected String getItemUrl(int position) {
        return VideoUtil.getFeedImage((BaseFeed) getItem(position));
    }

    @Override
    public String getItemTitle(int position) {
        return VideoUtil.getFeedRelateId(getItem(position));
    }
}
