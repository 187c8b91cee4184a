/*
 * Keeps, per relate id, a filtered list of live feeds for paging through. setFeeds, setAllFeeds
 * and appendFeeds apply the same filter. A ForwardFeed contributes its origin if that is a
 * LiveFeed, and a LiveFeed contributes itself; anything else is dropped, and VR or privacy live
 * feeds are skipped. Each kept feed gets positionInList set to its index in the stored list, so
 * positions run contiguously from 0.
 */
package com.bralefen.manager;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.LiveFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WatchesPagerManager {

    /**
     * One list per relate id. setFeeds replaces a list and appendFeeds grows it.
     */
    private Map<String, List<LiveFeed>> feedsMap;

    private static WatchesPagerManager instance;

    public interface OnDataChangeListener {
        void onDataChanged(int position, boolean isRead);
    }

    private OnDataChangeListener listener;

    public WatchesPagerManager() {
        feedsMap = new HashMap<>();
    }

    public static synchronized WatchesPagerManager getInstance() {
        if (instance == null) {
            instance = new WatchesPagerManager();
        }
        return instance;
    }

    /**
     * A null list is ignored and leaves any stored list untouched. Otherwise the stored list is
     * replaced, not merged.
     */
    public <T extends BaseFeed> void setFeeds(String relateId, List<T> feeds) {
        if (feeds == null) {
            return;
        }
        List<LiveFeed> liveFeeds = convertToLiveFeeds(feeds);
        feedsMap.put(relateId, liveFeeds);
    }

    /**
     * Positions continue from the current size: with 3 feeds stored, the next kept feed gets
     * positionInList 3. positionInList is set on the feed objects themselves, so a feed stored
     * under two ids holds the position assigned last.
     */
    public <T extends BaseFeed> void appendFeeds(String relateId, List<T> feeds) {
        if (feeds == null) {
            return;
        }
        List<LiveFeed> liveFeeds = feedsMap.get(relateId);
        if (liveFeeds == null) {
            liveFeeds = convertToLiveFeeds(feeds);
            feedsMap.put(relateId, liveFeeds);
        } else {
            for (T feed : feeds) {
                if (feed != null) {
                    LiveFeed liveFeed = null;
                    if (feed instanceof ForwardFeed) {
                        BaseFocusFeed orign = ((ForwardFeed) feed).origin;
                        if (orign != null && orign instanceof LiveFeed) {
                            liveFeed = (LiveFeed) orign;
                        }
                    } else if (feed instanceof LiveFeed) {
                        liveFeed = (LiveFeed) feed;
                    }
                    if (liveFeed != null && !liveFeed.isVR() && !liveFeed.isPrivacy()) {
                        liveFeed.positionInList = liveFeeds.size();
                        liveFeeds.add(liveFeed);
                    }
                }
            }
        }
    }

    public void clear() {
        feedsMap.clear();
    }

    /**
     * Returns null both when nothing is stored at all and when the id is unknown.
     */
    public List<LiveFeed> getFeeds(String relateId) {
        if (feedsMap.size() > 0) {
            return feedsMap.get(relateId);
        }
        return null;
    }

    /**
     * Entries with a null list are skipped by setFeeds, so their previous lists stay in place.
     */
    public void setAllFeeds(Map<String, List<BaseFeed>> mapFeeds) {
        if (mapFeeds == null) {
            return;
        }
        Iterator<Map.Entry<String, List<BaseFeed>>> iterator = mapFeeds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<BaseFeed>> listEntry = iterator.next();
            setFeeds(listEntry.getKey(), listEntry.getValue());
        }
    }

    /**
     * Never returns null: a null or fully filtered input gives an empty list.
     */
    private <T extends BaseFeed> List<LiveFeed> convertToLiveFeeds(List<T> feeds) {
        List<LiveFeed> liveFeeds = new ArrayList<>();
        if (feeds == null) {
            return liveFeeds;
        }
        for (T feed : feeds) {
            if (feed != null) {
                LiveFeed liveFeed = null;
                if (feed instanceof ForwardFeed) {
                    BaseFocusFeed orign = ((ForwardFeed) feed).origin;
                    if (orign != null && orign instanceof LiveFeed) {
                        liveFeed = (LiveFeed) orign;
                    }
                } else if (feed instanceof LiveFeed) {
                    liveFeed = (LiveFeed) feed;
                }
                if (liveFeed != null && !liveFeed.isVR() && !liveFeed.isPrivacy()) {
                    liveFeed.positionInList = liveFeeds.size();
                    liveFeeds.add(liveFeed);
                }
            }
        }
        return liveFeeds;
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.listener = listener;
    }
}
