/*
 * Wraps one item of a mixed list as either a live feed card or a banner row; getItemType reports
 * which one by checking the banners field.
 */
package com.bralefen.yuewan.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.home.bean.CardInfo;

import java.util.List;

public class PartyPageListBean implements MultiItemEntity {

    public static final int PARTY_ANCHOR_TYPE = 1;
    public static final int PARTY_BANNER_TYPE = 2;

    private LiveFeed liveFeed;

    private List<CardInfo> banners;

    public LiveFeed getLiveFeed() {
        return liveFeed;
    }

    public void setLiveFeed(LiveFeed liveFeed) {
        this.liveFeed = liveFeed;
    }

    public List<CardInfo> getBanners() {
        return banners;
    }

    public void setBanners(List<CardInfo> banners) {
        this.banners = banners;
    }

    @Override
    public int getItemType() {
        // A non-null banners list, even an empty one, gives 2 whether or not liveFeed is set;
        // otherwise 1 is returned, even if liveFeed is also null.
        if (banners != null) {
            return PARTY_BANNER_TYPE;
        } else {
            return PARTY_ANCHOR_TYPE;
        }
    }
}
