/*
 * Keeps the local store of chat groups, their members and listeners in step with group changes, on
 * top of the agent's save executor (database access) and background executor. Most public calls
 * check their arguments on the caller's thread, then post a Runnable to mQChatAgent.mExecutor,
 * which does the database work and reports through CallbackUtils on that executor thread. Writes
 * that change a group's row fan out to registered GroupInfoChangeListener instances as a map from
 * group id to group, where a null value marks a group dropped from the store. A cached count of
 * normal groups is refreshed after inserts and exits, and each change of it is forwarded to
 * LongLinkManager.onActive.
 */
package com.qihoo.qchat.agent;

import android.text.TextUtils;

import com.qihoo.qchat.group.GroupInfoChangeListener;
import com.qihoo.qchat.group.GroupNoticeChangeListener;
import com.qihoo.qchat.group.QHGroupManager;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callers go through the QHGroupManager type; the agent supplies the executors, the user manager
 * and the conversation filter that this class relies on.
 */
class QHGroupManagerImpl extends QHGroupManager {

	private QChatAgent mQChatAgent;

	/**
	 * Minus one means the count has not been read from the store yet, so the first refresh always
	 * counts as a change and always reaches LongLinkManager.onActive.
	 */
	private int mCachedGroupCount = -1;
	
	/**
	 * Each listener list is guarded by its own lock object, so notice and info registrations never
	 * block each other.
	 */
	private List<GroupNoticeChangeListener> mGroupMsgsListeners = null;
	private Object mGroupMsgsListenerLock;
	private List<GroupInfoChangeListener> mGroupInfoListeners = null;
	private Object mGroupInfoListenerLock;
	
	
	/**
	 * Both lists start empty and are never replaced, so the lock objects and lists stay paired for
	 * the object's lifetime.
	 */
	public QHGroupManagerImpl(QChatAgent qChatAgent) {
		mQChatAgent = qChatAgent;
		mGroupMsgsListenerLock = new Object();
		mGroupMsgsListeners = new ArrayList<GroupNoticeChangeListener>();
		mGroupInfoListenerLock = new Object();
		mGroupInfoListeners = new ArrayList<GroupInfoChangeListener>();
	}

	@Override
	public void destroy() {
		
	}
	
	@Override
	public int getAllGroupCachedCount() {
		return mCachedGroupCount;
	}
	
	/**
	 * The early return keeps LongLinkManager from hearing repeated values; for example -1 to 0
	 * calls onActive(false), 0 to 0 calls nothing, and 0 to 3 calls onActive(true).
	 */
	private void setCachedGroupCount(int count) {
		if (mCachedGroupCount == count) {
			return;
		}
		mCachedGroupCount = count;
		LongLinkManager.onActive(count > 0);
	}
	
	/**
	 * Reads the count of groups the store treats as normal, so quitted groups stop counting once
	 * their status is written.
	 */
	private void refreshCachedGroupCount() {
		setCachedGroupCount(mQChatAgent.mSaveExecutor.queryAllNormalGroupCount());
	}
	
	@Override
	public QHGroup createGroup(String groupName,final String[] memberIds) {
		
		return createPublicGroup(groupName, memberIds,
				400);
	}
	
	private QHGroup createPublicGroup(String groupName,final String[] memberIds, int groupType) {
		return new QHGroup();
	}

	@Override
	public void registGroupNoticeChangeListener(GroupNoticeChangeListener listener) {
		// The contains check keeps a listener from being added twice, so it receives each dispatch
		// once.
		synchronized (mGroupMsgsListenerLock) {
			if (mGroupMsgsListeners.contains(listener)) {
				return;
			}
			mGroupMsgsListeners.add(listener);
		}
	}

	@Override
	public void unregistGroupNoticeChangeListener(GroupNoticeChangeListener listener) {
		synchronized (mGroupMsgsListenerLock) {
			if (!mGroupMsgsListeners.contains(listener)) {
				return;
			}
			mGroupMsgsListeners.remove(listener);
		}
	}
	
	@Override
	public void registGroupInfoChangeListener(GroupInfoChangeListener listener) {
		synchronized (mGroupInfoListenerLock) {
			if (mGroupInfoListeners.contains(listener)) {
				return;
			}
			mGroupInfoListeners.add(listener);
		}
	}

	@Override
	public void unregistGroupInfoChangeListener(GroupInfoChangeListener listener) {
		synchronized (mGroupInfoListenerLock) {
			if (!mGroupInfoListeners.contains(listener)) {
				return;
			}
			mGroupInfoListeners.remove(listener);
		}
	}
	

