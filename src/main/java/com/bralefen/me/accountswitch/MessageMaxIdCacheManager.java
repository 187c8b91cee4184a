package com.bralefen.me.accountswitch;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The stored message state of each bound account, keyed by uid: whether the account has messages
 * its owner has not seen. The cache is one JSON object, {"uid": {"isNotice": true}, ...}.
 */
public class MessageMaxIdCacheManager {

    private static final String CACHE_KEY = "message_max_id_cache";

    private static volatile MessageMaxIdCacheManager instance;

    public static MessageMaxIdCacheManager getInstance() {
        if (instance == null) {
            synchronized (MessageMaxIdCacheManager.class) {
                if (instance == null) {
                    instance = new MessageMaxIdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * An empty map when nothing is stored or the stored value does not parse.
     */
    public HashMap<String, MessageStatus> loadMaxIdCache() {
        HashMap<String, MessageStatus> statuses = new HashMap<>();
        String cache = PreferenceManagerLite.getString(CACHE_KEY);
        if (TextUtils.isEmpty(cache)) {
            return statuses;
        }
        try {
            JSONObject json = new JSONObject(cache);
            Iterator<String> uids = json.keys();
            while (uids.hasNext()) {
                String uid = uids.next();
                JSONObject item = json.optJSONObject(uid);
                if (item != null) {
                    MessageStatus status = new MessageStatus();
                    status.isNotice = item.optBoolean("isNotice");
                    statuses.put(uid, status);
                }
            }
        } catch (JSONException e) {
        }
        return statuses;
    }

    public static class MessageStatus {
        public boolean isNotice;
    }
}
