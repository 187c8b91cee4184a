/*
 * Process-wide map from user id to BizUser, filled from group members or from an id-to-user map,
 * with synchronized writes and unsynchronized reads.
 */
package com.qihoo.qchatkit.agent;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QHGroupMember;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class QChatKitUserCache {

	private static ConcurrentHashMap<Long, BizUser> mUserCache = new ConcurrentHashMap<Long, BizUser>();

	/**
	 * Adds only ids not already present, so a member list never overwrites a cached user; stored
	 * entries are the results of QHGroupMember.copy().
	 */
	static synchronized void init(List<QHGroupMember> members) {
		if (members == null || members.isEmpty()) {
			return;
		}
		for (QHGroupMember item : members) {
			if (mUserCache.containsKey(item.getUserId())) {
				continue;
			}
			mUserCache.put(item.getUserId(), genBizUser(item));
		}
	}

	private static BizUser genBizUser(QHGroupMember item) {
		if (item == null) {
			return null;
		}
		return item.copy();
	}

	/**
	 * A null value in the input removes that id from the cache, and a non-null one replaces it;
	 * for example {5: u, 7: null} stores u under 5 and drops 7.
	 */
	static synchronized void set(HashMap<Long, BizUser> users) {
		if (users == null || users.isEmpty()) {
			return;
		}

		Iterator<Map.Entry<Long, BizUser>> iterator = users.entrySet().iterator();
		Map.Entry<Long, BizUser> entry = null;
		long key = 0l;
		BizUser u = null;
		while (iterator.hasNext()) {
			entry = iterator.next();
			key = entry.getKey();
			u = entry.getValue();
			if (u == null) {
				mUserCache.remove(key);
				continue;
			}
			mUserCache.put(key, u);
		}
	}

	/**
	 * Reads without the class lock and returns null when the id is not cached.
	 */
	static BizUser getUser(long userId) {
		return mUserCache.get(userId);
	}
}