	@Override
	public void asyncKickGroup(final long groupId, final List<Long> memberIds, final QChatCallback callback) {
		// Invalid input is reported as success with null data rather than as an error, so callers
		// cannot tell a no-op from a kick by the error path.
		if (groupId <= 0 || memberIds == null || memberIds.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
		} else {
			mQChatAgent.mExecutor.execute(new Runnable() {

				@Override
				public void run() {
					boolean dbRet = mQChatAgent.mSaveExecutor.deleteGroupMembers(groupId, memberIds);
					if (dbRet) {
						// Cached user entries for the kicked members are dropped only after the
						// database delete succeeds, so a failed delete leaves caches unchanged.
						mQChatAgent.mUserMgr.removeUserCache(memberIds);
						CallbackUtils.onSuccess(callback, groupId);
					} else {
						CallbackUtils.onError(callback, -1, "db delete failed");
					}
				}
			});
		}

	}
	
	@Override
	public void asyncKickAndUpdateGroup(final QHGroup group, final List<Long> memberIds, final QChatCallback callback) {
		// Same no-op success rule as asyncKickGroup; the group object must carry a positive id.
		if (group == null || group.getId() <= 0 || memberIds == null || memberIds.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
		} else {
			mQChatAgent.mExecutor.execute(new Runnable() {

				@Override
				public void run() {
					long groupId = group.getId();
					boolean dbRet = mQChatAgent.mSaveExecutor.deleteGroupMembers(groupId, memberIds);
					if (dbRet) {
						mQChatAgent.mUserMgr.removeUserCache(memberIds);
						// The group row is updated only when the member delete succeeded; a null
						// from updateGroupInfo turns the whole call into the same error the delete
						// failure reports.
						dbRet = (updateGroupInfo(group) != null);
					}
					if (dbRet) {
						CallbackUtils.onSuccess(callback, groupId);
					} else {
						CallbackUtils.onError(callback, -1, "db delete failed");
					}
				}
			});
		}

	}
	

