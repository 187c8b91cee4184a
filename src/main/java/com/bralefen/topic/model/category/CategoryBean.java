package com.bralefen.topic.model.category;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.IParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * One page of a category's feeds, in sections, with the offset of the next page.
 */
public class CategoryBean {

    public String offset;
    public boolean more;
    public List<Feeds> sections;

    public List<Feeds> getSections() {
        return sections;
    }

    /**
     * Washes every section; an author shown in one section counts for the sections after it.
     */
    public void washData() {
        if (sections == null) {
            return;
        }
        Set<String> shownAuthors = new HashSet<>();
        for (Feeds section : sections) {
            section.washData(shownAuthors);
        }
    }

    /**
     * A new list of the feeds of all sections, in order; empty when there are none.
     */
    public List<BaseFeed> getAllFeeds() {
        List<BaseFeed> allFeeds = new ArrayList<>();
        if (sections != null) {
            for (Feeds section : sections) {
                if (section.feeds != null) {
                    allFeeds.addAll(section.feeds);
                }
            }
        }
        return allFeeds;
    }

    /**
     * The rows to show: with hasGrid each section is a title row followed by its feeds, else
     * only the feeds.
     */
    public List<Object> getDisplayList(boolean hasGrid) {
        List<Object> list = new ArrayList<>();
        if (sections != null) {
            for (Feeds section : sections) {
                if (hasGrid) {
                    list.add(section);
                }
                if (section.feeds != null) {
                    list.addAll(section.feeds);
                }
            }
        }
        return list;
    }

    public void removeFeed(BaseFeed feed) {
        if (sections == null) {
            return;
        }
        for (Feeds section : sections) {
            if (section.feeds != null && section.feeds.remove(feed)) {
                return;
            }
        }
    }

    /**
     * Drops from every section the feeds with the relateid of one of the given feeds.
     */
    public void filter(List<? extends BaseFeed> shownFeeds) {
        if (sections == null || shownFeeds == null || shownFeeds.isEmpty()) {
            return;
        }
        Set<String> relateIds = new HashSet<>();
        for (BaseFeed feed : shownFeeds) {
            if (!TextUtils.isEmpty(feed.relateid)) {
                relateIds.add(feed.relateid);
            }
        }
        for (Feeds section : sections) {
            if (section.feeds == null) {
                continue;
            }
            Iterator<BaseFeed> iterator = section.feeds.iterator();
            while (iterator.hasNext()) {
                if (relateIds.contains(iterator.next().relateid)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns null only for null input. Sections that do not parse are dropped.
     */
    public static CategoryBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        CategoryBean bean = new CategoryBean();
        bean.offset = json.optString("offset");
        bean.more = json.optBoolean("more");
        bean.sections = new ArrayList<>();
        JSONArray array = json.optJSONArray("sections");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Feeds section = Feeds.fromJSON(array.optJSONObject(i));
                if (section != null) {
                    bean.sections.add(section);
                }
            }
        }
        return bean;
    }

    public static class CategoryBeanParser implements IParser<CategoryBean> {
        @Override
        public CategoryBean parse(JSONObject json) {
            return fromJSON(json);
        }
    }
}
