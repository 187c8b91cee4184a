/*
 * Keeps a most-recent-first list of at most MAX_SIZE search keys in memory and stores it as one
 * comma-joined preference string. loadHistory rebuilds the list from that string. addHistory and
 * removeHistory change only the in-memory list until saveHistory writes it, while clearHistory
 * empties both the list and the stored value at once.
 */
package com.prinono.zego.manager;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentPKSearchManager {
    /**
     * Preference key that holds the comma-joined history; saveHistory, loadHistory and
     * clearHistory all use it.
     */
    public static final String recentSearchKey = "recent_pk_search";

    public static final int MAX_SIZE = 5;
    /**
     * Public and mutable, and getHistory returns this same list, so changes made by callers go
     * straight into the history that saveHistory stores.
     */
    public List<String> history = new ArrayList<>();

    /**
     * Splits the stored string on commas and skips empty pieces, so stray separators never become
     * blank entries; a missing or empty value leaves the list empty.
     */
    public void loadHistory() {
        String localData =
                PreferenceManager.getString(recentSearchKey);
        if (TextUtils.isEmpty(localData)) {
            history.clear();
        } else {
            String[] kvs = localData.split(",");
            history.clear();
            for (int i = 0; i < kvs.length; i++) {
                if (!TextUtils.isEmpty(kvs[i])) {
                    history.add(kvs[i]);
                }
            }
        }
    }

    /**
     * Moves an existing key to the front instead of adding it twice, then trims the tail. Example:
     * with [a,b,c,d,e], adding c gives [c,a,b,d,e]; then adding f gives [f,c,a,b,d,e], which is
     * cut to [f,c,a,b,d].
     */
    public void addHistory(String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        history.remove(searchKey);
        history.add(0, searchKey);

        if(history.size() > MAX_SIZE) {
            history.subList(MAX_SIZE, history.size()).clear();
        }
    }

    public List<String> getHistory() {
        return history;
    }

    public void saveHistory() {
        // An empty list deletes the key rather than storing an empty string, so the next
        // loadHistory takes its empty branch.
        if(history == null || history.size() == 0) {
            PreferenceManager.remove(recentSearchKey);
            return;
        }
        PreferenceManager.putString(recentSearchKey, StringUtils.join(history, ","));
    }

    public void clearHistory() {
        history.clear();
        PreferenceManager.remove(recentSearchKey);
    }

    public void removeHistory(String history) {
        this.history.remove(history);
    }
}