	@Override
	public void asyncExitGroup(final long groupId, final QChatCallback callback) {
		if (groupId <= 0) {
			CallbackUtils.onSuccess(callback, null);
			return;
		} else {
			mQChatAgent.mExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					// Removes every member row of the group, then marks the group QUITTED; the
					// status write is skipped if the delete fails.
					boolean result = mQChatAgent.mSaveExecutor.deleteGroupMembers(groupId);
					if(result) {
						result = mQChatAgent.mSaveExecutor.updateGroupStatus(groupId, QHGroup.GroupStatus.QUITTED);
					}
					if (!result) {
						CallbackUtils.onError(callback, -1, "db delete failed");
					} else {
						// A quitted group is added to the conversation filter and its id cache
						// dropped, and the count refresh lowers the normal group count, which may
						// switch the long link off when it reaches zero.
						mQChatAgent.addFilterConversationId(groupId);
						mQChatAgent.mUserMgr.removeGroupIdCache(groupId);
						refreshCachedGroupCount();

						CallbackUtils.onSuccess(callback, groupId);
						
					}
				}
			});
		}
		
	}
	
	@Override
	public void asyncGetGroupList(final List<Long> groupIds, final QChatCallback callback) {
		// With no callback there is no one to hand results to, so no query is made.
		if (callback == null) {
			return;
		}

		if (groupIds == null || groupIds.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				List<QHGroup> list = mQChatAgent.mSaveExecutor.queryGroupList(groupIds);
				if (list != null) {
					// Each group is filled with its member rows; a null member query leaves the
					// group's existing members untouched.
					for (QHGroup group : list) {
						List<QHGroupMember> gm = queryGroupMembers(group.getId());
						if (gm != null) {
							group.setMembers(gm);
						}
					}
				}
				CallbackUtils.onSuccess(callback, list);
			}
		});
	}


	@Override
	public void asyncGetGroupInfo(final long groupId, final QChatCallback callback) {
		if (callback == null) {
			return;
		}

		if (groupId <= 0) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		mQChatAgent.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				QHGroup group = getGroupInfo(groupId);
				CallbackUtils.onSuccess(callback, group);
			}
		});
	}

	/**
	 * Returns null when the group row is absent, without querying members.
	 */
	private QHGroup getGroupInfo(long groupId) {
		QHGroup group = mQChatAgent.mSaveExecutor.queryGroup(groupId);
		if (group == null) {
			return null;
		}
		List<QHGroupMember> gm = queryGroupMembers(groupId);
		if (gm != null) {
			group.setMembers(gm);
		}
		return group;
	}
	
	@Override
	public void asyncUpdateGroupInfo(final QHGroup group, final QChatCallback callback) {
		// A null group is rejected at once with error code -99999, unlike the other methods that
		// treat bad input as success.
		if(group == null) {
			CallbackUtils.onError(callback, -99999, "params is invalid");
			return;
		}
		mQChatAgent.mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				QHGroup g = updateGroupInfo(group);
				
				if (g == null) {
					CallbackUtils.onError(callback, -1, "update failed");
				} else {
					CallbackUtils.onSuccess(callback, g);
				}
			}
		});
	}
	
	/**
	 * Runs on the caller's thread and is shared by asyncUpdateGroupInfo and
	 * asyncKickAndUpdateGroup; it returns the stored group, or null only when the database update
	 * fails.
	 */
	QHGroup updateGroupInfo(QHGroup group) {
		if (group == null) {
			return null;
		}
		long groupId = group.getId();
		QHGroup oldGroup = mQChatAgent.mSaveExecutor.queryGroup(groupId);
		if (oldGroup == null) {
			// A group not yet stored is inserted as given; the count is refreshed because the new
			// row may be normal, and the conversation filter is left as it is on this path.
			mQChatAgent.mSaveExecutor.saveGroupInfo(group);
			refreshCachedGroupCount();
			dispatchGroupInfoChangeListener(groupId, group);
			return group;
		} else {
			if (!needUpdateGroup(oldGroup, group)) {
				// When nothing relevant changed, the stored copy is returned and no listener is
				// notified.
				return oldGroup;
			}
			if (!mQChatAgent.mSaveExecutor.updateGroupInfo(group)) {
				return null;
			}
			// The row is read back so listeners and the caller see the stored state, and the
			// group's status decides whether its conversation is filtered out or shown again.
			QHGroup temp = mQChatAgent.mSaveExecutor.queryGroup(groupId);
			if (QHGroup.GroupStatus.NORMAL != temp.getGroupStatus()) {
				mQChatAgent.addFilterConversationId(groupId);
			} else {
				mQChatAgent.removeFileterConversationId(groupId);
			}
			dispatchGroupInfoChangeListener(groupId, temp);
			return temp;
		}
	}
	
	/**
	 * Decides in order: a missing or different name, then a changed modify time or member version,
	 * force an update; after that the do-not-disturb and top settings are compared only if the
	 * response carries them.
	 */
	private boolean needUpdateGroup(QHGroup old, QHGroup groupResp) {
		if (TextUtils.isEmpty(old.getGroupName())
				|| !old.getGroupName().equals(groupResp.getGroupName())) {
			return true;
		}
		if (old.getLastModifiedTime() != groupResp.getLastModifiedTime()
				|| old.getMemberVersion() != groupResp.getMemberVersion()) {
			return true;
		}

		// 免打扰、置顶都为 -1 时视为未设置，无需更新
		if (-1 == groupResp.getNotDisturbOriginValue() && -1 == groupResp.getTopOriginValue() && -1 == groupResp.getTopTime()) {
			return false;
		}

		if (old.getIsNotDisturb() != groupResp.getIsNotDisturb() || old.getIsTop() != groupResp.getIsTop()
				|| old.getTopTime() != groupResp.getTopTime()) {
			return true;
		}
		return false;
	}
	
	
	@Override
	public void asyncSaveGroupInfos(final List<QHGroup> groups, final QChatCallback callback) {
		if (groups == null || groups.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}
		
		mQChatAgent.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// All groups are written before any listener is notified, and each group gets its
				// own single-entry dispatch.
				mQChatAgent.mSaveExecutor.saveGroupInfos(groups);
				for (QHGroup g : groups) {
					dispatchGroupInfoChangeListener(g.getId(), g);
				}
				CallbackUtils.onSuccess(callback, null);
			}
		});
	}

	@Override
	public void asyncSaveGroupMembers(final List<QHGroupMember> members, final QChatCallback callback) {
		if (members == null || members.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
		} else {
			mQChatAgent.mExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					mQChatAgent.mSaveExecutor.saveGroupMembers(members);
					CallbackUtils.onSuccess(callback, null);
				}
			});
		}
	
	}

	@Override
	public void asyncUpdateGroupMembers(final List<QHGroupMember> members, final QChatCallback callback) {
		if (members == null || members.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
		} else {
			mQChatAgent.mExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					// The group id is taken from the first member, so every member in the list is
					// expected to belong to that group; the group's member set is replaced as a
					// whole.
					long groupId = members.get(0).getGroupId();
					boolean ret = mQChatAgent.mSaveExecutor.deleteGroupMembers(groupId);
					if(ret) {
						mQChatAgent.mSaveExecutor.saveGroupMembers(members);
						CallbackUtils.onSuccess(callback, members);
					} else {
						CallbackUtils.onError(callback, -1, "db delete failed");
					}
				}
			});
		}
	
	}

	@Override
	public void asyncGetGroupMembers(final long groupId, final QChatCallback callback) {
		if (callback == null) {
			return;
		}

		if (groupId <= 0) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}

		mQChatAgent.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<QHGroupMember> members = queryGroupMembers(groupId);
				CallbackUtils.onSuccess(callback, members);
			}
		});
	}

	@Override
	public void asyncMergeGroupInfos(final long lastModifiedVersion, final List<QHGroup> groups, final QChatCallback callback) {
		if (groups == null || groups.isEmpty()) {
			CallbackUtils.onSuccess(callback, null);
			return;
		}

		mQChatAgent.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				TimerUtils.start("asyncMergeGroupInfos_queryAllGroups");
				// Merges the server's full group list into the store; example: local groups 1 and
				// 2 normal and 3 quitted, server groups 1 and 4, gives existGroup {1},
				// groupsToDelete {2}, newGroups {4}, with group 3 kept.
				List<QHGroup> localGroups = mQChatAgent.mSaveExecutor.queryAllGroups();
				TimerUtils.stop();
				// With nothing stored locally every server group is new, so all are saved and
				// reported.
				if (localGroups == null || localGroups.isEmpty()) {
					TimerUtils.start("asyncMergeGroupInfos_saveGroupInfos");
					mQChatAgent.mSaveExecutor.saveGroupInfos(groups);
					TimerUtils.stop();
					onSuccess(groups);
					return;
				}

				List<Long> serverGroupIds = new ArrayList<Long>(groups.size());
				for (QHGroup g : groups) {
					serverGroupIds.add(g.getId());
				}

				List<Long> groupsToDelete = new ArrayList<Long>();
				final HashMap<Long, QHGroup> existGroup = new HashMap<Long, QHGroup>();
				for (QHGroup g : localGroups) {
					if (serverGroupIds.contains(g.getId())) {
						existGroup.put(g.getId(), g);
					} else {
						// Only normal local groups missing from the server are dropped; groups
						// already quitted or otherwise not normal stay for history.
						if (QHGroup.GroupStatus.NORMAL == g.getGroupStatus()) {
							groupsToDelete.add(g.getId());
						}
					}
				}
				if (!groupsToDelete.isEmpty()) {
					TimerUtils.start("asyncMergeGroupInfos_deleteGroupInfos");
					// Member rows of the dropped groups are removed and listeners get each id
					// mapped to null, which marks the group as gone.
					mQChatAgent.mSaveExecutor.deleteGroupMembers(groupsToDelete);
					HashMap<Long, QHGroup> temp = new HashMap<Long, QHGroup>();
					for (Long groupId : groupsToDelete) {
						temp.put(groupId, null);
					}
					dispatchGroupInfoChangeListener(temp);
					TimerUtils.stop();
				}

				// No server group overlaps the stored ones, so all server groups are saved as new.
				if (existGroup.isEmpty()) {
					TimerUtils.start("asyncMergeGroupInfos_saveGroupInfos");
					mQChatAgent.mSaveExecutor.saveGroupInfos(groups);
					TimerUtils.stop();
					onSuccess(groups);
					return;
				}

				// 更新
				TimerUtils.start("asyncMergeGroupInfos_update&saveGroupInfos");
				List<QHGroup> newGroups = new ArrayList<QHGroup>();
				for (QHGroup g : groups) {
					if (existGroup.get(g.getId()) == null) {
						newGroups.add(g);
					} else {
						QHGroup local = existGroup.get(g.getId());
						// A stored group is rewritten only when member version or modify time
						// differs; unchanged groups are skipped without notification.
						if (local.getMemberVersion() != g.getMemberVersion()
								|| local.getLastModifiedTime() != g
								.getLastModifiedTime()) {
							TimerUtils.start("asyncMergeGroupInfos_updateGroupInfo");
							mQChatAgent.mSaveExecutor.updateGroupInfo(g);
							dispatchGroupInfoChangeListener(g.getId(), g);
							TimerUtils.stop();
						} else {
							continue;
						}
					}
				}
				if (!newGroups.isEmpty()) {
					TimerUtils.start("asyncMergeGroupInfos_saveGroupInfos");
					mQChatAgent.mSaveExecutor.saveGroupInfos(newGroups);
					TimerUtils.stop();
				}
				TimerUtils.stop();
				// Only the newly inserted groups go to the callback and the batch dispatch;
				// updated groups were already announced one at a time.
				onSuccess(newGroups);
			}
			
			// Builds one map from the list so listeners receive the whole batch in a single
			// onChange call.
			private void onSuccess(List<QHGroup> list) {
				HashMap<Long, QHGroup> temp = new HashMap<Long, QHGroup>();
				for (QHGroup g : list) {
					temp.put(g.getId(), g);
				}
				dispatchGroupInfoChangeListener(temp);
				CallbackUtils.onSuccess(callback, list);
			}

		});
		
	}

	@Override
	public void asyncGetAllNormalGroupCount(final QChatCallback callback) {
		
		mQChatAgent.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				int count = getAllNormalGroupCount();
				CallbackUtils.onSuccess(callback, count);
			}
		});
	}
	
	/**
	 * Runs a fresh database count, not the cached value, so it may also trigger
	 * LongLinkManager.onActive.
	 */
	int getAllNormalGroupCount() {
		refreshCachedGroupCount();
		return mCachedGroupCount;
	}

	@Override
	public List<QHGroup> getAllGroupBasicInfo() {
		return mQChatAgent.mSaveExecutor.queryAllGroups();
	}

	@Override
	public void asyncGetAllGroup(final QChatCallback callback) {
		if (callback == null) {
			return;
		}

		mQChatAgent.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				List<QHGroup> list = getAllGroupBasicInfo();
				for (QHGroup group : list) {
					List<QHGroupMember> gm = queryGroupMembers(group.getId());
					if (gm != null) {
						group.setMembers(gm);
					}
				}
				CallbackUtils.onSuccess(callback, list);
			}
		});
	}

	@Override
	public HashMap<String, Integer> getMemberCount(List<Long> groupIds) {
		return mQChatAgent.mSaveExecutor.queryGroupMemberCount(groupIds);
	}

	@Override
	public void asyncCreateSelfGroupIfNotExist(final QHGroup tmpSelfGroup, final QChatCallback callback) {
		if (tmpSelfGroup == null) {
			return;
		}
		mQChatAgent.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Logger.i("QChatAgent", "asyncCreateSelfGroupIfNotExist");
				// The self group is inserted only when no row with its id exists; an existing row
				// is never overwritten, and success is reported either way.
				QHGroup group = mQChatAgent.mSaveExecutor.queryGroup(tmpSelfGroup.getId());
				Logger.i("QChatAgent", "asyncCreateSelfGroupIfNotExist saved group :" + group);
				if (group == null) {
					mQChatAgent.mSaveExecutor.saveGroupInfo(tmpSelfGroup);
				}
				CallbackUtils.onSuccess(callback, null);
			}
		});
	}
	
	private List<QHGroupMember> queryGroupMembers(long groupId) {
		return mQChatAgent.mSaveExecutor.queryGroupMembers(groupId);
	}




	void dispatchGroupNoticeChangeListener(Message message) {
		try {
			// The message body is cast to NoticeMessageBody; a body of another type throws and is
			// caught below, so no listener is called.
			QHGroup.Action action = ((NoticeMessageBody) message.getBody()).getAction();
			if (action == null) {
				return;
			}

			// Listeners run while the lock is held, so registering or unregistering from another
			// thread waits until the dispatch ends.
			synchronized (mGroupMsgsListenerLock) {
				for (GroupNoticeChangeListener l : mGroupMsgsListeners) {
					if(l != null) {
						l.onChange(action, message);
					}
				}
			}
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Wraps a single group in a map so single and batch changes share one listener call; group may
	 * be null to mark removal.
	 */
	void dispatchGroupInfoChangeListener(Long groupId, QHGroup group) {
		HashMap<Long, QHGroup> map = new HashMap<Long, QHGroup>();
		map.put(groupId, group);
		dispatchGroupInfoChangeListener(map);
	}
	
	void dispatchGroupInfoChangeListener(HashMap<Long, QHGroup> map) {
		// Any throwable from a listener leaves the loop, skipping the remaining listeners, and is
		// not passed back to the caller.
		try {
			synchronized (mGroupInfoListenerLock) {
				for (GroupInfoChangeListener l : mGroupInfoListeners) {
					if(l != null) {
						l.onChange(map);
					}
				}
			}
		} catch (Throwable t) {
		}
	}

}
