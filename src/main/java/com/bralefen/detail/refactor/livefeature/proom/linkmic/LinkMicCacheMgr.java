/*
 * Keeps the current link id and apply id in preferences, each stored as the id, an underscore and
 * the save time in milliseconds. A getter returns the id only while that time is at most ten
 * minutes old; otherwise it writes null to the key and returns null. Saving an empty or null id
 * clears the key the same way.
 */
package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bralefen.manager.PreferenceCacheManagerLite;

public class LinkMicCacheMgr {

    /**
     * The holder class creates the single instance when first used, on the first call here.
     */
    public static final LinkMicCacheMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final String COMMON = "_";
    public static final String LINK_MIC_ID_KEY = "key_link_mic_id";
    public static final String APPLY_MIC_ID_KEY = "key_apply_mic_id";

    /**
     * Example: saving "abc" when the clock reads 5000 stores "abc_5000".
     */
    public void saveLinkMicId(String linkid) {
        if (!TextUtils.isEmpty(linkid)) {
            String cacheValue = linkid + COMMON + System.currentTimeMillis();
            PreferenceCacheManagerLite.setString(LINK_MIC_ID_KEY, cacheValue);
        } else {
            PreferenceCacheManagerLite.setString(LINK_MIC_ID_KEY, null);
        }
    }


    public void saveApplyMicId(String applyId) {
        if (!TextUtils.isEmpty(applyId)) {
            String cacheValue = applyId + COMMON + System.currentTimeMillis();
            PreferenceCacheManagerLite.setString(APPLY_MIC_ID_KEY, cacheValue);
        } else {
            PreferenceCacheManagerLite.setString(APPLY_MIC_ID_KEY, null);
        }
    }

    /**
     * Example: with "a_b_5000" stored, the id is "a_b" and the time 5000; at clock 605000 the gap
     * is 600000, equal to the timeout, so "a_b" is returned, and at 605001 the key is cleared.
     */
    @Nullable
    public String getLinkMicId() {
        long current = System.currentTimeMillis();
        String stored = PreferenceCacheManagerLite.getString(LINK_MIC_ID_KEY);
        if (!TextUtils.isEmpty(stored)) {
            // The split is made at the last '_', so an id may itself contain '_'; the time part
            // never does.
            int index = stored.lastIndexOf(COMMON);
            if (index < stored.length()) {
                String linkid = stored.substring(0, index);
                String timeStr = stored.substring(index + 1);
                // An entry ending in the separator has an empty time part and falls through to
                // clearing; a non-numeric time part makes parseLong throw NumberFormatException
                // out of this method.
                if (!TextUtils.isEmpty(timeStr)) {
                    long cacheTime = Long.parseLong(timeStr);
                    long diff = current - cacheTime;
                    // 10分钟 (毫秒)
                    long timeout = 10L * 60 * 1000;
                    // A save time later than the current clock gives a negative gap, which also
                    // passes.
                    if (diff <= timeout) {
                        // if gap time <= 10 minutes, it's effective.
                        return linkid;
                    }
                }
            }
        }
        //超过缓存时间, 就不在能用了, 清掉缓存
        saveLinkMicId(null);
        return null;
    }

    /**
     * Same parsing and ten-minute rule as getLinkMicId, on the apply key, clearing through
     * saveApplyMicId.
     */
    @Nullable
    public String getApplyMicId() {
        long current = System.currentTimeMillis();
        String stored = PreferenceCacheManagerLite.getString(APPLY_MIC_ID_KEY);
        if (!TextUtils.isEmpty(stored)) {
            int index = stored.lastIndexOf(COMMON);
            if (index < stored.length()) {
                String linkid = stored.substring(0, index);
                String timeStr = stored.substring(index + 1);
                if (!TextUtils.isEmpty(timeStr)) {
                    long cacheTime = Long.parseLong(timeStr);
                    long diff = current - cacheTime;
                    // 10分钟 (毫秒)
                    long timeout = 10L * 60 * 1000;
                    if (diff <= timeout) {
                        // if gap time <= 10 minutes, it's effective.
                        return linkid;
                    }
                }
            }
        }
        //超过缓存时间, 就不在能用了, 清掉缓存
        saveApplyMicId(null);
        return null;
    }

    private static class SingletonHolder {
        private static final LinkMicCacheMgr INSTANCE = new LinkMicCacheMgr();
    }
}
