/*
 * Keeps one process-wide set of kicked user ids, created lazily, that callers fill, query and
 * clear. Null or empty ids are ignored when added and are reported as not kicked.
 */
package com.bralefen.live;

import java.util.HashSet;

public class KickUserListManager {

    private static KickUserListManager instance = null;
    private HashSet<String> kickedUsers = null;
    private KickUserListManager() {
        kickedUsers = new HashSet<String>();
    }

    public final static KickUserListManager getInstance() {
        if (instance == null) {
            synchronized (KickUserListManager.class) {
                // The second null check, inside the lock, stops two threads that both saw null
                // from each creating an instance.
                if (instance == null) {
                    instance = new KickUserListManager();
                }
            }
        }
        return instance;
    }

    public void addKickedUser(String uid) {
        if(android.text.TextUtils.isEmpty(uid)) {
            return;
        }
        this.kickedUsers.add(uid);
    }

    public boolean isUserKicked(String uid) {
        if(android.text.TextUtils.isEmpty(uid)) {
            return false;
        }
        return this.kickedUsers.contains(uid);
    }

    public void clearKickedUsers() {
        this.kickedUsers.clear();
    }


}
