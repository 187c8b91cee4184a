/*
 * Keeps a most-recent-first list of strings in preferences under one key, stored as a single
 * comma-joined string. getHistory splits that string back into a list, and addHistory reads, edits
 * and rewrites the whole list on each call.
 */
package com.bralefen.kmusic.helper;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryDataController {
	private static final String historyKey = "history_list";

	public static List<String> getHistory() {
		List<String> list = new ArrayList<String>();
		String history = PreferenceManager.getString(historyKey, "");
		if (!TextUtils.isEmpty(history)) {
			String[] array = history.split(",");
			list.clear();
			Collections.addAll(list, array);
		}
		return list;
	}

	private static void saveHistory(List<String> list) {
		String history = StringUtils.join(list, ",");
		PreferenceManager.setString(historyKey, history);
	}

	public static void addHistory(String history) {
		if (TextUtils.isEmpty(history)) {
			return;
		}
		List<String> historyList = getHistory();
		// Only the first equal entry is removed; the loop breaks straight after remove because
		// continuing the for-each iterator over the changed list would throw
		// ConcurrentModificationException.
		for (String one : historyList) {
			if (one.equals(history)) {
				historyList.remove(one);
				break;
			}
		}
		historyList.add(0, history);
		// Caps the list at 30 by trimming from the tail, so with 30 stored and one new entry the
		// oldest one is dropped.
		while (historyList.size() > 30) {
			historyList.remove(historyList.size() - 1);
		}
		saveHistory(historyList);
	}

	public static void clearHistory() {
		PreferenceManager.setString(historyKey, "");
	}
}
