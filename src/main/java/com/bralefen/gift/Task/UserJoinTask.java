package com.bralefen.gift.Task;

/**
 * Shows one user's join banner; UserJoinTaskManager runs these one after another.
 */
public abstract class UserJoinTask implements SyncTask {
}
