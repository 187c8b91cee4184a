/*
 * Keeps the most recent search keywords, newest first and at most MAX_SIZE of them, stored as one
 * comma-joined preference string. load replaces the list from storage. addKeyword and
 * removeKeyword change only memory until save writes the list back, while clear also removes the
 * stored value at once.
 */
package com.bralefen.search;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentSearchManager {
    public static final String RECENT_SEARCH_KEY = "recent_search";
    public static final int MAX_SIZE = 5;
    /**
     * Public, and handed out by getKeywords, so callers can change it directly.
     */
    public List<String> keywords = new ArrayList<String>();


    public void load() {
        String keywordStr = PreferenceManager.getStringValue(RECENT_SEARCH_KEY);
        if (TextUtils.isEmpty(keywordStr)) {
            keywords.clear();
        } else {
            // Empty segments from the split are skipped; for example, a stored "a,,b" loads as [a,
            // b].
            String[] splits = keywordStr.split(",");
            keywords.clear();
            for (int i = 0; i < splits.length; i++) {
                if (!TextUtils.isEmpty(splits[i])) {
                    keywords.add(splits[i]);
                }
            }
        }
    }

    public void addKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Removing an existing copy first moves a repeated keyword to the front. Example: [a, b,
        // c, d, e] plus c gives [c, a, b, d, e], and then adding f gives [f, c, a, b, d].
        keywords.remove(keyword);
        keywords.add(0, keyword);
        if (keywords.size() > MAX_SIZE) {
            // subList returns a view backed by this list, so clearing it trims the list in place.
            keywords.subList(MAX_SIZE, keywords.size()).clear();
        }
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void save() {
        // With no keywords, the stored value is removed first.
        if (keywords == null || keywords.size() == 0) {
            PreferenceManager.removeValue(RECENT_SEARCH_KEY);
        }
        // Joined with the same comma that load splits on.
        PreferenceManager.setStringValue(RECENT_SEARCH_KEY, StringUtils.join(keywords, ","));
    }

    public void clear() {
        keywords.clear();
        PreferenceManager.removeValue(RECENT_SEARCH_KEY);
    }

    /**
     * Changes memory only; call save to persist the change.
     */
    public void removeKeyword(String keyword) {
        keywords.remove(keyword);
    }
}
