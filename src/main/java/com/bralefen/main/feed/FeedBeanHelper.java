package com.bralefen.main.feed;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps a feed list free of repeats: a feed counts as shown once its relateid is in the list,
 * unless the feed allows its relateid twice. Feeds without a relateid are always kept.
 */
public class FeedBeanHelper {

    /**
     * Removes from added the feeds already in existing, and the repeats within added.
     */
    public static void removeDuplicates(List<? extends BaseFeed> existing, List<? extends BaseFeed> added) {
        if (added == null) {
            return;
        }
        Set<String> shown = new HashSet<>();
        if (existing != null) {
            for (BaseFeed feed : existing) {
                if (feed != null && !TextUtils.isEmpty(feed.relateid)) {
                    shown.add(feed.relateid);
                }
            }
        }
        Iterator<? extends BaseFeed> iterator = added.iterator();
        while (iterator.hasNext()) {
            BaseFeed feed = iterator.next();
            if (feed == null) {
                iterator.remove();
            } else if (!TextUtils.isEmpty(feed.relateid) && !shown.add(feed.relateid) && !feed.allow_relateid_duplicate) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes the repeats within feeds, keeping the first of each.
     */
    public static void filterFeeds(List<? extends BaseFeed> feeds) {
        removeDuplicates(null, feeds);
    }

    public static void filterFeeds(List<? extends BaseFeed> existing, List<? extends BaseFeed> added) {
        removeDuplicates(existing, added);
    }

    public static void filterDuplicates(List<? extends BaseFeed> existing, List<? extends BaseFeed> added) {
        removeDuplicates(existing, added);
    }

    public static void removeDuplicateFeeds(List<? extends BaseFeed> existing, List<? extends BaseFeed> added) {
        removeDuplicates(existing, added);
    }

    public static void prepareFeeds(List<? extends BaseFeed> feeds) {
        removeDuplicates(null, feeds);
    }

    public static void processFeeds(List<? extends BaseFeed> feeds) {
        removeDuplicates(null, feeds);
    }

    public static void prepareAppendedFeeds(List<? extends BaseFeed> existing, List<? extends BaseFeed> added) {
        removeDuplicates(existing, added);
    }

    /**
     * Drops from feeds those with the relateid of a feed that the user has already marked.
     */
    public static void mergeFocusFeeds(List<? extends BaseFeed> focusFeeds, List<? extends BaseFeed> feeds) {
        if (focusFeeds == null || feeds == null) {
            return;
        }
        Set<String> marked = new HashSet<>();
        for (BaseFeed feed : focusFeeds) {
            marked.add(feed.relateid);
        }
        Iterator<? extends BaseFeed> iterator = feeds.iterator();
        while (iterator.hasNext()) {
            BaseFeed feed = iterator.next();
            if (feed != null && !TextUtils.isEmpty(feed.relateid) && marked.contains(feed.relateid)) {
                iterator.remove();
            }
        }
    }

    /**
     * The live feeds of the array; other feeds and entries that do not parse are dropped.
     */
    public static List<LiveFeed> parseFeeds(JSONArray array) {
        List<LiveFeed> feeds = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            BaseFeed feed = BaseFeed.fromJSON(array.optJSONObject(i));
            if (feed instanceof LiveFeed) {
                feeds.add((LiveFeed) feed);
            }
        }
        return feeds;
    }
}
