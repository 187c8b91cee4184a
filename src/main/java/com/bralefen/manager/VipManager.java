/*
 * Tracks which live ids have already been shared, stored as one comma-joined preference string,
 * and wipes that record once a day. markShared appends an id and canShare checks for it.
 * clearExpiredShares removes the whole list when at least 24 hours have passed since the stored
 * clear time, or when none is stored.
 */
package com.bralefen.manager;

import android.text.TextUtils;

public class VipManager {
    public static final String SHARE_LIVEID_KEY = "VIP_SHARE_LIVEID";
    public static final String CLEAR_TIME_KEY = "VIP_CLEAR_TIME";
	/**
	 * 24 hours: 1000 * 60 * 60 * 24 = 86,400,000 ms.
	 */
	private final long clearIntervalMs;
	private static VipManager instance =  null;
	
	/**
	 * Creates the shared instance on first call. The public constructor still allows separate
	 * instances, which read the same preferences.
	 */
	public static VipManager getInstance() {
		if(instance == null) {
			instance = new VipManager();
		}
		return instance;
	}
	
	public VipManager() {
		clearIntervalMs = (long)1000 * 60 * 60 * 24;
	}

	/**
	 * With ",5,7" stored, the check tests ",5,7," for ",7,", so 7 cannot be shared again but 57
	 * can; an empty store allows any id.
	 */
	public boolean canShare(String liveId) {
		String shareLiveId = PreferenceManager.getString(SHARE_LIVEID_KEY);
		// Whole-entry match on the comma-joined list, so "12" does not match a stored ",123".
		return (TextUtils.isEmpty(shareLiveId) || !(shareLiveId + ",").contains("," + liveId + ","));
	}
	
	public void markShared(String liveId) {
		String shareLiveId = PreferenceManager.getString(SHARE_LIVEID_KEY);
		// The first mark yields ",5", giving every entry a leading comma for the canShare match.
		String value = (TextUtils.isEmpty(shareLiveId) ? "" : shareLiveId);
		PreferenceManager.putString(SHARE_LIVEID_KEY, new StringBuffer(value).append(",").append(liveId).toString());
	}
	
	/**
	 * 清掉所有记录过的liveid
	 */
	public void clearExpiredShares() {
		long last_clear_time = PreferenceManager.getLong(CLEAR_TIME_KEY, 0L);
		long currentTimeMillis = System.currentTimeMillis();
		// A stored 0 means no clear has happened yet, so the first call always clears.
		if ((currentTimeMillis - last_clear_time)>= clearIntervalMs || last_clear_time == 0) {
			PreferenceManager.remove(SHARE_LIVEID_KEY);
			PreferenceManager.putLong(CLEAR_TIME_KEY, currentTimeMillis);
		}
	}
}
