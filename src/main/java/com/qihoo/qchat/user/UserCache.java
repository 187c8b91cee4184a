/*
 * Keeps one process-wide map from user id to BizUser, shared by every caller and guarded by
 * locking on the map itself. init seeds it from group members without replacing entries already
 * present, set applies overwrites and removals, and getUser reads a single entry.
 */
package com.qihoo.qchat.user;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QHGroupMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCache {

	private static HashMap<Long, BizUser> mUserCache = new HashMap<Long, BizUser>();

	/**
	 * Ids already cached are skipped, so an entry stored earlier by set survives a later init; a
	 * null or empty list changes nothing.
	 */
	public synchronized static void init(List<QHGroupMember> membersList) {
		if (null == membersList || membersList.isEmpty()) {
			return;
		}
		synchronized (mUserCache) {
			for (QHGroupMember member : membersList) {
				Long uid = member.getUserId();
				if (!mUserCache.containsKey(uid)) {
					mUserCache.put(uid, genBizUser(member));
				}
			}
		}
	}

	private static BizUser genBizUser(QHGroupMember member) {
		if (null == member) {
			return null;
		}
		return member.copy();
	}

	public static void set(HashMap<Long, BizUser> data) {
		if (null == data || data.isEmpty()) {
			return;
		}
		synchronized (mUserCache) {
			for (Map.Entry<Long, BizUser> item : data.entrySet()) {
				long uid = item.getKey();
				BizUser user = item.getValue();
				// A null value acts as a delete marker for that id, so one map can carry both
				// updates and removals.
				if (null == user) {
					mUserCache.remove(uid);
				} else {
					mUserCache.put(uid, user);
				}
			}
		}
	}

	/**
	 * Returns null when the id was never cached or has been removed.
	 */
	public static BizUser getUser(long uid) {
		synchronized (mUserCache) {
			return mUserCache.get(uid);
		}
	}

}
