/*
 * Keeps user records consistent across the in-memory UserCache, the store behind the agent's
 * mSaveExecutor, and registered change listeners. The public update, delete and fetch methods
 * report success straight away for null or empty input. Otherwise they do their work inside a task
 * on mQChatAgent.mExecutor and report the result through CallbackUtils. Every path that changes
 * records builds a map from user id to user, writes it with UserCache.set and then dispatches it
 * to listeners. A null value in that map marks a deleted user or a failed update. Lookups try the
 * cache before the store.
 */
package com.qihoo.qchat.agent;

import android.text.TextUtils;

import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.user.UserInfoChangeListener;
import com.qihoo.qchat.user.UserManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

class UserManagerImpl extends UserManager
{
    private QChatAgent mQChatAgent;

    /**
     * Guards mUserInfoListeners; registration, unregistration and dispatch all synchronize on this
     * one object.
     */
    private Object mUserInfoListenerLock;

    private List<UserInfoChangeListener> mUserInfoListeners = null;

    public UserManagerImpl(QChatAgent qChatAgent)
    {
        mQChatAgent = qChatAgent;
        mUserInfoListenerLock = new Object();
        mUserInfoListeners = new ArrayList<UserInfoChangeListener>();
    }

    @Override
    public void updateUserInfos(final List<BizUser> users, final QChatCallback cb)
    {
        if(users == null || users.isEmpty())
        {
            CallbackUtils.onSuccess(cb, null);
            return;
        }

        // cb is invoked from inside this task, not from this method's own body.
        mQChatAgent.mExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // changedBizUsers feeds the cache and listeners, while differenceBizUsers holds
                // only users found in neither cache nor store, to be saved in one batch.
                HashMap<Long, BizUser> changedBizUsers = new HashMap<Long, BizUser>();
                List<BizUser> differenceBizUsers = new ArrayList<BizUser>();

                for(BizUser user : users)
                {
                    if(user == null)
                    {
                        continue;
                    }

                    Long userId = user.getUserId();
                    BizUser bizUser = doQueryBizUser(userId);

                    // A user with no existing record counts as changed before the batch save below
                    // has run.
                    if(bizUser == null)
                    {
                        differenceBizUsers.add(user);
                        changedBizUsers.put(userId, user);
                    }
                    else
                    {
                        // Users whose compare returns true are skipped completely: no write, no
                        // cache update, no event.
                        if(!user.compare(bizUser))
                        {
                            boolean isSuccessful = mQChatAgent.mSaveExecutor.updateBizUser(user);
                            if(isSuccessful)
                            {
                                changedBizUsers.put(userId, user);
                            }
                            else
                            {
                                // A failed store update still produces an entry, with a null value
                                // for that id.
                                changedBizUsers.put(userId, null);
                            }
                        }
                    }
                }

                // Runs even when the batch is empty, and its result is not checked.
                mQChatAgent.mSaveExecutor.saveBizUsers(differenceBizUsers);
                UserCache.set(changedBizUsers);
                dispatchUserInfoChange(changedBizUsers);

                // Success carries the caller's original list, including users whose update failed.
                CallbackUtils.onSuccess(cb, users);
            }
        });
    }

    @Override
    public void deleteUserInfos(final List<Long> userIds, final QChatCallback cb)
    {
        if(userIds == null || userIds.isEmpty())
        {
            CallbackUtils.onSuccess(cb, null);
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The store reports one boolean for the whole batch, so the cache is either
                // updated for every id or for none.
                boolean isSuccessful = mQChatAgent.mSaveExecutor.deleteBizUsers(userIds);
                if(isSuccessful)
                {
                    HashMap<Long, BizUser> changedUsers = new HashMap<Long, BizUser>();
                    for(Long userId : userIds)
                    {
                        // A null value for each id tells the cache and listeners that the user was
                        // removed.
                        changedUsers.put(userId, null);
                    }

                    UserCache.set(changedUsers);
                    dispatchUserInfoChange(changedUsers);
                    CallbackUtils.onSuccess(cb, userIds);
                }
                else
                {
                    // On failure the cache and listeners are untouched and cb gets code -1.
                    CallbackUtils.onError(cb, -1, "delete failed");
                }
            }
        });
    }

    @Override
    public void getUserInfoList(final List<Long> userIds, final QChatCallback cb)
    {
        if(userIds == null || userIds.isEmpty())
        {
            CallbackUtils.onSuccess(cb, null);
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<BizUser> bizUsers = new ArrayList<BizUser>();
                List<Long> needFetchUsers = new ArrayList<Long>();

                // Example: ids [1,2,3] with only 1 cached gives bizUsers [u1] and needFetchUsers
                // [2,3].
                for(Long userId : userIds)
                {
                    BizUser user = UserCache.getUser(userId);
                    if(user != null)
                    {
                        bizUsers.add(user);
                    }
                    else
                    {
                        needFetchUsers.add(userId);
                    }
                }

                // When every id is cached, the store is not queried and no change event fires.
                if(needFetchUsers.isEmpty())
                {
                    CallbackUtils.onSuccess(cb, bizUsers);
                    return;
                }

                // Ids absent from the store are simply missing from the result. Continuing the
                // example, with 3 unknown the callback gets [u1,u2], cached users first.
                List<BizUser> dbBizUsers = doQueryBizUsers(needFetchUsers);
                HashMap<Long, BizUser> changedUsers = new HashMap<Long, BizUser>();

                for(BizUser user : dbBizUsers)
                {
                    changedUsers.put(user.getUserId(), user);
                    bizUsers.add(user);
                }

                // Only users loaded from the store are written to the cache and dispatched; cache
                // hits are not re-announced.
                if(!changedUsers.isEmpty())
                {
                    UserCache.set(changedUsers);
                    dispatchUserInfoChange(changedUsers);
                }

                CallbackUtils.onSuccess(cb, bizUsers);
            }
        });
    }

    @Override
    public void registerUserInfoChangeListener(UserInfoChangeListener listener)
    {
        synchronized (mUserInfoListenerLock)
        {
            // A listener already present is not added again, so it gets one onChange per dispatch.
            if (mUserInfoListeners.contains(listener))
            {
                return;
            }

            mUserInfoListeners.add(listener);
        }
    }

    @Override
    public void unregisterUserInfoChangeListener(UserInfoChangeListener listener)
    {
        synchronized (mUserInfoListenerLock)
        {
            // Removing a listener that was never registered is a no-op.
            if (!mUserInfoListeners.contains(listener))
            {
                return;
            }

            mUserInfoListeners.remove(listener);
        }
    }

    boolean clearUser()
    {
        // Returns false when there is no agent or save executor, the same value as a failed clear.
        if(mQChatAgent != null && mQChatAgent.mSaveExecutor != null)
        {
            return mQChatAgent.mSaveExecutor.clearBizUser();
        }

        return false;
    }

    List<BizUser> doQueryBizUsers(List<Long> userIds)
    {
        List<BizUser> users;
        // Falls back to an empty list rather than null, so getUserInfoList can iterate the result.
        if(mQChatAgent != null && mQChatAgent.mSaveExecutor != null)
        {
            users = mQChatAgent.mSaveExecutor.queryBizUsers(userIds);
        }
        else
        {
            users = new ArrayList<BizUser>();
        }

        return users;
    }

    /**
     * Returns the cache entry when present, otherwise the store's record, or null if neither has
     * the user.
     */
    private BizUser doQueryBizUser(Long userId)
    {
        BizUser bizUser = UserCache.getUser(userId);
        if(bizUser != null)
        {
            return bizUser;
        }

        return mQChatAgent.mSaveExecutor.queryBizUser(userId);
    }

    /**
     * Inserts the user when no record exists; otherwise updates the store and copies the new
     * fields onto the existing record, returning it, or null if the store update fails.
     */
    private BizUser doUpdateBizUser(BizUser user)
    {
        BizUser targetUser = doQueryBizUser(user.getId());
        if(targetUser == null)
        {
            // The save result is not checked; the input user is returned as it is.
            mQChatAgent.mSaveExecutor.saveBizUser(user);
            return user;
        }

        boolean isSuccessful = mQChatAgent.mSaveExecutor.updateBizUser(user);
        if(isSuccessful)
        {
            // Nickname and avatar are always overwritten, but the pinyin fields, time and ext info
            // are copied only when set (non-empty, positive, non-null), so blank input keeps the
            // older values.
            targetUser.setNickname(user.getNickname());
            targetUser.setAvatarUrl(user.getAvatar());

            if (!TextUtils.isEmpty(user.getNicknamePY()))
            {
                targetUser.setNicknamePY(user.getNicknamePY());
            }

            if (!TextUtils.isEmpty(user.getNicknamePYFull()))
            {
                targetUser.setNicknamePYFull(user.getNicknamePYFull());
            }

            if (user.getLastModifiedTime() > 0)
            {
                targetUser.setLastModifiedTime(user.getLastModifiedTime());
            }

            if (user.getUserExtInfo() != null)
            {
                targetUser.setUserExtInfo(user.getUserExtInfo());
            }
        }
        else
        {
            targetUser = null;
        }

        return targetUser;
    }

    /**
     * Listeners run under the lock on the caller's thread, over a copy of the list. An exception
     * from one is logged and dispatch continues with the next listener.
     */
    void dispatchUserInfoChange(HashMap<Long, BizUser> users)
    {
        // An empty map causes no listener calls.
        if(users == null || users.isEmpty())
        {
            return;
        }

        synchronized (mUserInfoListenerLock)
        {
            for (UserInfoChangeListener listener : new ArrayList<UserInfoChangeListener>(mUserInfoListeners))
            {
                if (listener == null)
                {
                    continue;
                }

                try
                {
                    // Every listener gets the same map instance, so a change one listener makes is
                    // seen by the ones after it.
                    listener.onChange(users);
                }
                catch (Throwable throwable)
                {
                    Logger.i("QChatAgent", "dispatchUserInfoChange listener failed:" + throwable);
                }
            }
        }
    }

    /**
     * Does nothing if either collection is null or empty; users are first filtered against the
     * cache, so only users that differ reach the store.
     */
    void updateBizUser(Collection<Long> userIds, Collection<BizUser> users)
    {
        if(userIds == null || userIds.isEmpty() || users == null || users.isEmpty())
        {
            return;
        }

        List<BizUser> changedUsers = filterChangedBizUsers(users);
        if (changedUsers.isEmpty())
        {
            return;
        }

        // Timing starts only after the early returns, so each start here is matched by the stop at
        // the end.
        TimerUtils.start("updateContacts->updateBizUser size:" + changedUsers.size());

        HashMap<Long, BizUser> changedUser = new HashMap<>();
        for (BizUser user : changedUsers)
        {
            if (user == null)
            {
                continue;
            }

            BizUser updatedUser = doUpdateBizUser(user);
            // The key comes from getId(); the value is null when doUpdateBizUser's store update
            // failed.
            changedUser.put(user.getId(), updatedUser);
        }

        if (!changedUser.isEmpty())
        {
            UserCache.set(changedUser);
            dispatchUserInfoChange(changedUser);
        }

        TimerUtils.stop();
    }

    /**
     * 筛选出与缓存相比变化了的联系人
     */
    private List<BizUser> filterChangedBizUsers(Collection<BizUser> bizUsers)
    {
        List<BizUser> changedUsers = new ArrayList<>();
        if (bizUsers == null || bizUsers.isEmpty())
        {
            return changedUsers;
        }

        for (BizUser user : bizUsers)
        {
            if (user == null)
            {
                continue;
            }

            BizUser cachedBizUser = UserCache.getUser(user.getUserId());
            // Hash logging runs in debug builds only and needs a cached user to compare against.
            if (GlobalConfig.isDebug && cachedBizUser != null)
            {
                Logger.i("QChatAgent", "filterChangedBizUsers cachedUser hash:"
                        + cachedBizUser.getHash() + ",user hash:" + user.getHash());
            }

            // A user missing from the cache is passed to compare as null.
            if (!user.compare(cachedBizUser))
            {
                changedUsers.add(user);
            }
        }

        return changedUsers;
    }

    @Override
    public void destroy()
    {

    }

    void removeUserCache(List<Long> userIDs)
    {
    }

    void removeGroupIdCache(Long gid)
    {
    }

}
