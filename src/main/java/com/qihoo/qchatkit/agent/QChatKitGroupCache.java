/*
 * Process-wide map from group id to QHGroup. Writes and the membership check are synchronized,
 * while getGroup reads without the lock and refreshes member entries from UserCache before
 * returning the group.
 */
package com.qihoo.qchatkit.agent;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.user.UserCache;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class QChatKitGroupCache {
	
	/**
	 * Static and shared by all callers; being a ConcurrentHashMap lets getGroup read without the
	 * class lock.
	 */
	private static ConcurrentHashMap<Long, QHGroup> mGroupCache = new ConcurrentHashMap<Long, QHGroup>();

	/**
	 * A null or empty list is a no-op and null items are skipped; a later group with the same id
	 * replaces an earlier one.
	 */
	static synchronized void set(List<QHGroup> groups) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		for (QHGroup item : groups) {
			if (item == null) {
				continue;
			}
			mGroupCache.put(item.getId(), item);
		}
	}

	static synchronized void set(QHGroup g) {
		if (g == null) {
			return;
		}
		mGroupCache.put(g.getId(), g);
	}

	/**
	 * Ids of zero or below are ignored.
	 */
	static synchronized void delete(long gid) {
		if (gid <= 0) {
			return;
		}
		if (mGroupCache.containsKey(gid)) {
			mGroupCache.remove(gid);
		}
	}

	static synchronized boolean isCached(long gid) {
		return mGroupCache.get(gid) != null;
	}

	/**
	 * 获取群信息，并用用户缓存刷新群成员的基础信息
	 */
	static QHGroup getGroup(long gid) {
		QHGroup g = mGroupCache.get(gid);
		if (g == null) {
			return g;
		}
		List<QHGroupMember> members = g.getMembers();
		if (members == null) {
			return g;
		}
		int size = members.size();
		QHGroupMember item = null;
		BizUser user = null;
		for (int i = 0; i < size; i++) {
			item = members.get(i);
			if (item == null) {
				continue;
			}
			user = UserCache.getUser(item.getUserId());
			if (user == null) {
				continue;
			}
			// get latest user info from user cache
			if (!item.getUserHash().equals(user.getHash())) {
				// The new member keeps the old group id and join time, and it is written into the
				// group's own list, so the cached group itself changes; members with no cached
				// user are left as they are.
				item = new QHGroupMember(user, item.getGroupId(), item.getJoinTime());
				members.set(i, item);
			}
		}
		return g;
	}
}
